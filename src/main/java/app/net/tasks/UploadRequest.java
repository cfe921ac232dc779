/*
 * Uploads a file as a multipart form with a fixed operation field and a JSON data field, and
 * reports only the HTTP status code to the listener. The constructor builds the entity once;
 * Volley then reads its content type and serialized bytes as the request header and body.
 */
package app.net.tasks;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysaro.dronalite.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public abstract class UploadRequest extends Request{
	
	/**
	 * The initializer runs before the constructor body, so the entity already exists when
	 * buildMultipart adds parts.
	 */
	public MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	public final File file;
	public final Response.Listener listener;
	public String jsonData;

	public UploadRequest(int method, String url,
			Response.Listener listener, Response.ErrorListener errorListener,File file,String jsonData) {
		super(method, url, errorListener);
		this.listener=listener;
		this.file=file;
		this.jsonData=jsonData;
		// Must stay after the file and jsonData assignments, since buildMultipart reads both.
		buildMultipart();
	}

	@Override
	public Response parseNetworkResponse(NetworkResponse response) {
		
		return Response.success(response.statusCode,  HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public void deliverResponse(Object response) {
		deliverInteger((Integer) response) ;
	}
	
	public void deliverInteger(Integer response) {
		listener.onResponse(response);
	}
	
	@Override
	public String getBodyContentType() {
		// Uses the entity's own content type so the header carries the boundary the body was
		// written with.
		return multipart.getContentType().getValue();
	}
	
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			multipart.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("e", "IOException writing to ByteArrayOutputStream bos, building the multipart request.");
		}
		return bos.toByteArray();
	}
	
	public final void buildMultipart() {
		// Existence only affects logging; the file part is added whether or not the file exists.
		if(file.exists()) {
			Utils.logMessage("e", "Image File Path:", file.getAbsolutePath());
		}
		multipart.addPart("file", new FileBody(file));
		try {
			multipart.addPart("operation", new StringBody("upload"));
			multipart.addPart("data", new StringBody(jsonData));
		} catch (UnsupportedEncodingException e) {
			VolleyLog.e("e", "UnsupportedEncodingException");
		}

	}
}
