package DalmeRa;

/**
 * The base of the file systems (LocalFileSystem); each answers FileSystem's calls its own way.
 */
public abstract class FileSystemBase implements FileSystem
{
}
