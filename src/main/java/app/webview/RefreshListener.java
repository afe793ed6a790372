/*
 * Reloads the activity's WebView on a pull-to-refresh; MainWebViewClient stops the spinner when
 * the page finishes.
 */
package app.webview;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridefen.MainActivity;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;

    public RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
    }
}
