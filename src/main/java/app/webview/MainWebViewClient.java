/*
 * Drives the activity's loading UI and navigation policy. Loads show the progress bar, and
 * finished loads hide it and stop the pull-to-refresh spinner. Cookies are enabled each time a
 * page starts. Load failures swap the page for an inline offline notice. Both
 * shouldOverrideUrlLoading overloads, for the older and newer callback signatures, check the same
 * fixed hosts and exact URLs: matches open in an external app through ACTION_VIEW, and anything
 * else loads inside the WebView.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridefen.MainActivity;

public class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
        // Progress is reset so a new load does not start from the previous page's value.
        activity.progressBar.setProgress(0);

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies are allowed for this activity's WebView;
            // earlier releases only get the global accept-cookie switch.
            cookieManager.setAcceptThirdPartyCookies(activity.webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        // Flushes the cookie store so cookies set during earlier loads persist.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The legacy callback shows the notice for every error code except unsupported-scheme and
        // host-lookup failures, which leave the page as it is.
        if (errorCode != ERROR_UNSUPPORTED_SCHEME && errorCode != ERROR_HOST_LOOKUP) {
            activity.webView.loadData(
                    "<html><body style='text-align:center;'><br><br><br><br><br>" +
                            "<h1>Sem Internet!</h1><h3>Verifique sua conexão e tente novamente.</h3></body></html>",
                    "text/html",
                    null
            );
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures replace the page, so a failing image or script on an otherwise
        // loaded page does not blank it.
        if (request.isForMainFrame() && error != null) {
            activity.webView.loadData(
                    "<html><body style='text-align:center;'><br><br><br><br><br>" +
                            "<h1>Sem Internet!</h1><h3>Verifique sua conexão e tente novamente.</h3></body></html>",
                    "text/html",
                    null
            );
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("MainActivity", "SSL Error");
        // Defers to the default handling, which cancels the load; the log line is the only
        // addition.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The first three entries match on host alone, so any path on those hosts qualifies; the
        // rest must match the whole URL exactly, so a differing query or trailing slash falls
        // through to the WebView.
        if ("pagseguro.uol.com.br".equals(request.getUrl().getHost()) ||
                "telegram.me".equals(request.getUrl().getHost()) ||
                "api.whatsapp.com".equals(request.getUrl().getHost()) ||
                request.getUrl().toString().equals("https://www.instagram.com/exampleprofile") ||
                request.getUrl().toString().equals("https://www.facebook.com/examplepage/") ||
                request.getUrl().toString().equals("https://play.google.com/store/apps/details?id=app.bridefen") ||
                request.getUrl().toString().equals("https://chat.whatsapp.com/ExampleGroupOne") ||
                request.getUrl().toString().equals("https://chat.whatsapp.com/ExampleGroupTwo") ||
                request.getUrl().toString().equals("https://chat.whatsapp.com/ExampleGroupThree") ||
                request.getUrl().toString().equals("https://chat.whatsapp.com") ||
                request.getUrl().toString().equals("https://wa.me/00000000000?text=Ol%C3%A1")
        ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            activity.startActivity(intent);
            // Returning true keeps the WebView from loading the link itself.
            return true;
        } else {
            view.loadUrl(request.getUrl().toString());
            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The host literal is the receiver of equals, so a URL with no host, where getHost returns
        // null, simply fails the test without throwing.
        if ("pagseguro.uol.com.br".equals(Uri.parse(url).getHost()) ||
                "telegram.me".equals(Uri.parse(url).getHost()) ||
                "api.whatsapp.com".equals(Uri.parse(url).getHost()) ||
                url.equals("https://www.instagram.com/exampleprofile") ||
                url.equals("https://www.facebook.com/examplepage/") ||
                url.equals("https://play.google.com/store/apps/details?id=app.bridefen") ||
                url.equals("https://chat.whatsapp.com/ExampleGroupOne") ||
                url.equals("https://chat.whatsapp.com/ExampleGroupTwo") ||
                url.equals("https://chat.whatsapp.com/ExampleGroupThree") ||
                url.equals("https://chat.whatsapp.com") ||
                url.equals("https://wa.me/00000000000?text=Ol%C3%A1")
        ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        } else {
            view.loadUrl(url);
            return false;
        }
    }
}
