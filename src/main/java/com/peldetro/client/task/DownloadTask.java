/*
 * One persisted download record, written by AppDownloader.enqueue and updated by the receivers and
 * the pause logic through TaskDatabase. status holds the toString form of a TaskStatus value.
 * downloadId holds the DownloadManager id as a decimal string, which callers parse back with
 * Long.parseLong.
 */
package com.peldetro.client.task;

/**
 * 任务实体
 * 
 */
public final class DownloadTask {

    private String packageName; // 包名
    private String url; // 链接地址
    private String version; // 版本号
    private String mimeType; // 文件类型
    private String savePath; // 文件路径
    /**
     * Compared against TaskStatus values' toString forms, so the stored text must match exactly.
     */
    private String status; // 任务状态
    /**
     * Set from the request title by enqueue and replaced with the APK's name when the download
     * completes.
     */
    private String appName; // app名称
    private String checksum; //值校验
    private String iconUrl;  //图标
    /**
     * Must be a decimal long once the task is stored, since AppDownloader parses it with
     * Long.parseLong.
     */
    private String downloadId; // DownloadManager的下载ID

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getSavePath() {
        return savePath;
    }

    public final void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

	public final String getAppName() {
		return appName;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getChecksum() {
		return checksum;
	}
	
	public final void setChecksum(String checksum){
		this.checksum = checksum;
	}
	
	/**
	 * Returns the same field as getChecksum.
	 */
	public final String getLegacyChecksum() {
		return checksum;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public final String getDownloadId() {
		return downloadId;
	}
}
