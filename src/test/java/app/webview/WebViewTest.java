/*
 * Exercises MainActivity's WebView wiring under Robolectric: back navigation and the double-back
 * exit, the JavaScript bridge's four commands, pull-to-refresh, and the progress bar. It also
 * covers load errors, which links leave the app, file picking and downloads. Each test gets a
 * fresh activity from the @Before method and works on the WebView's shadow. It calls the
 * registered WebViewClient, WebChromeClient and DownloadListener directly with the small request,
 * error and chooser fakes defined at the end. ShadowFileChooserParams supplies parseResult, which
 * the file chooser test needs.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.bridefen.MainActivity;
import app.bridefen.Start;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    MainActivity activity;
    ShadowWebView webView;

    /**
     * Runs before each test, so no test sees another test's activity, loads or back presses.
     */
    @Before
    public void start() {
        activity = Start.start();
        webView = shadowOf(activity.webView);
    }

    @Test
    public void backGoesBackThenAsksTwiceWithinTwoSeconds() {
        // While the WebView has history, back must navigate within it instead of prompting to
        // exit.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("Clique Novamente Para Sair.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Advancing the main looper by 2000 ms lets the exit window lapse, so the next press only
        // prompts again. A second press inside the fresh window then finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeShowsToastVibratesAndSwitchesRefresh() throws InterruptedException {
        // executeJs takes a command number, a text and a number. Command 1 toasts the text, 2
        // vibrates for the number in milliseconds (300 here), 3 disables swipe-to-refresh and 4
        // enables it again.
        MainActivity.JsInterface bridge = (MainActivity.JsInterface) webView.getJavascriptInterface("Android");
        bridge.executeJs(1, "Olá", 0);
        assertEquals("Olá", ShadowToast.getTextOfLatestToast());
        bridge.executeJs(2, null, 300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        bridge.executeJs(3, null, 0);
        assertFalse(activity.swipeRefreshLayout.isEnabled());
        bridge.executeJs(4, null, 0);
        assertTrue(activity.swipeRefreshLayout.isEnabled());

        // The page's script calls the bridge on the WebView's own thread, not the main one.
        Throwable[] thrown = {null};
        Thread javaBridge = new Thread(() -> bridge.executeJs(3, null, 0));
        javaBridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        javaBridge.start();
        javaBridge.join();
        // Idling the main looper lets any work the call handed to the main thread run before the
        // checks. The checks expect no exception on the caller's thread and the layout switched
        // off.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertFalse(activity.swipeRefreshLayout.isEnabled());
    }

    @Test
    public void refreshReloadsThePage() throws ReflectiveOperationException {
        // SwipeRefreshLayout calls its listener when the swipe's animation ends, which Robolectric does not draw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so it has to be made accessible before get can read it.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        assertEquals(1, webView.getReloadInvocations());
    }

    @Test
    public void progressShowsWhileAPageLoads() {
        WebViewClient client = webView.getWebViewClient();
        // Refreshing is switched on first, so the check after onPageFinished can show the client
        // turning it off.
        activity.swipeRefreshLayout.setRefreshing(true);
        client.onPageStarted(activity.webView, "https://example.com/a", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(0, activity.progressBar.getProgress());
        // onPageStarted shows the bar at 0. onProgressChanged then passes the percentage, 60 here,
        // straight to the bar.
        webView.getWebChromeClient().onProgressChanged(activity.webView, 60);
        assertEquals(60, activity.progressBar.getProgress());
        client.onPageFinished(activity.webView, "https://example.com/a");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void onlyAFailedMainFrameShowsTheOfflinePage() {
        WebViewClient client = webView.getWebViewClient();
        // A failed sub-resource such as an image leaves the page alone. Only the main-frame
        // failure below swaps in the offline HTML through loadData.
        client.onReceivedError(activity.webView, request("https://example.com/logo.png", false), error());
        assertFalse(webView.getLastLoadData().data.contains("Sem Internet!"));
        client.onReceivedError(activity.webView, request("https://example.com/", true), error());
        assertTrue(webView.getLastLoadData().data.contains("Sem Internet!"));
    }

    @Test
    public void listedLinksOpenOutsideOthersStayIn() {
        WebViewClient client = webView.getWebViewClient();
        // A Telegram link returns true and leaves the app as an ACTION_VIEW intent carrying the
        // same URL.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://telegram.me/canal", true)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://telegram.me/canal", started.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://chat.whatsapp.com/ExampleGroupTwo", true)));
        // The same WhatsApp group link is checked through both overloads, the WebResourceRequest
        // one and the String one.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://chat.whatsapp.com/ExampleGroupTwo"));

        // A link on the site returns false, and the client loads it into the same WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://example.com/b", true)));
        assertEquals("https://example.com/b", webView.getLastLoadedUrl());
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void pickedFileReachesThePage() {
        WebChromeClient chrome = webView.getWebChromeClient();
        boolean[] cancelled = {false};
        Uri[][] picked = new Uri[1][];
        // The first chooser is left pending. Opening a second one must cancel it by passing null
        // to its callback, so the activity keeps only the newest callback.
        chrome.onShowFileChooser(activity.webView, value -> cancelled[0] = value == null, chooser());
        assertTrue(chrome.onShowFileChooser(activity.webView, value -> picked[0] = value, chooser()));
        assertTrue(cancelled[0]);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for result with request code 100. receiveResult delivers
        // RESULT_OK with the picked URI, which parseResult below turns into a one-element array.
        assertEquals(100, request.requestCode);
        Uri file = Uri.parse("content://media/external/file/7");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked[0]);
        // Once the result is delivered, the activity clears its stored callback.
        assertNull(activity.filePathCallback);
    }

    @Test
    public void downloadIsQueuedWithCookies() {
        String url = "https://example.com/files/report.pdf";
        // The cookie set here for the URL is what DownloadListener copies into the queued
        // request's Cookie header.
        CookieManager.getInstance().setCookie(url, "session=42");
        webView.getDownloadListener().onDownloadStart(url, "Agent/1.0", null, "application/pdf", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request queued = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(queued).getUri());
        assertTrue(shadowOf(queued).getDestination().getPath().endsWith("/Download/report.pdf"));
        assertTrue(shadowOf(queued).getRequestHeaders().contains(Pair.create("Cookie", "session=42")));
    }

    /**
     * A minimal WebResourceRequest in which only the URL and the main-frame flag vary; every other
     * method returns a fixed value.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * A refused connection, used as the failure in every error test.
     */
    static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }

    /**
     * Opens a single file of any type. createIntent returns a plain GET_CONTENT intent for the
     * activity to start for result.
     */
    static WebChromeClient.FileChooserParams chooser() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }

    /** Stand-in for the WebView provider, which Robolectric lacks: the picked file's URI, as the provider gives it. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }
}
