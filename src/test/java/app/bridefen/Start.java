package app.bridefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieSyncManager;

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
    @Test
    public void start() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.bridefen.firebaseinitprovider");
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        String url = System.getProperty("url");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (url != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("Loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
    }
}
