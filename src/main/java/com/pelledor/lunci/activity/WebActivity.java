/*
 * Shows either a remote page or an HTML string in a WebView, under a title bar that tracks the
 * page title and load progress. launch stores one of the url or body extras, initFields reads both
 * back, and initViews sets up the WebView settings and clients before loading. When a body is
 * present it is loaded instead of the url. Link clicks, downloads and location requests each go
 * through a handler set here. onBackPressed walks the WebView history before leaving, and
 * onDestroy tears the WebView down after the activity.
 */
package com.pelledor.lunci.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelledor.lunci.R;
import com.pelledor.lunci.util.ApplicationUtil;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.view.customView.MyTitleBar;

public class WebActivity extends BaseActivity {

    private String mUrl;
    private String mBody;
    private String mTitle;

    private WebView vWebView;
    private MyTitleBar vTitleBar;
    private ProgressBar vProgressBar;

    /**
     * isUrl picks the extra key: true stores content under url, false under body.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, which Android
     * otherwise rejects.
     */
    public static void launch(Context context, String content, boolean isUrl) {
        Intent intent = new Intent(context, WebActivity.class);
        if (isUrl) {
            intent.putExtra("url", content);
        } else {
            intent.putExtra("body", content);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mBody = intent.getStringExtra("body");

        // Placeholder title from resources, replaced once the page reports its own title.
        mTitle = getString(R.string.loading_url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        vTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        vProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        vWebView = (WebView) findViewById(R.id.web_view);

        // The right button starts hidden; onProgressChanged shows it only when forward history
        // exists, and a click then moves forward.
        vTitleBar.getRightButton().setVisibility(View.GONE);
        vTitleBar.setTitle(mTitle);
        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vTitleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vWebView.canGoForward()) {
                    vWebView.goForward();
                }
            }
        });

        WebSettings settings = vWebView.getSettings();
        // Geolocation is enabled here, but each request still goes to the user through
        // onGeolocationPermissionsShowPrompt.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled;
                LogUtil.d("Open url: %s", url);
                // The prefix test ignores case and also matches https; those URLs load inside this
                // WebView and return true. Any other scheme, such as a tel: link, goes to the
                // system as ACTION_VIEW, and the result of ApplicationUtil.startActivity is
                // returned, so false leaves the URL to the WebView.
                if (url.toLowerCase().startsWith("http")) {
                    handled = true;
                    view.loadUrl(url);
                } else {
                    handled = ApplicationUtil.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    LogUtil.e("Unsupported url: %s\nJumping to system default browser", url);
                }
                return handled;
            }
        });

        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides and the title and forward button are refreshed; any lower
                // value shows the bar with that percentage, so 40 sets progress 40.
                if (newProgress == 100) {
                    vProgressBar.setVisibility(View.GONE);
                    mTitle = view.getTitle();
                    vTitleBar.setTitle(mTitle);
                    vTitleBar.getRightButton().setVisibility(vWebView.canGoForward() ? View.VISIBLE : View.GONE);
                } else {
                    vProgressBar.setVisibility(View.VISIBLE);
                    vProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Modal prompt naming the requesting origin. The third invoke argument is false,
                // so the choice is not retained and the same origin is asked again on a later
                // request.
                new AlertDialog.Builder(WebActivity.this)
                        .setMessage(origin + " wants to use your location")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Keeps mTitle in step with the page, so the bar updates before loading finishes.
                mTitle = title;
                vTitleBar.setTitle(mTitle);
            }
        });

        vWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to the system as a view intent on the URL; the user agent,
                // disposition, MIME type and length are ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        // Without a body, the url extra is loaded.
        if (mBody == null) {
            vWebView.loadUrl(mUrl);
        } else {
            // Taken as it is, in UTF-8, so a percent sign or hash mark in the HTML stays text.
            vWebView.loadDataWithBaseURL(null, mBody, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) vWebView.getParent()).removeView(vWebView);
        vWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the activity only when no
        // earlier page remains.
        if (vWebView.canGoBack()) {
            vWebView.goBack();
            vTitleBar.setTitle(vWebView.getTitle());
        } else {
            super.onBackPressed();
        }
    }
}
