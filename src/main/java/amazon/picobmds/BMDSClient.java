/*
 * Queries a package-release service over HTTP and turns the response into a
 * BrazilPackageReleaseInfo. A client comes either from the static factory, which uses the built-in
 * host, port, retry strategy and user agent, or from Builder, which starts from the same defaults
 * and lets callers replace any of them. The retry strategy and user agent are folded into a single
 * RESTOptions when the client is built. Each query builds a URL from the client's host and port
 * plus the package and version-set arguments, fetches it, parses the stream and closes it.
 */
package amazon.picobmds;

import amazon.picobmds.util.BMDSRequestUtil;
import amazon.picobmds.util.BMDSResponseUtil;
import amazon.resting.RESTException;
import amazon.resting.RESTOptions;
import amazon.resting.RESTUtils;
import amazon.resting.http.HttpUserAgent;
import amazon.resting.retry.ExponentialBackoffRetryStrategy;
import amazon.resting.retry.RetryStrategy;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;

public class BMDSClient {
    private static final int DEFAULT_BMDS_TIMEOUT = 1000;
    private static final int DEFAULT_BMDS_RETRIES = 3;
    private static final int DEFAULT_BMDS_PORT = 80;
    private static final String DEFAULT_BMDS_HOST = "pkg-info.service.example";
    private static final String DEFAULT_PRODUCT_NAME = "PicoBMDS";
    private static final String DEFAULT_PRODUCT_VERSION = "1.0";

    /**
     * Each setter returns this so calls can be chained; getBMDSClient may be called several times,
     * and each call builds a new client from the current field values.
     */
    static public class Builder {
        private String host = DEFAULT_BMDS_HOST;
        private int port = DEFAULT_BMDS_PORT;
        private RetryStrategy retryStrategy = getDefaultRetryStrategy();
        private HttpUserAgent userAgent = getDefaultUserAgent();
        
        public BMDSClient getBMDSClient() {
            return new BMDSClient(host, port, retryStrategy, userAgent);
        }

        public Builder setHost (final String host) {
            this.host = host;
            return this;
        }
        
        public Builder setPort (final int port) {
            this.port = port;
            return this;
        }
        
        public Builder setRetryStrategy (final RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }
        
        public Builder setUserAgent (final HttpUserAgent userAgent) {
            this.userAgent = userAgent;
            return this;
        }
    }
    
    private final String host;
    private final int port;
    private final RESTOptions options;
    
    /**
     * Private, so instances come only from Builder or the static factory.
     */
    private BMDSClient(final String host, 
                       final int port, 
                       final RetryStrategy retryStrategy, 
                       final HttpUserAgent userAgent) {
        this.host = host;
        this.port = port;
        this.options = RESTOptions.getInstance(retryStrategy, userAgent);
    }

    public static BMDSClient getBMDSClient() {
        return new BMDSClient(DEFAULT_BMDS_HOST, DEFAULT_BMDS_PORT, 
                              getDefaultRetryStrategy(), getDefaultUserAgent());
    }
    
    public BrazilPackageReleaseInfo getPackageVersionByVersionSet(
            final String packageName,
            final String majorVersion,
            final String versionSetName,
            final Log log) throws BMDSClientException {
        final String request = BMDSRequestUtil.constructBMDSUrl(this.host, this.port, 
                packageName, majorVersion, versionSetName);
        InputStream in = null;
        try {
            in = RESTUtils.getResource(request, options, log);
            // The stream is parsed before the finally block closes it, so the parser must read
            // everything it needs before returning.
            return BMDSResponseUtil.parsePackageVersionByVersionSetResponse(request, in);
        } catch (final RESTException e) {
            throw new BMDSClientException("Unable to query BMDS!", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    // Because this is thrown from finally, a close failure replaces whatever the
                    // try block produced, whether a result or an earlier exception.
                    throw new BMDSClientException(e);
                }
            }
        }
    }
    
    private static RetryStrategy getDefaultRetryStrategy() {
        // The timeout and retry-count constants are passed in that order.
        return ExponentialBackoffRetryStrategy.getInstance(DEFAULT_BMDS_TIMEOUT, DEFAULT_BMDS_RETRIES);
    }
    
    private static HttpUserAgent getDefaultUserAgent() {
        return HttpUserAgent.getInstance(DEFAULT_PRODUCT_NAME, DEFAULT_PRODUCT_VERSION);
    }
}
