/*
 * Picks the POSIX implementation when the file separator is '/', otherwise the logging-only one.
 */
package com.amazon.brazil.util.io;

import java.io.File;

public class FileSystemFactory
{

    public static FileSystem getFileSystem()
    {
        if (File.separatorChar == '/')
        {
            return new PosixCompliantFileSystem();
        }
        return new NonPosixCompliantFileSystem();
    }

}
