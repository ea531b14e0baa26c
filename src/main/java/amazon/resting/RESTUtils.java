/*
 * Sends HTTP requests through Restlet and returns the response body as a stream, retrying as the
 * caller's RetryStrategy allows. Both public fetch methods go through invokeCall, which walks the
 * strategy's RetryParameters and builds a fresh Request for each attempt with the RESTOptions
 * header fields and user agent. It stops on success or on an error it treats as final. The client
 * stored by setClient is shared by every call; while it is unset, each attempt gets a new Client
 * configured with that attempt's timeout.
 */
package amazon.resting;

import amazon.resting.retry.RetryParameters;
import amazon.resting.retry.RetryStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.logging.Log;
import org.restlet.Client;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Parameter;
import org.restlet.data.Protocol;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.Representation;

/**
 * <code>RESTUtils</code> provides a few utility methods
 * for the Restlet framework.
 */
public class RESTUtils {
	/**
	 * Restlet context parameter names; getClient sets both to the same per-attempt timeout in
	 * milliseconds.
	 */
	private final static String RESTLET_READ_TIMEOUT_PARAM = "readTimeout";
	private final static String RESTLET_CONNECT_TIMEOUT_PARAM = "connectTimeout";
	
	/**
	 * When non-null, this one client is returned for every attempt of every call, and the retry
	 * timeouts are not added to its context.
	 */
	private static Client client;
	
	/**
	 * Issues a GET with no form parameters; the empty list makes invokeCall skip setting a request
	 * entity.
	 */
	public static InputStream getResource(final String url, final RESTOptions options, final Log log) throws RESTException {
		List<Parameter> emptyParams = getEmptyParams();
		
		return getResourceByMethodAndParameters(url, Method.GET, emptyParams, options, log);
	}
	
	public static InputStream getResourceByMethodAndParameters(final String url, 
			final Method method, 
			final List<Parameter> parameters,
			final RESTOptions options,
			final Log log) throws RESTException
	{
		InputStream is = null;
		Response call = null;
		Representation output = null;
		
		call = invokeCall(url, method, parameters, options, log);
		
		// Only reached with a successful response, since invokeCall throws on every other outcome;
		// the stream is handed to the caller unread.
		output = call.getEntity();
		try {
			is = output.getStream();
		} catch (IOException e) {
			throw new RESTException("IOException while getting output for call to: " + url, e);
		}
		
		return is;
	}
	
	public static void setClient(Client client) {
		RESTUtils.client = client;
	}
	
	/**
	 * Builds the multi-line text used in debug logs and in the final RESTException, e.g. for a 404
	 * on the first try: "Error while invoking remote method (tried 1 times):" followed directly by
	 * the URL, then a status code line and a description line.
	 */
	private static String createErrorMessage(final String url, final Status status, final int callAttempts) {
		StringBuilder builder = new StringBuilder();
		String errorMessage;

		builder.append("Error while invoking remote method (tried " + callAttempts + " times):");
		builder.append(url);
		builder.append("\n");
		builder.append("Status Code: ");
		builder.append(status.getCode());
		builder.append("\n");
		builder.append("Status Description: ");
		builder.append(status.getDescription());
		
		errorMessage = builder.toString();
		
		return errorMessage;
	}
	
	
	/**
	 * Returns the shared client if one was set, ignoring timeoutMS; otherwise builds a new HTTP
	 * client whose connect and read timeouts both equal timeoutMS.
	 */
	private static Client getClient(final int timeoutMS) {
		Client client = null;
		
		if (RESTUtils.client != null) {
			return RESTUtils.client;
		}
		
		client = new Client(Protocol.HTTP);
		client.getContext().getParameters().add(RESTLET_CONNECT_TIMEOUT_PARAM, String.valueOf(timeoutMS));
		client.getContext().getParameters().add(RESTLET_READ_TIMEOUT_PARAM, String.valueOf(timeoutMS));
		
		// Turn down the logging of the Restlet framework so that we get less log spam.
		client.getLogger().setLevel(Level.SEVERE);
		
		return client;
	}
	
	private static List<Parameter> getEmptyParams() {
		return Collections.emptyList();
	}
	
	@SuppressWarnings("unchecked")
	private static Response invokeCall(final String url, 
			final Method method,
			final List<Parameter> parameterList, 
			final RESTOptions options,
			final Log log) throws RESTException
	{		
		Request request = null;
		Status status = null;
		
		if (log.isDebugEnabled()) {
			log.debug("invokeCall(url): " + url);
		}
		
		RetryStrategy retryStrategy = options.getRetryStrategy();
		
		// Counts attempts actually made, which can be fewer than the strategy offers when a final
		// error ends the loop early; every error message reports this count.
		int lastRetry = 0;
		
		for (RetryParameters retryParams : retryStrategy) {
			int timeout = retryParams.getTimeoutValueMS();
			lastRetry += 1;
			
			Client client = getClient(timeout);
			// A new Request on each attempt, so the entity, headers and agent are set again on
			// every try.
			request = new Request(method, url);
			
			if (parameterList != null && !parameterList.isEmpty()) {
				Form form = new Form();
				
				form.addAll(parameterList);
				request.setEntity(form.getWebRepresentation());
			}
			
			List<Parameter> fields = options.getHeader().getFields();
			// Header fields go into the Restlet headers attribute; if a Form is already there it
			// is reused, and the configured fields are appended to it.
			Form headers = (Form) request.getAttributes().get("org.restlet.http.headers");
			if(headers == null) {
				 headers = new Form();
				 request.getAttributes().put("org.restlet.http.headers", headers);
			}
			headers.addAll(fields);
					
			String userAgent = options.getUserAgent().getUserAgentString();
			request.getClientInfo().setAgent(userAgent);	
			
			if (log.isDebugEnabled()) {
				log.debug("invokeCall(url), try " + retryParams.getRetryNum() + ", timeout " + retryParams.getTimeoutValueMS() + " ms: " + url);
			}
			
			Response response = client.handle(request);
			
			status = response.getStatus();
			
			if (status.isSuccess()) {
				if (log.isDebugEnabled()) {
					log.debug("invokeCall(url) successful: " + url);
				}
				
				return response;
			}
			// Any 4xx ends the loop with no further tries.
			if (status.isClientError()) {
				if (log.isDebugEnabled()) {
					log.debug("invokeCall(url) try " + retryParams.getRetryNum() + " was unsuccessful (unrecoverable client error), status: " + 
								createErrorMessage(url, status, lastRetry));
				}
				
				break;
			}
			// A 5xx also ends the loop, except 503 Service Unavailable, which falls through to the
			// next attempt, as do statuses that are neither success nor error, such as 3xx.
			if (status.isServerError() && !Status.SERVER_ERROR_SERVICE_UNAVAILABLE.equals(status)) {
				if (log.isDebugEnabled()) {
					log.debug("invokeCall(url) try " + retryParams.getRetryNum() + " was unsuccessful (unrecoverable server error), status: " + 
								createErrorMessage(url, status, lastRetry));
				}
				
				break;
			}
			if (log.isDebugEnabled()) {
				// We loop back around at this point.
				log.debug("invokeCall(url) try " + retryParams.getRetryNum() + " was unsuccessful, status: " + 
							createErrorMessage(url, status, lastRetry));
			}
		}
		
		// status is still null only if the strategy yielded no RetryParameters, so no request was
		// ever sent.
		if (status == null) {
			throw new IllegalStateException("Error! Retry strategy "+ retryStrategy.getClass().getName() +" has no parameters!");
		}
		
		String errorMessage = createErrorMessage(url, status, lastRetry);
		
		if (log.isDebugEnabled()) {
			log.debug("invokeCall(url) FAILED (tried " + retryStrategy.getTotalTries() + " times) with final status: " + 
						createErrorMessage(url, status, lastRetry));
		}
		if (log.isErrorEnabled()) {
			log.error("Failed to retrieve " + url + " after " + lastRetry + " attempts.");
		}
		
		// Reached after a final error or once the strategy is exhausted; e.g. three 503 responses
		// from a three-step strategy give "tried 3 times".
		throw new RESTException(errorMessage);
	}

}
