/*
 * A Volley request whose result is the HTTP status code rather than the body; the code, with cache
 * headers parsed from the response, reaches the listener as an Integer.
 */
package app.net.tasks;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public abstract class IntegerRequest extends Request {
	
	public final Response.Listener listener;

	public IntegerRequest(int method, String url,
			Response.Listener listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener=listener;
	}
	
	
	@Override
	public Response parseNetworkResponse(NetworkResponse response) {
		return Response.success(response.statusCode,  HttpHeaderParser.parseCacheHeaders(response));
	}


	@Override
	public void deliverResponse(Object response) {
		// The cast holds because parseNetworkResponse always succeeds with the Integer status
		// code.
		deliverInteger((Integer) response) ;
	}
	

	
	public void deliverInteger(Integer response) {
		listener.onResponse(response);
	}

}
