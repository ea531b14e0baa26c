package amazon.boomerang.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Service finding utility built on java.util.ServiceLoader.
 *
 * Caches service lookup information to avoid the cost
 * of repeated lookups. Caching can be disabled per call
 * so that you may always get fresh results.
 */
public class ServiceFinder {
    /**
     * Holds provider classes, not instances, so cached lookups build new instances on every call.
     * Touch it only inside the synchronized findServices.
     */
    private static final Map<Class, List<Class>> cachedServices = new HashMap<Class, List<Class>>();

    private ServiceFinder() {
        // Prevent instantiation
    }

    /**
     * Returns a list of providers for the given service.
     * If there are no providers for this service this method
     * returns an empty array (list).
     *
     * @param clazz The "key" for which providers should be returned.
     * @param useCache A performance optimization you may apply.  If set
     *        to true this method will consult an internal cache of
     *        previous request results, which can be a huge perf boost
     *        for repeated requests.
     *
     * @return A list of service providers, or empty array/list if there
     * are none or an error occured.
     */
    public static synchronized <T> T[] findServices(Class<T> clazz, boolean useCache) {
        try {
            List<Class> cachedProviders = cachedServices.get(clazz);

            List<T> providers = new ArrayList<T>();
            if (cachedProviders != null && useCache) {
                for (Class providerClass : cachedProviders) {
                    // The cached path needs a public no-argument constructor on each provider; one
                    // failing provider empties the whole result.
                    providers.add((T) providerClass.newInstance());
                }

            } else {
                List<Class> providerClassesToCache = new ArrayList<Class>();

                Iterator<T> iter = ServiceLoader.load(clazz,
                        ServiceFinder.class.getClassLoader()).iterator();
                while (iter.hasNext()) {
                    T instance = iter.next();
                    providers.add(instance);
                    providerClassesToCache.add(instance.getClass());
                }

                // Stored even when useCache is false and even when empty, so a later cached call
                // reuses this result without rescanning.
                cachedServices.put(clazz, providerClassesToCache);
            }

            return providers.toArray((T[]) Array.newInstance(clazz, providers.size()));
        }catch (Throwable e) { // Any failure yields an empty result
            // Any failure, including an error thrown by a provider, gives a zero-length array of
            // the service type rather than partial results.
            return (T[]) Array.newInstance(clazz, 0);
        }
    }
}
