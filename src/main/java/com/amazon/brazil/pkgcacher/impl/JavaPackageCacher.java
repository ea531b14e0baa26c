package com.amazon.brazil.pkgcacher.impl;

import com.amazon.brazil.common.Flavor;
import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;
import com.amazon.brazil.pkgcacher.CachingException;
import com.amazon.brazil.pkgcacher.RemotePackageCacher;
import com.amazon.brazil.util.IOUtils;
import com.amazon.brazil.www.Response;
import com.amazon.brazil.www.UserAgent;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Caches packages in pure Java: each Config file and component is fetched from the package master
 * into its own CacheEntry under the cache root.
 */
public class JavaPackageCacher implements RemotePackageCacher {
    private static final String DEFAULT_ENDPOINT = "http://s3proxy-sea.example/";

    private final File cacheRoot;
    private final PrintWriter logWriter;
    private final URL endpoint;
    private final UserAgent ua = new UserAgent();

    /**
     * @param cacheRoot -- the cache root, or null for "<user.home>/brazil-cache"
     * @param logWriter -- where the entries log what they cache, or null for stderr
     * @param endpoint -- the package master, or null for its default address
     */
    public JavaPackageCacher(File cacheRoot, PrintWriter logWriter, URL endpoint) {
        this.cacheRoot = (null == cacheRoot) ? new File(System.getProperty("user.home"), "brazil-cache") : cacheRoot;
        this.logWriter = (null == logWriter) ? new PrintWriter(System.err, true) : logWriter;
        try {
            this.endpoint = (null == endpoint) ? new URL(DEFAULT_ENDPOINT) : endpoint;
        } catch (MalformedURLException ex) {
            // Can't happen.  The URL is hard-coded
            throw new RuntimeException(ex);
        }
    }

    @Override
    public File cachePackageConfig(PackageFullVersion pv, Platform platform) throws CachingException {
        return cache(pv, new ConfigEntry(cacheRoot, pv, platform));
    }

    /**
     * @return the flavor directory that holds the components
     */
    public File cachePackageComponents(PackageFullVersion pv, Platform platform, Flavor flavor,
            Collection<String> components) throws CachingException {
        for (String component : components) {
            cache(pv, new ComponentEntry(cacheRoot, pv, platform, flavor, component, null));
        }
        return new ComponentEntry(cacheRoot, pv, platform, flavor, null, null).getFile();
    }

    @Override
    public File cachePackageSource(PackageFullVersion pv, Platform platform) throws CachingException {
        File flavorDir = cachePackageComponents(pv, platform, Flavor.GENERIC_FLAVOR, Collections.singleton("src"));
        return new File(flavorDir, "src");
    }

    /**
     * Reads the JSON array of component names stored under key "<pv>-<platform>-<flavor>".
     */
    public Set<String> getPackageComponentNames(PackageFullVersion pv, Platform platform, Flavor flavor)
            throws CachingException {
        String s3key = pv + "-" + platform + "-" + flavor;
        try {
            // slurp closes the response stream.
            Response res = ua.request(new URL(endpoint, "get.cgi?s3key=" + s3key));
            JSONArray components = new JSONArray(IOUtils.slurp(res.getInputStream()));
            Set<String> names = new HashSet<String>();
            for (int i = 0; i < components.length(); i++) {
                names.add(components.getString(i));
            }
            return names;
        } catch (IOException | RuntimeException ex) {
            throw new CachingException("Failed to read the component list of " + pv + " (" + s3key + ")", ex);
        }
    }

    /**
     * Caches the entry unless it is cached already, then releases its lock.
     */
    private File cache(PackageFullVersion pv, CacheEntry entry) throws CachingException {
        try {
            entry.cache(logWriter, ua, endpoint);
            return entry.getFile();
        } catch (IOException | RuntimeException ex) {
            throw new CachingException("Failed to cache " + pv + " (" + entry.getS3Key() + ")", ex);
        } finally {
            entry.close(logWriter);
        }
    }
}
