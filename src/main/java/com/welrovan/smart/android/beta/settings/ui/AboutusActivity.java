/*
 * Shows the about screen and handles its taps: the market page, a licence page in WebActivity, a
 * contact email, and privacy and terms pages opened through FullNewsActivity.openLink. None of the
 * handlers keeps any state.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.android.news.FullNewsActivity;

public class AboutusActivity extends LocalizationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is set before super.onCreate and setContentView, so the layout is inflated with
        // it already applied.
        updateThemeMode(ThemeUtils.isDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    public void onFeedback(View view) {
        ThemeUtils.openMarketPackage(AboutusActivity.this, "com.welrovan.smart.android.beta");
    }

    public void onLicence(View view) {
        startActivity(new Intent(this, WebActivity.class)
                .putExtra("action_", 2));
    }

    private void sendEmail(String subject) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@launcher.example"});
            // Concatenating with "" turns a null subject into the text "null".
            intent.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
            // Any exception is swallowed, so a failed send leaves the screen unchanged.
            startActivity(Intent.createChooser(intent, "Email via..."));
        } catch (Exception e) {
        }
    }

    public void onContactus(View view) {
        sendEmail(getString(com.welrovan.smart.android.beta.snakegame.R.string.subject_contact));
    }

    public void onPrivacy(View view) {
        FullNewsActivity.openLink(AboutusActivity.this,
                getString(com.welrovan.smart.android.beta.snakegame.R.string.privacy_policy),
                "https://launcher.example/privacy-policy/");
    }

    public void onTerms(View view) {
        FullNewsActivity.openLink(AboutusActivity.this,
                getString(com.welrovan.smart.android.beta.snakegame.R.string.about_terms_of_sevices),
                "https://launcher.example/terms-of-service/");
    }
}
