/*
 * Pairs a remote URL with the local path it maps to and tags the pair with an int request id; both
 * strings start empty and requestID starts at 0.
 */
package com.cysaro.dronalite.vo;

public class DownloadSyncVO {

	private String localPath = "" , remoteUrl = "";
	private int requestID;

	public String getLocalPath() {
		return localPath;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public int getRequestID() {
		return requestID;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}
}
