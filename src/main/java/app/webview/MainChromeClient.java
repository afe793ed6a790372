/*
 * Forwards page-load progress to the activity's progress bar and handles web file inputs by
 * launching the chooser intent. The WebView's callback is stored on the activity so the activity's
 * result handling can deliver the chosen files later.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.bridefen.MainActivity;

public class MainChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Double check that we don't have any existing callbacks
        if (activity.filePathCallback != null) {
            // Answering an earlier pending chooser with null cancels it, so only one callback is
            // ever held.
            activity.filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
        activity.filePathCallback = filePathCallback;

        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On older releases the intent stays null.
            intent = fileChooserParams.createIntent();
        }

        try {
            // The activity receives the selection under request code 100.
            activity.startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the intent, the stored callback is dropped and false is
            // returned, leaving the request to the WebView.
            activity.filePathCallback = null;
            return false;
        }

        return true;
    }
}
