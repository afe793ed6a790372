package app.bridefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieSyncManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, with Robolectric as the host: {@code mvn test -Dtest=Start},
 * with {@code -Durl=…} for a VIEW intent's URL. Prints what the WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Does the Android host's part (Firebase's init provider, the WebView's cookie sync), then starts the activity. */
    public static MainActivity start(Intent intent) {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.bridefen.firebaseinitprovider");
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void run() {
        String url = System.getProperty("url");
        MainActivity activity = url == null ? start() : start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        System.out.println("Loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
    }
}
