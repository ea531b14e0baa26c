/*
 * Keeps a list of server strings in a plain-text file, one per line. getServersConfigFile picks a
 * fixed directory on Linux and the validated cache directory elsewhere. readServersFromConfigFile
 * returns the lines, or an empty array when there is no file, and storeServersInConfigFile
 * rewrites the whole file. Both resolve the location again on each call, and I/O failures are
 * logged and rethrown wrapped in TrailsException.
 */
package amazon.ht2.mini.attocache.proxy;

import amazon.ht2.mini.trails.core.TrailsException;
import amazon.ht2.mini.trails.core.WorkspaceConfigurator;
import amazon.ht2.mini.util.WorkspaceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class S3Server {

    static final String SEA_URL = "http://s3proxy-sea.example";
    static final String VDC_URL = "http://s3proxy-vdc.example";

    private static final String S3PROXY_CONFIG = "s3proxy.config";

    private static Log log = WorkspaceUtils.getSimpleLog();

    
    /**
     * Chooses the location from the os.name system property. The returned File may not exist yet,
     * and each caller handles that case itself.
     */
    private static File getServersConfigFile() throws TrailsException {
    	File fs;
    	String os = System.getProperty("os.name");
    	if (WorkspaceUtils.isLinux(os)) {
    		fs = new File("/apollo/env/SDETools/var/" + S3PROXY_CONFIG);
    	} else {
    		// Puts the file into the cache dir
    		fs = new File(WorkspaceConfigurator.getValidCacheDir(os, log) + File.separator + S3PROXY_CONFIG);
    	}
    	return fs;
    }


    public static String[] readServersFromConfigFile() throws TrailsException {
    	File f = getServersConfigFile();
    	
    	// If the file doesn't exist, then instead of throwing an exception, return
    	// an empty string set:
    	if (!f.isFile()) {
    		return new String[0];
    	}
    	
    	
    	// Each line becomes one entry, blank lines included, and readLine strips the terminators;
    	// for example, the content "a\n\nb\n" gives {"a", "", "b"}.
    	try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			List<String> list = new ArrayList<String>();
			String st = br.readLine();
			while (st != null) {
				list.add(st);
				st = br.readLine();
			}
			return list.toArray(new String[0]);
		} catch (IOException e) {
    		log.error("Cannot read " + S3PROXY_CONFIG, e);
    		throw new TrailsException(e);
		}
    }

    
    public static void storeServersInConfigFile(String[] servers) throws TrailsException {
    	File f = getServersConfigFile();
    	try {
    		// If file needs to be created or if it's writable before creating
    		if (f.createNewFile() || f.canWrite()) {
				try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
					for (String s : servers) {
						bw.write(s);
						bw.newLine();
					}
				}
    		}
		} catch (IOException e) {
    		log.error("Cannot write " + S3PROXY_CONFIG, e);
    		throw new TrailsException(e);
		}
	}
}
