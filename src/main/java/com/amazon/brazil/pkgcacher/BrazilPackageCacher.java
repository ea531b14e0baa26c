package com.amazon.brazil.pkgcacher;

import com.amazon.brazil.common.Flavor;
import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the brazil-package-cache process as an object usable from Java.
 * 
 */
public class BrazilPackageCacher implements RemotePackageCacher {
  private static final String BPC_PARAMS = "params";
  private static final String BPC_METHOD = "method";

	private static Logger log = Logger.getLogger(BrazilPackageCacher.class.getName());
	
	// Exactly one of these is set: requests are either sent to the single
	// process or executed through the pool.
	private final BrazilPackageCacheProcess bpcProcess;
	private final BrazilPackageCacheProcessPool bpcPool;

  /**
   * @param process
   *          -- The process that requests are sent to
   */
  public BrazilPackageCacher(BrazilPackageCacheProcess process) {
		// Every request goes through this one process, whose exec is synchronized, so requests run
		// one at a time.
		this.bpcPool = null;
		this.bpcProcess = process;
  }

  /**
   * Requests can run concurrently, one per borrowed process, up to the pool's limit.
   */
  public BrazilPackageCacher(BrazilPackageCacheProcessPool pool) {
		this.bpcPool = pool;
		this.bpcProcess = null;
  }

  /**
   * When null, no "s3url" key is sent.
   */
  private String s3url = null;

  public void setS3url(String url) {
    s3url = url;
  }

  public String getS3url() {
    return s3url;
  }


	/**
   * Cache components (e.g., "bsl", "obj", "share") of specified platform and flavor
   * @param pv -- The package name, format major, full, and patch version number to be used by BPC. See {@link PackageFullVersion}.
   * @param platform -- The desired brazil platform.
   * @param flavor -- The desired flavor.
   * @param components -- A Collection of components names (e.g., "bsl", "obj", "share") that is in the pv to cache.
   * Note: Each component name is independent of the others. So this method can also be used to cache just one component.
	 * @return a File representing the local directory of the cached package
	 * @throws CachingException that describes the cause of the caching/searching failure 
   */
  public File cachePackageComponents(PackageFullVersion pv, Platform platform, Flavor flavor, Collection<String> components) throws CachingException {
    // Request shape: {"method": ..., "params": [ {...} ]}, with a one-element params array.
    JSONObject request = new JSONObject();

    try {
      JSONObject params = new JSONObject();
      JSONArray comps = new JSONArray();

      // An empty collection sends an empty components array.
      for(String component : components) {
        comps.put(component);
      }

      params.put("components", comps);
      params.put("packageName", pv.getName());
      params.put("packageVersion", pv.getFullVersion());
      params.put("platform", platform);
      params.put("flavor", flavor);

      if(s3url != null) {
        params.put("s3url", s3url);
      }

      JSONArray paramArray = new JSONArray();
      paramArray.put(0, params);

      request.put(BPC_PARAMS, paramArray);
      request.put(BPC_METHOD, "PackageCache.cachePackageComponents");
    } catch(JSONException e) {
      String msg = "Failed to create brazil-package-cache request for" +
        "pv=" + pv + ", platform=" + platform + ", flavor=" + flavor +
        ", components=" + components;
      throw new CachingException(msg, e);
    }

    // callBPC has already thrown for I/O failures, non-JSON replies and a non-null "error".
    JSONObject response = callBPC(request);
    File buildDir = null;

    try {
      // "result" must be a string path on this machine, since its existence is checked locally.
      buildDir = new File(response.getString("result"));

      if(!buildDir.exists()) {
        String msg = "brazil-package-cache returned non-existent directory for" +
          " pv=" + pv + ", platform=" + platform + ", flavor=" + flavor +
          ", components=" + components;
        // This CachingException is not caught by the JSONException handler below and goes straight
        // to the caller.
        throw new CachingException(msg + ": " + response.getString("result")); //$NON-NLS-1$
      }
    } catch(JSONException e) {
      throw new CachingException(
        "Failed to read result from brazil-package-cache", e);
    }

    log.fine("Cached " + components + " for " + pv + " " + platform + " " + flavor);
    return buildDir;
    }

  /**
   * Cache the config file for specified platform 
   * @param pv -- The package name, format major, full, and patch version number to be used by BPC. See {@link PackageFullVersion}.
   * @param platform -- The desired brazil platform.
   * @return a File representing the cached config file
   * @throws CachingException that describes the cause of the caching/searching failure 
   */
  @Override
  public File cachePackageConfig(PackageFullVersion pv, Platform platform) throws CachingException {
    JSONObject request = new JSONObject();

    try {
      JSONObject params = new JSONObject();
      params.put("packageName", pv.getName());
      params.put("packageVersion", pv.getFullVersion());
      params.put("platform", platform);

      if(s3url != null) {
        params.put("s3url", s3url);
      }

      JSONArray paramArray = new JSONArray();
      paramArray.put(0, params);

      request.put(BPC_PARAMS, paramArray);
      request.put(BPC_METHOD, "PackageCache.cachePackageConfig");
      } catch(JSONException e) {
      throw new CachingException("Failed to create list of components to cache",
                                 e); 
    }

    JSONObject response = callBPC(request);
    File configFile = null;

    try {
      // As with components, "result" must be a path string that exists locally.
      configFile = new File(response.getString("result"));

      if(!configFile.exists()) {
        String msg = "Failed to cache Config file for pv=" + pv + ", platform="
          + platform;
        throw new CachingException(msg + ":" + response.getString("result"));
      }
    } catch(JSONException e) {
      throw new CachingException(
        "Failed to read result from brazil-package-cache", e);
    }

    log.fine("Cached Config file for " + pv + " " + platform);

    return configFile;
  }

  /**
	 * @param pv  -- The package name, format major, full, and patch version number to be used by BPC. See {@link PackageFullVersion}.
	 * @param platform  -- The desired brazil platform.
	 * @return a File representing the local source directory of the cached package
	 * @throws CachingException that describes the cause of the caching/searching failure 
	 */
  @Override
	public File cachePackageSource(PackageFullVersion pv, Platform platform) throws CachingException {
		// Source is always cached under the generic flavor, whatever flavor the caller uses
		// elsewhere.
		File flavorDir = cachePackageComponents(pv, platform, Flavor.GENERIC_FLAVOR, Collections.singleton("src"));
		File srcDir = new File(flavorDir, "src");
		
		// The returned directory must hold a "src" subdirectory; without one, the call fails.
		if(!srcDir.exists() ) {
			throw new CachingException("Failed to cache source for " +
																					"pv=" + pv + ", platform=" + platform);
		}

		return srcDir;
	}


  // Helper method, not part of public API for BPC.

  /**
   * @param pv  -- The package name, format major, full, and patch version number to be used by BPC.  See {@link PackageFullVersion}.
   * @param platform  -- The desired brazil platform
   * @param flavor  -- The desired flavor.
   * @throws CachingException
   * @returns  array of strings representing the components in the pv (e.g., "bsl","obj","share").
   */
  private JSONArray getPackageComponents(PackageFullVersion pv,
                                         Platform platform, Flavor flavor)
    throws CachingException {
    JSONObject request = new JSONObject();

    try {
      JSONObject params = new JSONObject();
      params.put("packageName", pv.getName());
      params.put("packageVersion", pv.getFullVersion());
      params.put("platform", platform);
      params.put("flavor", flavor);

      if(s3url != null) {
        params.put("s3url", s3url);
      }

      JSONArray paramArray = new JSONArray();
      paramArray.put(0, params);

      request.put(BPC_PARAMS, paramArray);
      request.put(BPC_METHOD, "PackageCache.getPackageComponents");
    } catch(JSONException e) {
      throw new CachingException("Failed to create list of components to cache", e);
    }

    JSONObject response = callBPC(request);
    JSONArray components = null;

    try {
      // "result" must be a JSON array here; any other type fails with CachingException.
      components = response.getJSONArray("result");
    } catch(JSONException e) {
      throw new CachingException(
        "Failed to read result from brazil-package-cache", e);
    }

    return components;
  }


	/**
	 * Get a list of components for the supplied package.
	 * (e.g., for pkg 'foo-1.0' platform spec 'x7_64-linux-gcc4.1-glibc2.5-retail'
	 * this list could be bsl, obj, share)
	 * 
	 * @param pv The desired Package name, major and full version information 
	 * which BPC will cache.  See {@link PackageFullVersion}.
	 * @param platform The desired platform
	 * @param flavor The desired flavor.
	 * @return a Set of strings representing the components in the pv.
	 */
	public Set<String> getPackageComponentNames(PackageFullVersion pv, Platform platform, Flavor flavor) throws CachingException {
		// A set, so duplicate names collapse and the order from the reply is lost.
		Set<String> componentNames = new HashSet<String>();
		JSONArray components = getPackageComponents(pv, platform, flavor);

		for(int i = 0; i < components.length(); i++) {
			try {
				componentNames.add(components.getString(i));
			} catch (JSONException e) {
				throw new CachingException("Failed to read the component list", e);
			}
		}
		
		return componentNames;
	}

	/**
	 * Send the json request to the bpc and return the result
	 * 
	 * @param request -- The JSONObject to send to BPC
	 * @return JSONObject - Brazil Package Cacher response
	 * @throws CachingException - If there was an error while communicating with BPC
	 */
  private JSONObject callBPC(JSONObject request)
    throws CachingException {
    String response;
    try {
      // Exactly one of the two is non-null, as the constructors set them.
      response = (bpcProcess != null)
        ? bpcProcess.exec(request.toString())
        : bpcPool.exec(request.toString());
    } catch(IOException e) {
      throw new CachingException(
        "Failed executing or communicating with brazil-package-cache", e);
    }

    JSONObject result = null;

    try {
      result = new JSONObject(response);
    } catch(JSONException e) {
      throw new CachingException(
        "Unexpected result from brazil-package-cache: " + response.trim(), e);
    }

    // A missing "error" key or a JSON null means success; any other value becomes the exception
    // message, converted to a string.
    if(!result.isNull("error")) {
      throw new CachingException(result.optString("error"));
    }

    return result;
  }
}
