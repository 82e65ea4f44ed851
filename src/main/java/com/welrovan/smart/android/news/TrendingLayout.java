/*
 * Shows the trending topics as a vertical list of numbered text rows, each opening a keyword
 * search when tapped. create must be called with the activity first, because update does nothing
 * until then. update builds the request address from the stored setting plus a country parameter,
 * fetches it on the network thread, parses the body as a JSON array and hands it to show on the
 * main thread. show replaces only the rows it added before.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.news.trends.TrendsApiFactoryKt;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The feed's header: the trending topics of the user's country, each opening a search for it in
 * the in-app browser. The topics come as a JSON array of strings from the trends address, the
 * setting "trends_url" in the "UserRemoteConfig" preferences.
 */
public class TrendingLayout extends LinearLayout {

    public static final String KEY_TRENDS_URL = "trends_url";
    public static final String DEFAULT_TRENDS_URL = "https://trends.example/trends";

    /**
     * Only the topic rows added by show, so other children of this layout survive a refresh.
     */
    private final List<View> topicViews = new ArrayList<>();
    private Activity activity;

    public TrendingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void create(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reloads the topics in the background; on failure the shown ones stay.
     */
    public void update() {
        // A no-op until create has set the activity, which supplies the context and the target for
        // tapped topics.
        if (activity == null) return;
        Context app = activity.getApplicationContext();
        String country = TrendsApiFactoryKt.getCountryCode(app);
        // A null country code (before the country has been found and stored) becomes an empty
        // value, giving "?country=" rather than the text "null"; Uri.encode escapes the code.
        String url = app.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).getString(KEY_TRENDS_URL, DEFAULT_TRENDS_URL)
                + "?country=" + Uri.encode(country == null ? "" : country);
        AppExecutors.INSTANCE.executeOnNetworkThread(() -> {
            // The response is closed by try-with-resources. A network error, a body that is not a
            // JSON array, or any other exception is swallowed, so the rows already shown stay.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) return;
                JSONArray topics = new JSONArray(response.body().string());
                // Views are only changed on the main thread; parsing stays on the network thread.
                AppExecutors.INSTANCE.executeOnMainThread(() -> show(topics));
            } catch (Exception ignored) {
            }
        });
    }

    private void show(JSONArray topics) {
        for (View view : topicViews) removeView(view);
        topicViews.clear();
        // 8dp in pixels, e.g. 16 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < topics.length(); i++) {
            final String topic = topics.optString(i);
            TextView view = new TextView(getContext());
            // Numbering starts at 1: index 0 with topic "news" shows "1. news".
            view.setText((i + 1) + ". " + topic);
            view.setPadding(padding, padding, padding, padding);
            // Each row captures its own final topic string.
            view.setOnClickListener(v -> FullNewsActivity.openKeyword(activity, topic));
            addView(view);
            topicViews.add(view);
        }
    }
}
