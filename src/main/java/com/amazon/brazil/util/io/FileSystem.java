/*
 * Platform-specific file operations, with implementations chosen by FileSystemFactory.
 */
package com.amazon.brazil.util.io;

import java.io.File;

public interface FileSystem
{

    void chmod(String oct, File file);
    boolean symlink(String target, File symlink);
    boolean isPosixCompliant();

}
