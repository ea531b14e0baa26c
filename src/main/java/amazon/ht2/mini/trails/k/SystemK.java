package amazon.ht2.mini.trails.k;

/** Constants used to perform operating-system processes */
public final class SystemK {

    /** Key used to lookup the operating system property from the JVM */
    public static final String JVM_OS_NAME_PROPERTY = "os.name";

    /** The operating-system "name" for Windows */
    public static final String WINDOWS_OS_NAME = "windows";

    /** The operating-system "name" for Linux */
    public static final String LINUX_OS_NAME = "linux";

    /** The Bin TAR command-line string */
    public static final String BIN_TAR_COMMAND_LINE = "/bin/tar";

    /** The UsrBin TAR command-line string */
    public static final String USR_BIN_TAR_COMMAND_LINE = "/usr/bin/tar";

    /** The system return code indicates a successful un-tar command */
    public static final int TAR_COMMAND_LINE_RETURN_CODE_SUCCESS = 0;

    /** The Gunzip command-line string */
    public static final String GUNZIP_COMMAND_LINE = "/usr/bin/gunzip";

    /** The GZip file extension */
    public static final String GZIP_FILE_EXTENSION = ".gz";

    /** The Gunzip tmp file extension */
    public static final String GUNZIP_TMP_FILE_EXTENSION = "tmp";

    /** The system return code indicates a successful gunzip command */
    public static final int GUNZIP_COMMAND_LINE_RETURN_CODE_SUCCESS = 0;

    /** The system return code indicates a gunzip warning (i.e. unexpected end-of-file failure) */
    public static final int GUNZIP_COMMAND_LINE_RETURN_CODE_WARNING = 2;

    /** Prevent instantiation of this non-instantiable class */
    private SystemK() {}
}
