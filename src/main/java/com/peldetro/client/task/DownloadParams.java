/*
 * Mutable holder for one download's URL, file path, status, MIME type, app id and label. All are
 * strings with plain getters and setters and no checks, so any field is null until it is set.
 */
package com.peldetro.client.task;

public final class DownloadParams {
	private String url; // 下载链接地址
	private String filePath; // 存放文件的路径
	/**
	 * Free-form string; nothing here limits it to particular values.
	 */
	private String status;
	private String mimeType;
	private String appId;//应用ID
	private String label;//应用描述
	
	public final String getUrl() {
		return url;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final String getFilePath() {
		return filePath;
	}
	
	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public final String getStatus() {
		return status;
	}
	
	public final void setStatus(String status) {
		this.status = status;
	}
	
	public final String getMimeType() {
		return mimeType;
	}
	
	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}
}
