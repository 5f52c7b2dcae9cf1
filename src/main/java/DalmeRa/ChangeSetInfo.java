package DalmeRa;

/**
 * What a caller tells beginChangeSet about the change set it begins; the change log needs nothing
 * from it.
 */
public class ChangeSetInfo {
}
