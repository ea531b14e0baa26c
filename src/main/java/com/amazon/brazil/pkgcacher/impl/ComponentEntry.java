/*
 * Caches one component archive of a package version for a platform and flavor, unpacked into a
 * directory rather than stored as a single file. When CacheEntry.cache hands download() the tmp
 * path, the override reads the archive as tar, or as gzip-wrapped tar when the extension is "tgz".
 * It writes each entry under that directory after stripping the expected leading prefix, and skips
 * names that resolve outside the directory. After extraction, if a top-level brazil-compress-log
 * file was unpacked, only the files it lists are decoded (pack200 or gzip) back to their own
 * names. Otherwise every extracted .gz file whose uncompressed name is free is gunzipped beside
 * itself and then removed.
 */
package com.amazon.brazil.pkgcacher.impl;

import com.amazon.brazil.common.Flavor;
import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;
import com.amazon.brazil.tar.TarEntry;
import com.amazon.brazil.tar.TarInputStream;
import com.amazon.brazil.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.java.util.jar.Pack200;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An individual component.
 */
class ComponentEntry extends PackageVersionEntry {
    
    /**
     * Every archive entry name must begin with this value: the component name, or the flavor when
     * there is no component.
     */
    private final String stripPrefix;
    private final String extension;
    
    public ComponentEntry( 
            File root, 
            PackageFullVersion pv, Platform platform, Flavor flavor, String component,
            String extension) {        
        
        super(root, pv, platform);

        // Strip prefix is the same as component or flavour
        // as appropriate, but never null
        stripPrefix = (null == component) ? flavor.toString() : component;
        // If a component extension hasn't been specified, we'll
        // assume tar
        this.extension = (null == extension) ? "tar" : extension;
        
        // <platform>/<pkg>/<version>/<flavor>/<component>
        setPath(createPath(pv, platform, flavor, component).toString());
        
        // With no extension given, the key becomes "<pv>-<platform>-<flavor>-<component>.tar", or
        // "<pv>-<platform>-<flavor>.tar" when the component is null.
        setS3Key(
                createS3Key(pv, platform, flavor, component).append(".").append(this.extension).toString()
        );
    }

    /**
     * Download the Component Entry, but strip off the prefix.    
     */
    @Override
	protected void download(InputStream in, File dir) throws IOException {
        // Here dir is the tmp path that becomes the entry's directory once cache() renames it.
        // Regular files are written through CacheEntry.download.
        TarInputStream tar;
        if("tgz".equals(extension)) {
            tar = new TarInputStream(new GZIPInputStream(in));
        }
        else {
            tar = new TarInputStream(in);
        }
        
        // Used only when no compress log is found. A LinkedList keeps the extraction order.
        List<File> filesToGunzip = new LinkedList<File>();
        
        try {
            TarEntry entry;
            
            // downloadEntry returns null for entries that are skipped, so those never reach the
            // gunzip list.
            while(null != (entry = tar.getNextEntry())) {
                File file = downloadEntry(tar, dir, entry);
                
                if(file != null && file.getName().endsWith(".gz")) {
                    filesToGunzip.add(file);
                }
            }
        } finally {
            tar.close();
        }
        
        File compressLogFile = new File(dir, "brazil-compress-log");

        if(compressLogFile.isFile()) {
            Map<File, String> compressLog = parseCompressLog(compressLogFile);
            // The log is deleted before decoding so it does not remain in the cached tree. In this
            // branch, .gz files that are not listed in the log stay compressed.
            compressLogFile.delete();
            
            decompressComponent(compressLog);
        } else {
            gunzipFiles(filesToGunzip);
        }
    }
    
    private File downloadEntry(InputStream in, File dir, TarEntry entry) 
    throws IOException {
        // For example, with prefix "lib" the file entry "lib/a/b.jar" becomes "/a/b.jar", which
        // File(dir, name) places at dir/a/b.jar. A directory entry must start with "lib/", so
        // "lib/" itself maps to dir.
        String name = entry.getName();

        // Make sure that if we're stripping the prefix that we actually find it
        // in the entry.  And if the entry is a directory, we'll actually only
        // search for everything up to, and including the slash.
        String adjustedStripPrefix = stripPrefix;
        if (entry.isDirectory()) {
            adjustedStripPrefix += "/";
        }
        if (!name.startsWith(adjustedStripPrefix)) {
            log.warning("Invalid archive (" + getName() + ") contains '" + name + "', but " +
                    "expected it to begin with '" + stripPrefix + "'");
            return null;
        }

        // Strip the prefix
        name = name.substring(adjustedStripPrefix.length(), name.length());
        name = name.replace("/", File.separator);

        // The bits 0170000 hold the POSIX file type, and the value 0120000 marks a symbolic link.
        int entryMode = entry.getMode();
        File target = new File(dir, name);
        // For a symlink, the containment check applies to the directory the link is created in,
        // not to the link target text.
        File checked = ((entryMode & 0170000) == 0120000) ? target.getParentFile() : target;
        if (!isWithin(dir, checked)) {
            log.warning("Invalid archive (" + getName() + ") contains '" + entry.getName() + "', " +
                    "which resolves outside of '" + dir + "'");
            return null;
        }

        try {
            if(entry.isDirectory()) {
                target.mkdirs();
            }
            else if((entryMode & 0170000) == 0120000) {
                File parent = target.getParentFile();
                if(!parent.exists()) {
                    parent.mkdirs();
                }

                IOUtils.symlink(entry.getLinkName(), target);
            }
            else {
                super.download(in, target);

                // Masking with 01755 keeps the sticky bit, owner rwx and read/execute for group
                // and others, and drops write for group and others. For example, 0664 becomes
                // 0644.
                String oct = Integer.toOctalString(entryMode & 01755);
                IOUtils.chmod(oct, target);
            }
            
            return target;
        }
        catch (Exception ex) {
            // When the message contains either of these two texts, the entry is skipped after its
            // stack trace is printed. Any other failure aborts the whole extraction as a
            // RuntimeException.
            if (ex.getMessage() != null && (ex.getMessage().contains("The filename, directory name, or volume label syntax is incorrect")|| 
                    ex.getMessage().contains("The parameter is incorrect"))) {
                ex.printStackTrace();
            }
            else {            
                throw new RuntimeException("Exception when untarring '" + name + "'", ex);
            }
            
            return null;
        }
    }
    
    /**
     * Each listed file is renamed aside and then decoded back to its original name, and the helper
     * deletes the renamed source. An unknown format throws after earlier map entries are already
     * processed, and the map's iteration order is unspecified.
     */
    private void decompressComponent(Map<File, String> compressLog) throws IOException {
        for(Map.Entry<File, String> entry: compressLog.entrySet()) {
            File source = moveAside(entry.getKey());
            File destination = entry.getKey();
            
            if("pack200".equals(entry.getValue()))
                unpack200File(source, destination);
            else if("gzip".equals(entry.getValue()))
                gunzipFile(source, destination);
            else
                throw new IOException(
                    "Unknown format '" + entry.getValue() + "' " +
                    "for path '" + entry.getKey() + "'; you probably " +
                    "need a newer version of BrazilPackageCacher."
                );
        }
    }
    
    /**
     * The pattern is anchored with "$", so only a trailing ".gz" is removed: "a.tar.gz" becomes
     * "a.tar". When that name already exists, the .gz file is left untouched.
     */
    private void gunzipFiles(List<File> files) throws IOException {
        for(File file: files) {
            File destination = new File(file.getAbsolutePath().replaceFirst(".gz$", ""));
            
            if(! destination.exists()) {
                gunzipFile(file, destination);
            }
        }
    }

    /**
     * The source is deleted only after the copy has finished and both streams are closed. If
     * reading or writing throws, the source remains.
     */
    private void gunzipFile(File source, File destination) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        
        try {
            input = new FileInputStream(source);
            input = new GZIPInputStream(input);
            output = new FileOutputStream(destination);
        
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
        
            while ((len = input.read(buffer)) >= 0) {
                output.write(buffer, 0, len);
            }
        } finally {
            try {
                if(input != null)
                    input.close();
            } catch(Exception e) {
                log.warning("Failed to close input stream: " + e.getMessage());
            }
        
            try {
                if(output != null)
                    output.close();
            } catch(Exception e) {
                log.warning("Failed to close output stream: " + e.getMessage());
            }
        }
        
        IOUtils.deleteFile(source);
    }
    
    /**
     * Writes the rebuilt jar to destination and deletes the packed source only if unpacking
     * returned without throwing.
     */
    private void unpack200File(File source, File destination) throws IOException {
        JarOutputStream output = null;
        
        try {
            output = new JarOutputStream(new FileOutputStream(destination));
            Pack200.Unpacker unpacker = Pack200.newUnpacker();
            
            unpacker.unpack(source, output);
        } finally {
            if(output != null) {
                output.close();
            }
        }
        
        IOUtils.deleteFile(source);
    }

    /**
     * Parse the compression log, which should be in the following layout:
     * 
     * {"compressed-files":{
     *    "foo/bar.jar":{"format":"pack200"}
     * }}
     * 
     * format= can be "pack200" or "gzip"
     */
    private static Map<File, String> parseCompressLog(File compressLogFile) throws IOException {
        Map<File, String> compressLog = new HashMap<File, String>();
        
        try {
            JSONObject json = new JSONObject(IOUtils.slurp(compressLogFile));
            // A missing "compressed-files" key or "format" value raises JSONException, which is
            // rethrown as an IOException without the cause attached.
            JSONObject compressedFiles = (JSONObject) json.get("compressed-files");
            Iterator<String> iterator = compressedFiles.keys();
            
            while(iterator.hasNext()) {
                String key = iterator.next();
                String filename = convertUnixSeparatorsToSystem(key);
                String format = (String) ((JSONObject) compressedFiles.get(key)).get("format");
                
                // Keys are resolved against the directory that holds the log, which is the
                // extraction directory, and any key resolving outside it fails the whole parse.
                File file = new File(compressLogFile.getParentFile(), filename);
                if (!isWithin(compressLogFile.getParentFile(), file)) {
                    throw new IOException(
                            "Path '" + key + "' in the compress log '" + compressLogFile + "' " +
                            "resolves outside of '" + compressLogFile.getParentFile() + "'");
                }
                
                compressLog.put(file, format);
            }
        } catch(JSONException e) {
            throw new IOException("Unable to parse the compress log '" + compressLogFile + "'");
        }
        
        return compressLog;
    }

    /**
     * Renames the given file to a temp path
     */
    private static File moveAside(File file) throws IOException {
        // createTempFile creates an empty file with a unique name such as "pack<n>jar" in the same
        // directory. Deleting it frees that name for the rename, and keeping it in the same
        // directory keeps the rename on one filesystem.
        File destination = File.createTempFile("pack", "jar", file.getParentFile());

        IOUtils.deleteFile(destination);
                            
        if(! file.renameTo(destination)) 
            throw new IOException(
                    "Unable to rename '" + file + "' " +
                    "to '" + destination + "'");
        
        return destination;
    }
    
    /**
     * Compares canonical paths, so ".." segments and existing symlinks are resolved first. The
     * separator is added so that "/a/bc" does not count as being within "/a/b".
     */
    private static boolean isWithin(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    
    private static String convertUnixSeparatorsToSystem(String path) {
        // Archive and log paths always use "/", so they are converted only where the platform
        // separator is a backslash.
        if (File.separatorChar == '\\') {
            return path.replace('/','\\');
        }
        
        return path;
    }
}
