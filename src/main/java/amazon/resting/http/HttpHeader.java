/*
 * Ordered HTTP header name/value pairs, assembled through Builder and added to each request's
 * headers by RESTUtils.
 */
package amazon.resting.http;

import java.util.LinkedList;
import java.util.List;

import org.restlet.data.Parameter;

public class HttpHeader
{
	private final List<Parameter> fields;
	
	private HttpHeader(List<Parameter> fields)
	{
		this.fields = fields;
	}
	
	public List<Parameter> getFields() 
	{
		return this.fields;
	}
	
	public static class Builder
	{
		private final List<Parameter> fields = new LinkedList<Parameter>();
		
		public Builder addField(String field, String value) 
		{
			Parameter parameter = new Parameter(field, value);
			fields.add(parameter);
			
			return this;
		}
		
		public HttpHeader build()
		{
			// Passes on the builder's own list, so fields added later through the same builder
			// also appear in this header; duplicate names are kept.
			return new HttpHeader(fields);
		}
	}
}
