/*
 * Builds an in-memory tree describing a directory layout assembled from existing files and
 * directories, then writes it to disk with create. Each Farm node holds a name for error messages
 * and a state object. Every mutating call passes the operation to the state and stores the state
 * it returns: Uninitialized becomes Symlink (one whole source) or Directory (named children), and
 * either of those can become Removed. A Symlink to a directory expands into a Directory of
 * per-entry Symlinks when other content must merge with it. Additions and removals must precede
 * create, which deletes whatever is at the target location first.
 */
package com.amazon.brazil.util.io;

import com.amazon.brazil.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Farm
{

    public static class FarmException
    extends RuntimeException
    {
        private static final long serialVersionUID = 2435144053533283254L;
        public FarmException(String msg)
        {
            super(msg);
        }
        public FarmException(String msg, Throwable cause)
        {
            super(msg, cause);
        }
    }


    /**
     * Each mutating method returns the state that replaces the caller's, either this or a new
     * object. farmName is passed in because states do not keep the node's name.
     */
    private interface FarmImpl
    {
        public FarmImpl addContents(String farmName, File file);
        public FarmImpl addContents(String farmName, String path, File file);
        public FarmImpl removeContents(String farmName, String path);
        public FarmImpl remove(String farmName);
        public void create(String farmName, File location)
        throws IOException;
    }

    /**
     * State of a fresh node. Adding a whole file makes it a link, and adding under a path makes it
     * a directory. Removing throws because nothing is there, and create writes an empty directory.
     */
    private static class Uninitialized
    implements FarmImpl
    {
        public FarmImpl addContents(String farmName, File file)
        {
            return new Symlink(file);
        }
        public FarmImpl addContents(String farmName, String path, File file)
        {
            return new Directory().addContents(farmName, path, file);
        }
        public FarmImpl removeContents(String farmName, String path)
        {
            throw new FarmException("Can't remove non-existent path " + path + " at " + farmName);
        }
        public FarmImpl remove(String farmName)
        {
            throw new FarmException("Can't remove non-existent " + farmName);
        }
        public void create(String farmName, File location) throws IOException
        {
            new Directory().create(farmName, location);
        }
    }

    /**
     * Terminal state: later additions and removals are ignored and create writes nothing. A
     * removed entry therefore stays absent even when a later directory merge brings the same name.
     */
    private static class Removed
    implements FarmImpl
    {
        public FarmImpl addContents(String farmName, File file)
        {
            return this;
        }
        public FarmImpl addContents(String farmName, String path, File file)
        {
            return this;
        }
        public FarmImpl removeContents(String farmName, String path)
        {
            return this;
        }
        public FarmImpl remove(String farmName)
        {
            return this;
        }
        public void create(String farmName, File location) throws IOException
        {
        }
    }

    private static class Symlink implements FarmImpl
    {
        private File target;
        public Symlink(File target)
        {
            this.target = target;
        }
        /**
         * Turns this link into a Directory holding one link per entry of the target, so further
         * content can merge alongside. A non-directory target cannot be split, so the attempted
         * operation is reported instead.
         */
        private FarmImpl expand(String farmName, String attemptedOperation)
        {
            if (target.isDirectory())
            {
                return new Directory().addContents(farmName, target);
            }
            throw new FarmException("Can't " + attemptedOperation
                    + " because this farm already contains " + target
                    + " at " + farmName);
        }
        public FarmImpl addContents(String farmName, File file)
        {
            // Adding the same source again is a no-op, so overlapping additions of one file do not
            // conflict.
            if (target.equals(file))
            {
                return this;
            }
            return expand(farmName, "add " + file + " at " + farmName).addContents(farmName, file);
        }
        public FarmImpl addContents(String farmName, String path, File file)
        {
            return expand(farmName, "add " + file + " at " + farmName + '/' + path)
                   .addContents(farmName, path, file);
        }
        public FarmImpl removeContents(String farmName, String path)
        {
            return expand(farmName, "remove " + path + " at " + farmName).removeContents(farmName, path);
        }
        public FarmImpl remove(String farmName)
        {
            return new Removed();
        }
        public void create(String farmName, File location) throws IOException
        {
            if (location.exists())
            {
                IOUtils.deleteFile(location);
            }
            // When the FileSystem reports it cannot make links, the target is copied recursively
            // instead.
            if ( !IOUtils.symlink(target.getPath(), location) )
            {
                IOUtils.recursiveCopy(target, location);
            }
        }
    }

    private static class Directory implements FarmImpl
    {
        private Map<String, Farm> contents = new HashMap<String, Farm>();
        /**
         * Returns the child for name, creating it Uninitialized with a slash-joined name if
         * absent. Because of this, removing an unknown path reaches Uninitialized.remove and
         * throws.
         */
        private Farm file(String farmName, String name)
        {
            Farm result = contents.get(name);
            if (result == null)
            {
                result = new Farm(farmName + '/' + name);
                contents.put(name, result);
            }
            return result;
        }
        public FarmImpl addContents(String farmName, File dir)
        {
            if( !dir.isDirectory() )
            {
                throw new FarmException("Can't add " + dir + " at " + farmName + " because this location is already a directory.");
            }
            // Merges each entry of dir as a whole-file child. If an existing child links to a
            // directory, it expands, so two directories merge, but a clash between plain files
            // with the same name throws.
            for (File f : dir.listFiles())
            {
                file(farmName, f.getName()).addContents(f);
            }
            return this;
        }
        public FarmImpl addContents(String farmName, String path, File file)
        {
            // Splits at the first slash and recurses one level per component. Example: "a/b/c"
            // goes to child a as "b/c", then to its child b as "c", where the file is attached
            // whole.
            int i = path.indexOf('/');
            if (i == -1)
            {
                file(farmName, path).addContents(file);
            }
            else
            {
                file(farmName, path.substring(0, i)).addContents(path.substring(i+1), file);
            }
            return this;
        }
        public FarmImpl removeContents(String farmName, String path)
        {
            int i = path.indexOf('/');
            if (i == -1)
            {
                file(farmName, path).remove();
            }
            else
            {
                file(farmName, path.substring(0, i)).removeContents(path.substring(i+1));
            }
            return this;
        }
        public FarmImpl remove(String farmName)
        {
            return new Removed();
        }
        public void create(String farmName, File location) throws IOException
        {
            if (location.exists())
            {
                IOUtils.deleteFile(location);
            }
            // Recreates the location and then writes each child beneath it, in HashMap iteration
            // order.
            location.mkdirs();
            for (Map.Entry<String, Farm> entry : contents.entrySet())
            {
                entry.getValue().create(new File(location, entry.getKey()));
            }
        }
    }


    private String name;
    /**
     * Every node starts Uninitialized, and its state changes only through the assignments below.
     */
    private FarmImpl impl = new Uninitialized();

    public void addContents(String farmPath, File file)
    {
        impl = impl.addContents(name, farmPath, file);
    }

    public void removeContents(String farmPath)
    {
        impl = impl.removeContents(name, farmPath);
    }

    public void remove()
    {
        impl = impl.remove(name);
    }

    public void addContents(File file)
    {
        impl = impl.addContents(name, file);
    }

    public void create(File location)
    throws IOException
    {
        impl.create(name, location);
    }

    /**
     * Makes a root node; child nodes come only from Directory.file.
     */
    public Farm()
    {
        this("<farm root>");
    }

    private Farm(String name)
    {
        this.name = name;
    }

}
