package com.amazon.brazil.util;

import com.amazon.brazil.util.process.ProcessResult;

import java.io.IOException;

public class ProcessUtils
{

    /**
     * Runs the command and returns what it wrote to stdout. A command that cannot start or exits
     * non-zero raises a RuntimeException naming the command, its exit code and its stderr.
     */
    public static String stdoutResult(ProcessBuilder builder)
    {
        ProcessResult result;
        try
        {
            result = new ProcessResult(builder.start());
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to run " + builder.command(), e);
        }
        if (0 != result.getReturnCode())
        {
            throw new RuntimeException(builder.command() + " exited with " + result.getReturnCode()
                    + ": " + result.getSTDERR());
        }
        return result.getSTDOUT();
    }

}
