/*
 * Server side of the binder. Each call arriving through DownloadServiceStub.onTransact is
 * forwarded to the static AppDownloadService.downloader, which the service's onCreate must have
 * set first.
 */
package com.peldetro.client.download;

final class DownloadServiceImpl extends DownloadServiceStub  {
    DownloadServiceImpl(AppDownloadService service) {
    }
    
    @Override
    public final long enqueue(String apkUrl, String appName, String saveName) {
        return AppDownloadService.downloader.enqueue(apkUrl, appName, saveName);
    }

    @Override
    public final void pause(String apkUrl) {
        // Delegates to pauseAll, which pauses every downloading task.
        AppDownloadService.downloader.pauseAll();
    }

    @Override
    public final void resume(String apkUrl) {
        AppDownloadService.downloader.resumeAll();
    }

    @Override
    public final long queryStatus(String apkUrl) {
        // AppDownloader's int results are widened to long here.
        return AppDownloadService.downloader.queryStatus(apkUrl);
    }

    @Override
    public final long queryProgress(String apkUrl) {
        return AppDownloadService.downloader.queryProgress(apkUrl);
    }
}
