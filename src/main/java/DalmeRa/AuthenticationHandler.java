package DalmeRa;

/**
 * A handler that serves a script the items its sign-in needs; a connection runs its scripts with
 * one when its authHandler is set.
 */
public interface AuthenticationHandler extends ScriptHandler {
}
