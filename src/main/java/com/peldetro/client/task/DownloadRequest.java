/*
 * Describes an app download as a caller gives it: URL, mirror URLs, save path, file name,
 * checksum, package name, version, title and icon. It only stores these values and checks none of
 * them.
 */
package com.peldetro.client.task;

/**
 * 请求对象的封装
 * 
 */
public final class DownloadRequest {

    // 存放文件的路径（文件名）
    private String savePath;
    // 下载链接
    private String url;
    // 文件名字（App真实名称XXXX.apk）
    private String fileName;
    // 校验值
    private String checksum;
    // 镜像下载链接集合
    private String[] mirrorUrls;
    //程序包名
    private String packageName;
    //程序版本号
	private String versionName;
	//程序名称（标题）
	private String title;
	//程序图标
	private String iconUrl;
	
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public DownloadRequest(){}
	
	/**
	 * The arguments come in a different order from the field declarations (url, fileName,
	 * mirrorUrls, savePath, ...), so match them by position with care. checksum is not set here
	 * and stays null until setChecksum.
	 */
	public DownloadRequest(String url,String fileName,String[] mirrorUrls,
			String savePath,String packageName,String versionName,String title,String iconUrl){
		this.url = url;
		this.fileName = fileName;
		// Keeps the caller's own array, so later changes to that array show through getMirrorUrls.
		this.mirrorUrls = mirrorUrls;
		this.savePath = savePath;
		this.packageName = packageName;
		this.versionName = versionName;
		this.title = title;
		this.iconUrl = iconUrl;
	}

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setMirrorUrls(String[] mirrorUrls) {
        this.mirrorUrls = mirrorUrls;
    }

    public final void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final String[] getMirrorUrls() {
        return mirrorUrls;
    }

    public final String getSavePath() {
        return savePath;
    }

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public final String getChecksum() {
		return checksum;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}
    
}
