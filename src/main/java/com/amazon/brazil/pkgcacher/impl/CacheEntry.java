/*
 * Represents one item in a package cache that lives under a root directory split into three
 * parallel trees: pkg holds finished files, tmp holds downloads in progress and items being
 * deleted, and lck holds one .LCK lock file per entry. Subclasses must call setPath and setS3Key
 * in their constructors before any other method, because every path and the download key come from
 * those two values. cache and delete first take an exclusive lock, then move data between tmp and
 * pkg by renaming, so an entry appears under pkg in one step once its download is complete. Locks
 * stay held after those calls return until close is called. The lock files are opened through a
 * static, reference-counted map, so entries in one process that share a path also share one open
 * handle.
 */
package com.amazon.brazil.pkgcacher.impl;

import com.amazon.brazil.common.Flavor;
import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;
import com.amazon.brazil.util.IOUtils;
import com.amazon.brazil.www.Response;
import com.amazon.brazil.www.UserAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A single entry in the package cache, guarded by its own lock file.
 */
class CacheEntry {
    /**
     * Default buffer size for file IO
     */
    protected static int BUFFER_SIZE = 8192;
    
    /**
     * Root directory under which the pkg, tmp and lck subtrees are built.
     */
    private final File cacheRoot;
        
    /**
     * Set by the subclass through setPath; getFile, getTempFile and getLockFile all append it to a
     * subtree of cacheRoot.
     */
    private String relativePath;
    private String s3key;
    
    /**
     * lockFile and lock are set together in lock() and cleared together in releaseLock(), so both
     * are non-null exactly while this entry holds a lock.
     */
    private File lockFile = null;
    private FileLock lock = null;
         
    protected static Logger log = Logger.getLogger(CacheEntry.class.getName());

    /**
     * Keyed by absolute path and touched only inside the static synchronized addFileRef and
     * removeFileRef, so those two methods serialize all changes across threads.
     */
    private static Map<File, FileRef> fileRefs = new HashMap<File, FileRef>();
    
    /**
     * Pairs one open read-write handle on a lock file with a count of the entries currently using
     * it.
     */
    private static class FileRef {
        public FileRef(File file) throws IOException {
            path = file.getPath();
            raf = new RandomAccessFile(file, "rw");
            refs = 1;            
        }

        /**
         * Closes the handle only when the count reaches zero and returns true then, so that
         * removeFileRef drops the map entry at the same moment.
         */
        public synchronized boolean deref() {
            refs --;
            if (refs == 0) {
                try {
                    raf.close();
                } catch (Throwable ex) {
                    log.log(Level.SEVERE, "Caught in FileRef.deref()", ex);
                }
            }
            
            return refs <= 0;
        }
        
        public synchronized void ref() {
            refs ++;
        }
        
        /**
         * Locks the whole range from 0 to Long.MAX_VALUE, retrying every 50 ms with no limit. An
         * interrupt during the wait ends it with a RuntimeException.
         */
        public FileLock lock(boolean shared) throws IOException {
            // File locks belong to the whole process, so a lock that another thread of this
            // process holds is waited for here.
            while (true) {
                try {
                    return raf.getChannel().lock(0, Long.MAX_VALUE, shared);
                } catch (OverlappingFileLockException e) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {
                        throw new RuntimeException(
                                "Couldn't lock " + path, e);
                    }
                }
            }
        }
        
        private RandomAccessFile raf;
        private int refs;
        
        String path;
    }
    
    public static class NullFileLockException extends IOException {
	    /** Custom serialVersionUID. */
	    private static final long serialVersionUID = -1412719848189860915L;        

	    public NullFileLockException(String msg) {
	        super(msg);
	    }
    }
    
    /**
     * Returns the existing FileRef with its count raised by one, or opens the file with a count of
     * 1. Making the path absolute makes the relative "lck/x.LCK" and its absolute form share one
     * map key.
     */
    private static synchronized FileRef addFileRef(File file) throws IOException {
        file = file.getAbsoluteFile();
        
        FileRef fileRef = fileRefs.get(file);
        if (null != fileRef) {
            fileRef.ref();
        } else {            
            fileRef = new FileRef(file);
            fileRefs.put(file, fileRef);
        }
        
        return fileRef;
    }
    
    /**
     * Does nothing if the file was never added. The map entry is removed only once deref reports
     * the last user gone.
     */
    private static synchronized void removeFileRef(File file) {
        file = file.getAbsoluteFile();
        
        FileRef fileRef = fileRefs.get(file);
        if (fileRef != null) {
            if(fileRef.deref()) {
                fileRefs.remove(file);
            }            
        }        
    }
          
    protected CacheEntry(File cacheRoot) { 
        this.cacheRoot = cacheRoot; 
    }
    
    protected void setPath(String relativePath) { this.relativePath = relativePath; }
    
    /**
     * Builds <platform>/<name>/<fullVersion> with the platform file separator, for example
     * "P/foo/V" on a system that uses "/".
     */
    protected StringBuilder createPath(PackageFullVersion pv, Platform platform) {
        StringBuilder sb = new StringBuilder();

        return sb
            .append(platform.toString())
            .append(File.separator)
            .append(pv.getName())
            .append(File.separator)
            .append(pv.getFullVersion());
    }
    
    protected StringBuilder createPath(PackageFullVersion pv, Platform platform, Flavor flavor) {
        return createPath(pv, platform).append(File.separator).append(flavor.toString());
    }
    
    /**
     * A null component falls back to the flavor-level path, so no trailing separator is added.
     */
    protected StringBuilder createPath(PackageFullVersion pv, Platform platform, Flavor flavor, String component) {
        return ((null == component) ? createPath(pv, platform, flavor) : 
                createPath(pv, platform, flavor).append(File.separator)
                .append(component));
    }

    protected void setS3Key(String s3key) { this.s3key = s3key; }

    /**
     * Joins the same parts with "-" instead of a file separator, giving "<pv>-<platform>".
     */
    protected StringBuilder createS3Key(PackageFullVersion pv, Platform platform) {
        return new StringBuilder()
        .append(pv.toString())
        .append("-")
        .append(platform.toString());
    }
    
    protected StringBuilder createS3Key(PackageFullVersion pv, Platform platform, Flavor flavor) {
        return createS3Key(pv, platform).append("-").append(flavor.toString());
    }
    protected StringBuilder createS3Key(PackageFullVersion pv, Platform platform, Flavor flavor, String component) {
        return ((null == component) ? createS3Key(pv, platform, flavor) : 
            createS3Key(pv, platform, flavor).append("-")
            .append(component));
    }

    
    public String getS3Key() { return s3key; }
    
    /**
     * Final location of the entry: cacheRoot/pkg/<relativePath>.
     */
    public File getFile() { return new File(cacheRoot, "pkg" +  File.separator + relativePath); }
    
    /**
     * Mirrors getFile under tmp, so renaming between the two only changes the subtree.
     */
    private File getTempFile() { return new File(cacheRoot, "tmp" + File.separator + relativePath); }
    
    public String getName() { return relativePath; }
        
    public void sharedLock(PrintWriter logWriter) throws IOException {
        lock(true /*shared*/, logWriter); 
    }
    
    public void exclusiveLock(PrintWriter logWriter) throws IOException { 
        lock(false /*not shared*/, logWriter); 
    }
    
    /**
     * The exclusive lock is taken before the existence check, so another holder of the same lock
     * file cannot start the same download in between. On the early return the lock is still held,
     * and the caller must call close.
     */
    public void cache(PrintWriter logWriter, UserAgent ua, URL endpoint) throws IOException {
        exclusiveLock(logWriter);
        
        if (getFile().exists()) {
            return;
        }
        
        URL url = new URL(endpoint, "get.cgi?s3key=" + getS3Key());

        Response res = null;

        try {            
            res = ua.request(url);
            // A leftover temp copy from an earlier failed run must go first, because download()
            // returns without writing when its target already exists.
            if (getTempFile().exists()) {
                IOUtils.deleteFile(getTempFile());
            }
            
            download(res.getInputStream(), getTempFile());
        } finally {
            try {
                if (null != res) {
                    res.close();
                }
            } catch(Exception e) {
                log.warning("Failed to close user agent object: " + e.getMessage());
            }
        }
        
        // The existence check is repeated after the download. Finding the final file now means
        // something wrote it while this entry held the exclusive lock.
        if (getFile().exists()) {
            throw new IOException(
                    "InvalidLocking: Somehow the '" + getFile() + "' " +
                    "file was created, even though we have an exclusive " +
                    "lock (" + lock + ").  Bailing out." );
        }
        
        // renameTo fails when the destination's parent directory is missing, so that directory is
        // created first.
        getFile().getParentFile().mkdirs();
        
        if (!getTempFile().renameTo(getFile())) {
            throw new IOException(
                    "Unable to rename '" + getTempFile() 
                    + "' to '" + getFile() + "'");
        }
        
        logWriter.println("cached(" + getName() + ") from " + endpoint);
    }    
        
    /**
     * Moves the entry into tmp before deleting it, so the pkg path disappears in one rename rather
     * than piece by piece. If the pkg file does not exist, the rename returns false and an
     * IOException is thrown.
     */
    public void delete(PrintWriter logWriter) throws IOException {
        exclusiveLock(logWriter);
        
        if (getTempFile().exists()) {
            IOUtils.deleteFile(getTempFile());
        }

        getTempFile().getParentFile().mkdirs();
        
        if (!getFile().renameTo(getTempFile())) {
            throw new IOException(
                    "Unable to rename '" + getFile() 
                    + "' to '" + getTempFile() + "'");
        }
        
        logWriter.println("deleted(" + getName() + ")");
        
        IOUtils.deleteFile(getTempFile());
    }
    
    /**
     * Copies the stream into the file until read returns -1, creating parent directories as
     * needed. It returns without reading if the file already exists, and it leaves the input
     * stream for the caller to close.
     */
    protected void download(InputStream in, File file) throws IOException {
        OutputStream out = null;
        File parent = file.getParentFile();
        
        if (!parent.exists()) {
            parent.mkdirs();
        }
        
        if (file.exists()) {
            return;
        }
        
        try {
            out = new FileOutputStream(file);
            
            byte[] buff = new byte[BUFFER_SIZE];
            int len;
            
            while ((len = in.read(buff)) >= 0) {
                out.write(buff, 0, len);
            }
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch(Exception e) {
                log.warning("Failed to close output stream: " + e.getMessage());
            }
        }
    }    
    
    /**
     * Reports a failure to release by returning the exception rather than throwing it. Returns
     * null when no lock was held or the release succeeded.
     */
    public synchronized IOException close(PrintWriter logWriter) {
        return releaseLock(logWriter);
    }
        
    /**
     * Both fields are cleared and the file reference is dropped even when lock.release() fails, so
     * every successful lock() is matched by exactly one removeFileRef.
     */
    private synchronized IOException releaseLock(PrintWriter logWriter) {
        IOException result = null;
                
        if (null != lock) {
            try {                        
	            lock.release();
            } catch(IOException ex) {
                result = ex;
            }
            
            lock = null;
        }
        
        if (null != lockFile) {
            removeFileRef(lockFile);
            lockFile = null;
        }        
        
        return result;
    }
    
    /**
     * A second call in the same mode returns at once. Switching mode releases the lock and
     * acquires a new one, which is not an atomic change, so another process may take the lock in
     * between.
     */
    protected synchronized void lock(boolean shared, PrintWriter logWriter) throws IOException {
        if (lock != null) {
            if (shared == lock.isShared()) {
                return;
            }
            
            releaseLock(logWriter);
        }
        
        // The lock file is cacheRoot/lck/<relativePath>.LCK. Only its directory is created here,
        // because RandomAccessFile in "rw" mode creates the file itself.
        lockFile = getLockFile();
        if (!lockFile.exists()) {
            lockFile.getParentFile().mkdirs();
        }
        
        lock = addFileRef(lockFile).lock(shared);
    }
    
    /**
     * Get the lock file for this entry
     */
    public File getLockFile() { return new File(cacheRoot, "lck" + File.separator + relativePath + ".LCK"); }    
}
