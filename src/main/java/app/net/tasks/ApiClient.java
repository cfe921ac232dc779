package app.net.tasks;

import android.content.Context;

public class ApiClient {
	public ApiClient(Context context) {
	}
}
