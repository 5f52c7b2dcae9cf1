package DalmeRa;

/**
 * A handler that serves a script items of its own on every call; a connection runs its scripts
 * with one when its callHandler is set.
 */
public interface CallInterceptor extends ScriptHandler {
}
