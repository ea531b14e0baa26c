/*
 * FileSystem for platforms whose separator is not '/': chmod and symlink only log at info level.
 * symlink returns false, so Farm falls back to a recursive copy.
 */
package com.amazon.brazil.util.io;

import java.io.File;
import java.util.logging.Logger;

class NonPosixCompliantFileSystem implements FileSystem
{

    private static final Logger log = Logger.getLogger(NonPosixCompliantFileSystem.class.getName());

    public void chmod(String oct, File file)
    {
        log.info("Non-POSIX platform, skipping chmod " + oct + " " + file);
    }

    public boolean symlink(String target, File symlink)
    {
        log.info("Non-POSIX platform, skipping ln -s " + target + " " + symlink.getPath());
        return false;
    }

    public boolean isPosixCompliant()
    {
        return false;
    }
}
