/*
 * Routes outbound links to a Custom Tab, the system browser or this in-app WebView screen, and is
 * that screen itself. The static openers each choose an order: openGameZop checks the URL and a
 * stored consent flag before open; open and openTaboola try a Custom Tab first and fall back to
 * openFullWebView, which itself falls back to an ACTION_VIEW intent; openLink tries ACTION_VIEW
 * first. Every in-app launch passes its title and URL as extras, which onCreate reads to set the
 * action bar and load the page.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.welrovan.smart.android.beta.common.GameZopUtils;
import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.utils.CustomTabActivityHelper;
import com.welrovan.smart.android.beta.theme.utils.NetworkHelper;
import com.welrovan.smart.android.news.trends.TrendsApiFactoryKt;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class FullNewsActivity extends LocalizationFragmentActivity {

    /**
     * Extra keys shared by every launcher and by onCreate; an empty title extra lets the page's
     * own title replace it once loaded.
     */
    private static final String EXTRA_TITLE = "news_title";
    private static final String EXTRA_URL = "news_url";

    /**
     * Assigned in initView, so it stays null until onCreate has run.
     */
    private AdvancedWebView mView;
    private ProgressBar mProgress;

    /**
     * A URL not starting with "http" opens nothing: it triggers GameZopUtils.loadJSON with the
     * device's country code and shows a retry toast instead. Otherwise the stored eula_accepted
     * flag decides whether the consent dialog comes first.
     */
    public static void openGameZop(final Activity launcher, String url) {
        // The flag defaults to false, so the dialog appears on first use.
        SharedPreferences sharedPreferences = launcher.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE);
        if (!url.startsWith("http")) {
            GameZopUtils.loadJSON(launcher, TrendsApiFactoryKt.getCountryCode(launcher.getApplicationContext()));
            Toast.makeText(launcher, launcher.getString(com.welrovan.smart.android.beta.snakegame.R.string.empty_placeholder_retry, "Game Info"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!sharedPreferences.getBoolean("eula_accepted", false)) {

            View view = launcher.getLayoutInflater().inflate(com.welrovan.smart.android.beta.theme.R.layout.dialog_notice, null);

            final CheckBox box = view.findViewById(com.welrovan.smart.android.beta.theme.R.id.check);

            // Read-more opens the bundled eula.html in this activity while the dialog stays open.
            view.findViewById(com.welrovan.smart.android.beta.theme.R.id.readmore).setOnClickListener(v -> openDisclaimer(launcher));
            final AlertDialog dialog = new AlertDialog.Builder(launcher).setView(view).setTitle(com.welrovan.smart.android.beta.snakegame.R.string.game_title).create();
            view.findViewById(com.welrovan.smart.android.beta.theme.R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
            // Agree stores the checkbox state and opens the URL; with the box unchecked the flag
            // stays false, so this URL still opens but the dialog returns next time.
            view.findViewById(com.welrovan.smart.android.beta.theme.R.id.btn_agree).setOnClickListener(v -> {
                dialog.dismiss();
                sharedPreferences.edit().putBoolean("eula_accepted", box.isChecked()).apply();
                open(launcher, url);
            });
            dialog.show();
        } else {
            open(launcher, url);
        }
    }

    private static void open(Activity launcher, String url) {
        // Custom Tab with URL-bar hiding, no title and a fixed toolbar colour; if canChromeTabOpen
        // refuses, the URL goes to the in-app WebView titled GameZop.
        CustomTabsIntent intent = (new CustomTabsIntent.Builder()).enableUrlBarHiding().setShowTitle(false).setToolbarColor(0xff303f9f).build();
        final boolean canOpenTab = CustomTabActivityHelper.canChromeTabOpen(launcher, intent, url);
        if (canOpenTab) {
            Uri uri = Uri.parse(url);
            // Pins the intent to the package CustomTabsHelper picks, so launchUrl targets that
            // browser rather than any default handler.
            intent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(launcher));
            intent.launchUrl(launcher, uri);
        } else {
            openGameZopLocal(launcher, url);
        }
    }

    /**
     * Same path as open but with default tab styling; the fallback passes an empty title, so the
     * WebView screen later shows the page's own title.
     */
    public static void openTaboola(Activity ac, String url) {
        CustomTabsIntent intent = (new CustomTabsIntent.Builder()).build();
        final boolean canOpenTab = CustomTabActivityHelper.canChromeTabOpen(ac, intent, url);
        if (canOpenTab) {
            Uri uri = Uri.parse(url);
            intent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(ac));
            intent.launchUrl(ac, uri);
        } else {
            openFullWebView(ac, "", url);
        }
    }

    private static void openFullWebView(Activity ac, String title, String url) {
        try {
            // Throws if no WebView implementation is available
            new WebView(ac);
            Intent intent = new Intent(ac, FullNewsActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_URL, url);
            ac.startActivity(intent);
        } catch (Exception ignored) {
            // Reached when building the WebView probe throws; this startActivity is outside the
            // try, so if no app can view the URL the exception reaches the caller.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            ac.startActivity(viewIntent);
        }
    }

    /**
     * Reverse order from openTaboola: the system browser comes first, and only if startActivity
     * throws, for example with no app for the URL, does it try a Custom Tab and then this
     * activity.
     */
    public static void openLink(Activity ac, String title, String url) {
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            ac.startActivity(viewIntent);
        } catch (Exception ignored) {
            CustomTabsIntent intent = (new CustomTabsIntent.Builder()).build();
            final boolean canOpenTab = CustomTabActivityHelper.canChromeTabOpen(ac, intent, url);
            if (canOpenTab) {
                Uri uri = Uri.parse(url);
                intent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(ac));
                intent.launchUrl(ac, uri);
            } else {
                Intent newsIntent = new Intent(ac, FullNewsActivity.class);
                newsIntent.putExtra(EXTRA_TITLE, title);
                newsIntent.putExtra(EXTRA_URL, url);
                ac.startActivity(newsIntent);
            }
        }
    }

    private static void openGameZopLocal(Activity ac, String url) {
        openFullWebView(ac, "GameZop", url);
    }

    /**
     * Any launch failure is swallowed, so the read-more link then does nothing.
     */
    private static void openDisclaimer(Activity ac) {
        try {
            Intent intent = new Intent(ac, FullNewsActivity.class);
            intent.putExtra(EXTRA_TITLE, ac.getString(com.welrovan.smart.android.beta.snakegame.R.string.read_title));
            intent.putExtra(EXTRA_URL, "file:///android_asset/eula.html");
            ac.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing offline. Otherwise the title is URL-encoded into the kw parameter ("red shoes"
     * becomes "red%20shoes"), the search URL opens in a Custom Tab, and this activity opens it
     * instead when openCustomTab returns true. launchBeacon follows either path; any exception
     * silently skips the rest.
     */
    public static void openKeyword(Activity ac, String title) {
        if (!GameView.isNetworkAvailable(ac.getApplicationContext())) return;
        try {
            String keyword = "https://yssads.ddc.com/yhs.php?c=YOUR_CHANNEL_ID&surl=https://launcher.example&kw=" + Uri.encode(title);
            boolean noCustomTab = CustomTabActivityHelper.openCustomTab(ac,
                    (new CustomTabsIntent.Builder()).build(),
                    Uri.parse(keyword));
            if (noCustomTab) {
                Intent intent = new Intent(ac, FullNewsActivity.class);
                intent.putExtra(EXTRA_TITLE, title);
                intent.putExtra(EXTRA_URL, keyword);
                ac.startActivity(intent);
            }
            NetworkHelper.INSTANCE.launchBeacon(ac.getApplicationContext());
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        updateThemeMode(false);
        super.onCreate(savedInstanceState);
        setContentView(com.welrovan.smart.android.beta.theme.R.layout.activity_full_news);
        mProgress = findViewById(com.welrovan.smart.android.beta.theme.R.id.progress_news);
        String mArticleTitle = getIntent().getStringExtra(EXTRA_TITLE);
        String mArticleUrl = getIntent().getStringExtra(EXTRA_URL);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mArticleTitle);
            // Action bar is hidden for URLs containing gamezop or qureka; a null URL keeps it.
            if (mArticleUrl != null && (mArticleUrl.contains("gamezop") || mArticleUrl.contains("qureka"))){
                getSupportActionBar().hide();
            }
        }
        initView(mArticleTitle);
        mView.loadUrl(mArticleUrl);
    }

    /**
     * The client moves the progress bar with load progress from 0 to 100 and, only when the
     * launcher passed an empty title, puts the page's title in the action bar.
     */
    private void initView(final String appTitle) {
        mView = findViewById(com.welrovan.smart.android.beta.theme.R.id.newswebview);
        mView.setHapticFeedbackEnabled(true);
        mView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (appTitle.isEmpty() && getSupportActionBar() != null && title != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (mView != null) mView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null) mView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mView != null) {
            mView.destroy();
        }
        // Deletes the app database named webviewCache.db on every destroy, after the WebView is
        // torn down.
        deleteDatabase("webviewCache.db");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Go back in the web history if there is any
        if (mView.canGoBack()) {
            mView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
