/*
 * Launches MainActivity through Start under Robolectric and checks its WebView setup. The tests
 * cover the first URL loaded and the JavaScript bridge registered as Android, with JavaScript and
 * DOM storage turned on. They also cover what a VIEW intent loads, the offline page when there is
 * no active network, and the storage permission requested at launch.
 */
package app.bridefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheSiteWithTheBridge() {
        MainActivity activity = Start.start();
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("https://example.com/", webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface("Android"));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void loadsTheUrlOfAViewIntent() {
        // A VIEW intent on the site's own host is loaded as given, with its path and query kept.
        MainActivity activity = Start.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news.php?id=7")));
        assertEquals("https://example.com/news.php?id=7", shadowOf(activity.webView).getLastLoadedUrl());
        // A link to another site, which another app can hand in, opens the app's own site instead.
        activity = Start.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example.org/")));
        assertEquals("https://example.com/", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsTheNoInternetPage() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network info is the condition the activity must treat as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Start.start();
        assertTrue(shadowOf(activity.webView).getLastLoadData().data.contains("Ops. Sem Internet!"));
        // Offline, the page comes from loadData rather than a URL load, so no URL is recorded at
        // all.
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void asksForStoragePermission() {
        MainActivity activity = Start.start();
        // Exactly one permission, write access to external storage, is requested as soon as the
        // activity is set up.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
