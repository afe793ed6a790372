/*
 * Hosts the site in a full-screen WebView and connects it to push messaging, cookies, downloads,
 * file uploads and a JavaScript bridge. On creation it subscribes to the "geral" topic and then
 * picks the start URL. A URL from the launching intent is kept only if it begins with the base URL
 * resource. Otherwise the base URL is used, with the device token appended when one exists. Page
 * loading, chrome, downloads and pull-to-refresh are handed to helper classes that receive this
 * activity, while onActivityResult returns picked files through filePathCallback.
 */
package app.bridefen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import app.webview.DownloadListener;
import app.webview.MainChromeClient;
import app.webview.MainWebViewClient;
import app.webview.RefreshListener;

public class MainActivity extends AppCompatActivity {

    public WebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar;
    /**
     * Pending upload callback from the WebView; onActivityResult answers it for request code 100
     * and clears it so it is answered only once.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public static final int NO_REQUEST = 0;
    /**
     * True for two seconds after a back press with no history left; a second press in that window
     * closes the activity.
     */
    public boolean exit_click = false;
    public boolean flag = false;


    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            if (exit_click) {
                super.onBackPressed();
                return;
            } else {
                exit_click=true;
                Toast.makeText(MainActivity.this, "Clique Novamente Para Sair.", Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after every back press that does not exit, including history steps, so an armed
        // exit always disarms 2000 ms after the latest press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                exit_click=false;
            }
        }, 2000);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // A failed subscription only shows a toast; nothing here retries it.
        FirebaseMessaging.getInstance().subscribeToTopic("geral").addOnCompleteListener(
            new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> st) {
        
                    if (!st.isSuccessful()) { 
                        Toast.makeText(MainActivity.this, "Inserção de Tópico Falhou...", Toast.LENGTH_SHORT).show();
                    }
        
                }
            });
        

        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webview);

        // Exposes JsInterface to page scripts as window.Android, so a page can call
        // Android.executeJs(kind, msg, time).
        webView.addJavascriptInterface(new JsInterface(this), "Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        CookieManager Cookiemanager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Cookiemanager.setAcceptThirdPartyCookies(webView, true);
        } else {
            Cookiemanager.setAcceptCookie(true);
        }

        CookieSyncManager.getInstance().startSync();
        // Can be null before a token is issued, and the start URL then carries no token.
        String Token0 = FirebaseInstanceId.getInstance().getToken();
        String url0 = getIntent().getDataString();
        // For example, a notification URL under the base URL opens as is, while a null data string
        // or a foreign URL becomes base + "index.php?TOKEN_ANDROID=" + token.
        if (url0 == null || !url0.startsWith(getString(R.string.url0))) {
            url0 = getString(R.string.url0);
            if (Token0 != null) {
                url0 = url0 + "index.php?TOKEN_ANDROID=" + Token0 ;
            }
        }


        webView.setWebViewClient(new MainWebViewClient(MainActivity.this));
        webView.setWebChromeClient(new MainChromeClient(this));

        // From Android M on, storage write access must be granted at runtime; a manifest entry
        // alone is not enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                Log.d("permission", "permission denied to WRITE_EXTERNAL_STORAGE - requesting it");
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, 1);
            }
        }

        webView.setDownloadListener(new DownloadListener(MainActivity.this));

        // Where a setting is applied twice below, the later call decides: scrollbars end as
        // outside overlay, and zoom controls end enabled while setSupportZoom(false) turns zoom
        // itself off.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ws.setBuiltInZoomControls(false);
        ws.setLoadsImagesAutomatically(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setNeedInitialFocus(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        ws.setBuiltInZoomControls(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setSupportZoom(false);

        // Only checks that some network is active, not that the site is reachable.
        if (!isOnline()) {
            webView.loadData("<html><body style='text-align:center;'><br><br><br><br><br><h1>Ops. Sem Internet!</h1><h3>Verifique sua conexão e tente novamente.</h3></body></html>", "text/html", null);
        } else {
            // This placeholder stays visible until loadUrl's page replaces it.
            webView.loadData("<html><body style='text-align:center;'><h1>Loading ...</h1></body></html>", "text/html", null);
            webView.loadUrl(url0);
        }

        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(MainActivity.this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // FileChooserParams.parseResult exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100)
            {
                if (null == filePathCallback){
                    return;
                }
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallback = null;
            }
        }

    }

    public class JsInterface {
        public Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void executeJs(int kind, String msg, int time) {
            
            if(kind == 1)

            {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
            
            else if(kind == 2)
                
            {
                // Uses the enclosing activity's service lookup, not the stored context.
                Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibe.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
                } else
                    {
                    vibe.vibrate(time);
                }
            }
            
            else if(kind == 3)
                
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setEnabled(false);
                    }
                });
            }
            
            else if(kind == 4)
                
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setEnabled(true);
                    }
                });
            }
            
        }
    }


    /**
     * Counts any active network as online without checking that it is connected; loading then
     * depends on this result.
     */
    public final boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }



}
