/*
 * FileSystem for '/'-separator platforms. chmod runs the external chmod command with a PATH
 * prefixed by /bin and /usr/bin, and symlink calls the C library's symlink function through JNA.
 * symlink either returns true or throws, so Farm never takes its copy fallback here.
 */
package com.amazon.brazil.util.io;

import com.amazon.brazil.util.ProcessUtils;
import com.sun.jna.Function;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

class PosixCompliantFileSystem implements FileSystem
{

    private static final Logger log = Logger.getLogger(PosixCompliantFileSystem.class.getName());
    private static final Function SYMLINK = Function.getFunction("c", "symlink");

    public void chmod(String oct, File file)
    {
        log.finer("Running: chmod " + oct + " " + file);
        // Put /bin and /usr/bin ahead of the inherited PATH
        ProcessUtils.stdoutResult(prefixPATH(new ProcessBuilder("chmod", oct, file.getPath())));
    }

    public boolean isPosixCompliant()
    {
        return true;
    }

    public boolean symlink(String target, File symlink)
    {
        // The C call returns 0 on success, so any other value becomes an exception.
        int result = SYMLINK.invokeInt(new Object[]{target, symlink.getPath()});
        if (result != 0)
        {
            throw new RuntimeException("Unexpected result code from symlink: " + result);
        }
        return true;
    }

    private static ProcessBuilder prefixPATH(ProcessBuilder builder)
    {
        Map<String, String> env = builder.environment();
        String path = env.get("PATH");
        if (path == null)
        {
            path = "/bin:/usr/bin";
        }
        else
        {
            // Example: PATH=/opt/bin becomes /bin:/usr/bin:/opt/bin.
            path = "/bin:/usr/bin:" + path;
        }
        env.put("PATH", path);
        return builder;
    }

}
