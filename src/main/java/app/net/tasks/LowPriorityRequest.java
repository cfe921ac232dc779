package app.net.tasks;

import app.net.http.ApiRequest;

/**
 * Same as ApiRequest except that x reports LOW unless the field is changed.
 */
public abstract class LowPriorityRequest extends ApiRequest{
	
	public Priority priority=Priority.LOW;

	public LowPriorityRequest(int method, String url,
			com.android.volley.d.b listener, com.android.volley.d.a errorListener) {
		super(method, url, listener, errorListener);
	}
	
	@Override
	public Priority x() {
		return priority;
	}

}
