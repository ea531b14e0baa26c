/*
 * Static file helpers that resolve relative paths, search parent directories, and copy, list,
 * delete and read files and streams. chmod and symlink go through one FileSystem, chosen by
 * FileSystemFactory when the class loads. The stream copy closes both streams it is given.
 * recursiveCopy walks a directory only after a plain file copy of it has failed.
 */
package com.amazon.brazil.util;

import com.amazon.brazil.util.io.FileSystem;
import com.amazon.brazil.util.io.FileSystemFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IOUtils
{

    /**
     * Chosen once per class load; chmod, symlink and isFileSystemPosixCompliant all delegate to
     * it.
     */
    private static final FileSystem fileSystem = FileSystemFactory.getFileSystem();

    public static File abspath(File file)
    {
        // Null and already absolute paths are returned unchanged.
        if (null == file || file.isAbsolute())
        {
            return file;
        }
        // PWD is consulted first, so a directory entered through a symlink keeps the shell's path.
        // user.dir and then the parent of the absolute form of "." are the fallbacks. Example:
        // PWD=/home/u and "src/A.java" give /home/u/src/A.java.
        String pwd = System.getenv().get("PWD");
        if (null == pwd)
        {
            pwd =  System.getProperty("user.dir");
        }
        if (null == pwd)
        {
            pwd = new File(".").getAbsoluteFile().getParent();
        }
        return new File(pwd, file.getPath());
    }

    /**
     * No separator is added at either end, so ("a","b") gives a/b where the separator is '/'. With
     * no arguments the result is an empty string.
     */
    public static String catdir(String... components)
    {
        return StringUtils.join(File.separator, Arrays.asList(components));
    }

    public static void chmod(String oct, File file)
    {
        fileSystem.chmod(oct, file);
    }

    /**
     * Create a temp directory by creating a temp file, deleting it and
     * making a directory under the same name.
     *
     * @param prefix Used for the generated directory name.
     * @return The directory file object.
     */
    public static File createTempDir(String prefix) throws IOException
    {
        File temp = File.createTempFile(prefix, null);
        if (!temp.delete())
        {
            throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
        }
        if (!temp.mkdir())
        {
            throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
        }
        return temp;
    }

    public static void deleteFile(File file) throws IOException
    {
        // A plain file or an empty directory goes on this first attempt. Only when it fails are
        // the directory's entries deleted depth first and the delete retried.
        if (file.delete())
        {
            return;
        }
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            if (null == files)
            {
                throw new IOException("Unable to list directory '" + file + "'");
            }
            for (File entry: files)
            {
                deleteFile(entry);
            }
            if (file.delete())
            {
                return;
            }
        }
        // Reached for a non-directory that could not be deleted, or for a directory that still
        // cannot be deleted after its entries are gone.
        throw new IOException("Unable to delete '" + file + "'");
    }

    public static File findup(File dir, String relativePath)
    throws FileNotFoundException
    {
    	return findup(dir, relativePath, false);
    }

    public static File findupFile(File dir, String relativePath)
    throws FileNotFoundException
    {
        return findup(dir, relativePath, true);
    }

    /**
     * Walks from the absolute form of dir up to the file-system root and returns the first
     * directory that contains relativePath, not the matching path itself. Example: dir /a/b/c with
     * only /a/x existing and relativePath x gives /a. With requireFile, a directory of that name
     * is skipped and the search continues upward.
     */
    private static File findup(File dir, String relativePath, boolean requireFile)
    throws FileNotFoundException
    {
        dir = IOUtils.abspath(dir);
    	File cur = dir;
        while (null != cur)
        {
        	File matchFile = new File(cur, relativePath);
        	if (matchFile.exists() && (!requireFile || matchFile.isFile()))
        	{
                return cur;
            }
            cur = cur.getParentFile();
        }
        throw new FileNotFoundException("Unable to find '" + relativePath + "' in '" + dir
                + "' or any parent directories");
    }

    public static boolean symlink(String target, File symlink)
    throws IOException
    {
        return fileSystem.symlink(target, symlink);
    }

    public static void copy(File src, File dst)
    throws IOException
    {
        // Both streams are closed by copy(InputStream, OutputStream), and src also when dst cannot
        // be opened. dst is created or truncated.
        try (FileInputStream in = new FileInputStream(src))
        {
            copy( in, new FileOutputStream(dst) );
        }
    }
    
    public static void recursiveCopy(File src, File dst)
    throws IOException
    {
        try
        {
            copy(src, dst);
        }
        catch (IOException e)
        {
            // A directory src makes opening its input stream fail, and that failure is the cue to
            // recurse; any failure on a non-directory is rethrown. An existing dst is reused, so
            // files already in it that src lacks stay in place.
            if (!src.isDirectory())
            {
                throw e;
            }
            if (!dst.exists())
            {
                dst.mkdir();
            }
            for (File file : src.listFiles())
            {
                recursiveCopy(file, new File(dst, file.getName()));
            }
        }
    }
    
    /**
     * Returns every entry below dir, each parent before its children, in listFiles order; dir
     * itself is not included.
     */
    public static List<File> recursiveListFiles(File dir)
    {
        if (!dir.isDirectory())
        {
            throw new IllegalArgumentException(dir.getPath() + " is not a directory.");
        }
        List<File> results = new ArrayList<File>();
        _recursiveListFiles(dir, results);
        return results;
    }
    
    private static void _recursiveListFiles(File dir, List<File> results)
    {
        for (File file : dir.listFiles())
        {
            results.add(file);
            if (file.isDirectory())
            {
                _recursiveListFiles(file, results);
            }
        }
    }
    
    public static String slurp(InputStream stream)
    throws IOException
    {
    	// Decodes the stream as UTF-8 and closes it through the reader, also when reading fails.
    	Reader reader = new InputStreamReader(stream, "UTF-8");
        StringBuilder builder = new StringBuilder();
        try
        {
            char[] buffer = new char[8192];
            int len;
            while ((len = reader.read(buffer)) > 0)
            {
                builder.append(buffer, 0, len);
            }
        }
        finally
        {
            reader.close();
        }
        return builder.toString();
    }
    
    /**
     * The stream is closed by slurp(InputStream).
     */
    public static String slurp(File file)
    throws IOException
    {
        return slurp(new FileInputStream(file));
    }

    protected static boolean isFileSystemPosixCompliant()
    {
        return fileSystem.isPosixCompliant();
    }

    /**
     * Ignores an IOException from close, so it can be used in finally blocks without masking an
     * earlier exception.
     */
    public static void close(Closeable c)
    {
    	try
    	{
    		c.close();
    	}
    	catch (IOException e)
    	{
    		// nothing to do
    	}
    }

    public static void copy(InputStream in, OutputStream out) throws IOException
    {
    	try
    	{
    		// Copies in 4096-byte chunks until read reports end of stream. The finally block then
    		// closes both streams whatever happened, so the caller must not reuse either.
    		byte[] buf = new byte[1<<12];
    		for (int i=0; (i = in.read(buf)) > 0; )
    		{
    			out.write(buf, 0, i);
    		}
    	}
    	finally
    	{
    		IOUtils.close(in);
    		IOUtils.close(out);
    	}
    }

}
