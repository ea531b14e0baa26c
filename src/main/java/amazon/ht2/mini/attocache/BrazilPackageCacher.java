/*
 * Implements RemotePackageCacher by sending JSON requests with method and params fields to the
 * brazil-package-cache process through BrazilPackageCacheProcess. Each operation builds a
 * one-element params array holding the package name, version and platform, plus a flavor and
 * components where needed. callBPC then parses the reply into a JSONObject. Success is read from
 * the reply's result field; when that read fails, translateCacheException rethrows the reply's
 * error text as a TrailsException. Component lists come from getPackageComponents, which drops the
 * non-cacheable names, so cachePackage and isPackageCached act only on cacheable components.
 */
package amazon.ht2.mini.attocache;

import amazon.ht2.mini.cadre.RemotePackageCacher;
import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.trails.core.PackageLocations;
import amazon.ht2.mini.trails.core.TrailsException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrazilPackageCacher implements RemotePackageCacher {

	public BrazilPackageCacher() {
		this(null);
	}

	/**
	 * A null s3url leaves the s3url parameter out of requests; the arePackageComponentsCached
	 * request never carries it, even when it is set.
	 */
	public BrazilPackageCacher(String s3url) {
		this.s3url = s3url;
	}

	/**
	 * Sends cachePackageComponents for the given names and treats the reply's result as a path
	 * that must exist afterwards; a missing path or a reply without a readable result becomes a
	 * TrailsException.
	 */
	private void cacheComponents(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			JSONArray components, Log log) throws TrailsException {
		JSONObject request = new JSONObject();

		try {
			JSONObject params = new JSONObject();
			params.put("components", components);
			params.put("packageName", packageRelease.getName());
			params.put("packageVersion", packageRelease.getVersion());
			params.put("platform", platformType.getType());
			params.put("flavor", flavorType.getType());
			if (s3url != null)
				params.put("s3url", s3url);
			JSONArray paramsArray = new JSONArray();
			paramsArray.put(0, params);
			request.put(BPC_PARAMS, paramsArray);
			request.put(BPC_METHOD, "PackageCache.cachePackageComponents");
		} catch (JSONException e) {
			throw new TrailsException("Failed to create brazil-package-cache request", e);
		}

		JSONObject response = callBPC(request);

		try {
			// If result cannot be read as a string, control goes to translateCacheException, which
			// always throws.
			File outputFile = new File(response.getString("result"));
			if (!outputFile.exists()) {
				throw new TrailsException("Failed to cache components: "
						+ response.getString("result"));
			}
		} catch (JSONException exception) {
			translateCacheException(response, exception);
		}
	}

	private void cacheComponent(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			String componentName, Log log) throws TrailsException {
		JSONArray components = new JSONArray();
		try {
			// Putting at index 0 of an empty array gives a one-name list.
			components.put(0, componentName);
		} catch (JSONException e) {
			throw new TrailsException(
					"Failed to create list of components to cache", e);
		}
		cacheComponents(packageRelease, platformType, flavorType, components, log);
	}

	@Override
	public void cacheConfig(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, File artifactCacheDirectory,
			Log log) throws TrailsException {
		// Follows the cacheComponents pattern but sends no flavor or components; the reply's
		// result must name an existing file.
		JSONObject request = new JSONObject();

		try {
			JSONObject params = new JSONObject();
			params.put("packageName", packageRelease.getName());
			params.put("packageVersion", packageRelease.getVersion());
			params.put("platform", platformType.getType());
			if (s3url != null)
				params.put("s3url", s3url);
			JSONArray paramsArray = new JSONArray();
			paramsArray.put(0, params);
			request.put(BPC_PARAMS, paramsArray);
			request.put(BPC_METHOD, "PackageCache.cachePackageConfig");
		} catch (JSONException e) {
			throw new TrailsException(
					"Failed to create list of components to cache", e);
		}

		JSONObject response = callBPC(request);

		try {
			File outputFile = new File(response.getString("result"));
			if (!outputFile.exists()) {
				throw new TrailsException("Failed to cache Config file: "
						+ response.getString("result"));
			}
		} catch (JSONException exception) {
			translateCacheException(response, exception);
		}
	}

	@Override
	public void cachePackage(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			File artifactCacheDirectory, Log log) throws TrailsException {
		// Asks the process for the component list first, so caching a package takes two round
		// trips.
		cacheComponents(packageRelease, platformType, flavorType,
				getPackageComponents(packageRelease, platformType, flavorType, log), log);
	}

	@Override
	public void cachePackageSource(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, File artifactCacheDirectory,
			Log log) throws TrailsException {
		// Source is cached as the single src component under generic-flavor.
		cacheComponent(packageRelease, platformType,
				BrazilFlavorType.valueOf("generic-flavor"), "src",
				log);
	}

	private JSONArray getPackageComponents(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			Log log) throws TrailsException {
		JSONObject request = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			params.put("packageName", packageRelease.getName());
			params.put("packageVersion", packageRelease.getVersion());
			params.put("platform", platformType.getType());
			params.put("flavor", flavorType.getType());
			if (s3url != null)
				params.put("s3url", s3url);
			JSONArray paramsArray = new JSONArray();
			paramsArray.put(0, params);
			request.put(BPC_PARAMS, paramsArray);
			request.put(BPC_METHOD, "PackageCache.getPackageComponents");
		} catch (JSONException e) {
			throw new TrailsException(
					"Failed to create list of components to cache", e);
		}

		JSONObject response = callBPC(request);

		JSONArray components = null;
		try {
			components = response.getJSONArray("result");
		} catch (JSONException exception) {
			translateCacheException(response, exception);
		}
		// translateCacheException always throws, so components is never null once this line is
		// reached.
		return filterNonCacheableComponents(components);
	}

	@Override
	public Set<String> getPackageComponentNames(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			Log log) throws TrailsException {
		JSONArray packageComponents = getPackageComponents(packageRelease,
				platformType, flavorType, log);
		Set<String> result = new HashSet<String>();
		// Duplicate names in the reply collapse into one set entry.
		for (int i = 0; i < packageComponents.length(); i++) {
			try {
				result.add(packageComponents.getString(i));
			} catch (JSONException e) {
				throw new TrailsException("Failed to read the component list", e);
			}
		}
		return result;
	}

	private static Set<String> getNonCacheableComponentNames() {
		Set<String> set = new HashSet<String>();
		set.add("private");
		set.add("generated-make");
		return Collections.unmodifiableSet(set);
	}
	
	/**
	 * Example: the list bin, private, lib, generated-make becomes bin, lib, with the original
	 * order kept.
	 */
	private static JSONArray filterNonCacheableComponents(JSONArray components) throws TrailsException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < components.length(); ++i) {
			String componentName;
			try {
				componentName = components.getString(i);
			} catch (JSONException e) {
				throw new TrailsException("Failed to read the component list", e);
			}
			if (!NON_CACHEABLE_COMPONENT_NAMES.contains(componentName))
				result.put(componentName);
		}
		return result;
	}

	/**
	 * Every request goes through the single shared process, one at a time, because exec is
	 * synchronized.
	 */
	private static JSONObject callBPC(JSONObject request)
			throws TrailsException {
		String response;
		try {
			response = BrazilPackageCacheProcess.exec(request.toString());
		} catch (IOException e) {
			throw new TrailsException(
					"Failed executing or communicating with brazil-pacakge-cache",
					e);
		}

		JSONObject responseObject = null;
		try {
			responseObject = new JSONObject(response);
		} catch (JSONException exception) {
			// There is no response object to take an error message from.
			throw new TrailsException("Failed to read result from brazil-package-cache: " + response.trim(), exception);
		}
		return responseObject;
	}

	@Override
	public void setExtremelyFrugalCaching(boolean frugality) {
		// Ignored by this cacher
	}

	@Override
	public PackageLocations getPackageLocations() {
		return this.packageLocations;
	}

	@Override
	public boolean isPackageCached(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			String artifactCacheDirectory, Log log) throws TrailsException {
		// Stays false unless the reply's result reads as the string 1.
		boolean cached = false;

		JSONObject request = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			// Fetches the cacheable component list in a separate round trip before the check
			// request is built.
			params.put("components", getPackageComponents(packageRelease, platformType, flavorType, log));
			params.put("packageName", packageRelease.getName());
			params.put("packageVersion", packageRelease.getVersion());
			params.put("platform", platformType.getType());
			params.put("flavor", flavorType.getType());
			JSONArray paramsArray = new JSONArray();
			paramsArray.put(0, params);
			request.put(BPC_PARAMS, paramsArray);
			request.put(BPC_METHOD,
					"PackageCache.arePackageComponentsCached");
		} catch (JSONException e) {
			throw new TrailsException(
					"Failed to create brazil-package-cache request", e);
		}

		JSONObject response = callBPC(request);

		try {
			cached = "1".equals(response.getString("result"));
		} catch (JSONException exception) {
			// older version of brazil-package-cache does not support...
			String errorMsg = "";
			try {
				errorMsg = response.getString("error");
				// An error containing InvalidInput: only logs a warning and returns false; any
				// other error, or a reply with no error field, throws.
				if (errorMsg.contains("InvalidInput:")) {
					log.warn("Your version of \'brazil-package-cache\' command is missing "
							+ "the method \'arePackageComponentsCached\'. Please upgrade.");
				} else {
					translateCacheException(response, exception);
				}
			} catch (JSONException exception2) {
				translateCacheException(response, exception);
			}
		}
		return cached;
	}

	/**
	 * Always throws: with the reply's error text when present, otherwise with a generic message;
	 * in both cases the original JSONException is the cause.
	 */
	private static void translateCacheException(JSONObject response,
			JSONException exception) throws TrailsException {
		String message = null;
		try {
			message = response.getString("error");
		} catch (JSONException exception2) {
			throw new TrailsException(
					"Failed to read result from brazil-package-cache", exception);
		}
		throw new TrailsException(message, exception);
	}

	/**
	 * Top-level keys of every request sent to the process.
	 */
	private static final String BPC_METHOD = "method";
	private static final String BPC_PARAMS = "params";

	private String s3url = null;
	private static final Set<String> NON_CACHEABLE_COMPONENT_NAMES = getNonCacheableComponentNames();
	/**
	 * Native-cacher directory layout returned by getPackageLocations.
	 */
	private final PackageLocations packageLocations = new NativeCacherPackageLocations();
}
