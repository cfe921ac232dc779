package app.net.tasks;

import app.net.http.HttpResponseUtils;
import app.net.response.NetworkResponse;
import com.android.volley.Request;

/**
 * Request that hands an Integer to the listener rather than parsed text.
 */
public abstract class IntegerRequest extends Request {
	
	public final com.android.volley.d.b listener;

	public IntegerRequest(int method, String url,
			com.android.volley.d.b listener, com.android.volley.d.a errorListener) {
		super(method, url, errorListener);
		this.listener=listener;
	}
	
	
	@Override
	public com.android.volley.d G(NetworkResponse response) {
		return com.android.volley.d.c(response.a,  HttpResponseUtils.parseCacheHeaders(response));
	}


	@Override
	public void g(Object response) {
		deliverInteger((Integer) response) ;
	}
	

	
	public void deliverInteger(Integer response) {
		listener.a(response);
	}

}
