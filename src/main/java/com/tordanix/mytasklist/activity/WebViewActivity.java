/*
 * Shows a web page inside the app under a toolbar whose title comes from the launching bundle.
 * initData reads the url and title, initViews sets up the status bar spacer, toolbar and WebView,
 * and bindListeners loads the url and keeps later link clicks in the same WebView. The toolbar's
 * up arrow acts as back.
 */
package com.tordanix.mytasklist.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tordanix.mytasklist.R;
import com.tordanix.mytasklist.base.BaseActivity;

import unnamed.DisplayUtil;

public class WebViewActivity extends BaseActivity {

    public View statusBarView;

    public Toolbar toolbar;

    public WebView webView;

    public String url;
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initData() {
        // Without a bundle, both url and title stay null.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
        }
    }

    /**
     * Only defers to BaseActivity, which drives the setup sequence.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindListeners() {
        // webView is already found here because BaseActivity calls initViews before bindListeners.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {//设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
                view.loadUrl(webUrl);
                // Returning true tells the WebView that the loadUrl call above has handled the
                // navigation.
                return true;
            }
        });
    }

    @Override
    public void initViews() {
        statusBarView = findViewById(R.id.webview_status_bar);
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // The layout extends under the status bar, so this spacer takes the status bar height to
        // keep the toolbar visible below it.
        params.height = DisplayUtil.getStatusBarHeight(context);
        statusBarView.setLayoutParams(params);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        toolbar = findViewById(R.id.webview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = findViewById(R.id.webview_toolbar_title);
        toolbarTitle.setText(title);

        webView = findViewById(R.id.webView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
