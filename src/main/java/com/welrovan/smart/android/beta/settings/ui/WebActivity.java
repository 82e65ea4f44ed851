/*
 * Shows a bundled licence HTML file from the app's assets in a WebView, with a licence title and
 * an up arrow that acts as Back.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;

public class WebActivity extends LocalizationFragmentActivity {


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow. It acts like Back and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(com.welrovan.smart.android.beta.widget.R.layout.activity_web);

        // The up arrow and the title below are set on every creation, the action bar being new.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebView webview = findViewById(com.welrovan.smart.android.beta.widget.R.id.webview);

        webview.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webview.setWebViewClient(new WebViewClient());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(com.welrovan.smart.android.beta.snakegame.R.string.about_licence);
        }
        webview.loadUrl("file:///android_asset/liecense.html");

    }

}
