/*
 * Carries the inputs of one upload: key, starting percent, URL, listener, optional DataVO, resume
 * flag and the UploadedVO that holds the file path, saved byte offset and JSON.
 */
package app.download;

import app.listeners.FileDownloadListener;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;

import java.lang.ref.WeakReference;

public class UploadRequest {

	/**
	 * Not set by the constructor, so it starts at 0 until setState is called.
	 */
	private int state;
	private String key;
	public int percent;
	private String url;
	public WeakReference listener;
	private DataVO dataVO;
	boolean resume;
	UploadedVO uploadedVO;

	public UploadRequest(String key, int percent, String url,
						 FileDownloadListener listener, DataVO data, boolean resume, UploadedVO uploadedVO) {
		this.key = key;
		this.percent = percent;
		this.url = url;
		// A raw WeakReference does not keep the listener reachable. Callers cast get() and must
		// expect null.
		this.listener = new WeakReference(listener);
		this.dataVO = data;
		this.resume = resume;
		this.uploadedVO = uploadedVO;
	}

	public String getKey() {
		return this.key;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Two requests are equal when their keys are equal. Any other type is unequal.
	 */
	public boolean equals(Object arg0) {
		if (arg0 instanceof UploadRequest) {
			UploadRequest request = (UploadRequest) arg0;
			return key.equals(request.getKey());
		}
		return false;
	}

	/**
	 * A constant hash stays consistent with key-based equality, because equal requests always get
	 * equal hashes. All requests share one hash bucket.
	 */
	public int hashCode() {
		return 42;
	}

	public UploadedVO getUploadedVO() {
		return uploadedVO;
	}

	public WeakReference getListener() {
		return listener;
	}

	public String getUrl() {
		return url;
	}

	public DataVO getDataVO() {
		return dataVO;
	}

}
