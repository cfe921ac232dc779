package app.net.tasks;

import app.net.http.BaseStringRequest;
import app.net.http.HttpResponseUtils;
import app.net.response.NetworkResponse;

/**
 * String request whose priority comes from a public field, so callers can set it per instance
 * before queueing.
 */
public abstract class TextRequest extends BaseStringRequest{

	public Priority priority=Priority.NORMAL;

	public TextRequest(int method, String url, String tag,
			com.android.volley.d.b listener, com.android.volley.d.a errorListener) {
		super(method, url, tag, listener, errorListener);
	}
	
	@Override
	public com.android.volley.d G(NetworkResponse response) {
		 com.android.volley.d result;
	        try {
	            String json = new String(response.b,
	                    HttpResponseUtils.parseCharset(response.c));
	            result =com.android.volley.d.c(json,  HttpResponseUtils.parseCacheHeaders(response));
	        } catch (Exception e) {
	            result = null;
	        }
	        return result;
	}
	@Override
	public int compareTo(Object another) {
		return 0;
	}
	@Override
	public Priority x() {
		return priority;
	}
}
