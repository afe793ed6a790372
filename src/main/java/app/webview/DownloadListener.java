/*
 * Hands WebView downloads to the system DownloadManager. It builds a file name from the URL,
 * Content-Disposition and MIME type, and copies the cookies and user agent into the request
 * headers so the server sees the same session. It then enqueues the request through the activity's
 * download service.
 */
package app.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import app.bridefen.MainActivity;

public class DownloadListener implements android.webkit.DownloadListener {
    public final MainActivity activity;

    public DownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Queues the file into the public Downloads folder, with the WebView's cookies for the URL.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
