/*
 * A StringRequest whose queue priority comes from a public field, LOW by default, which can be
 * changed before the request is queued.
 */
package app.net.tasks;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public abstract class LowPriorityRequest extends StringRequest{
	
	public Priority priority=Priority.LOW;

	public LowPriorityRequest(int method, String url,
			Response.Listener listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
	
	@Override
	public Priority getPriority() {
		return priority;
	}

}
