/*
 * A Volley JsonRequest that returns the response body as a String, decoded with the charset named
 * in the response headers, at a priority read from a public field that defaults to NORMAL.
 */
package app.net.tasks;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

public abstract class TextRequest extends JsonRequest{

	public Priority priority=Priority.NORMAL;

	public TextRequest(int method, String url, String tag,
			Response.Listener listener, Response.ErrorListener errorListener) {
		// The third argument reaches JsonRequest as the request body.
		super(method, url, tag, listener, errorListener);
	}
	
	@Override
	public Response parseNetworkResponse(NetworkResponse response) {
		 Response result;
	        try {
	            String json = new String(response.data,
	                    HttpHeaderParser.parseCharset(response.headers));
	            result =Response.success(json,  HttpHeaderParser.parseCacheHeaders(response));
	        } catch (Exception e) {
	            // A decoding failure returns null instead of an error response.
	            result = null;
	        }
	        return result;
	}
	@Override
	public int compareTo(Object another) {
		return super.compareTo((Request) another);
	}
	@Override
	public Priority getPriority() {
		return priority;
	}
}
