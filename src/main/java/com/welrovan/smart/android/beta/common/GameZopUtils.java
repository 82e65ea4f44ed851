package com.welrovan.smart.android.beta.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import org.json.JSONObject;

import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.news.trends.TrendsApiFactoryKt;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The game partner's offer for the user's country: the game page, its banner and its icon, as
 * JSON {"url", "banner", "icon"} from the game-info address. That address is the setting
 * "game_info_url" in the "UserRemoteConfig" preferences.
 */
public class GameZopUtils {

    public static final String KEY_GAME_INFO_URL = "game_info_url";
    public static final String DEFAULT_GAME_INFO_URL = "https://games.example/gamezop/info";

    private static volatile JSONObject info;

    /**
     * The game page, or "" until the game info has loaded.
     */
    public static String getAppGameUrl() {
        JSONObject current = info;
        return current == null ? "" : current.optString("url");
    }

    /**
     * Loads the game info for the country in the background.
     */
    public static void loadJSON(Context context, String country) {
        final Context app = context.getApplicationContext();
        AppExecutors.INSTANCE.executeOnNetworkThread(() -> fetchInfo(app, country));
    }

    private static JSONObject fetchInfo(Context context, String country) {
        String url = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
                .getString(KEY_GAME_INFO_URL, DEFAULT_GAME_INFO_URL);
        try {
            byte[] data = download(url + "?country=" + Uri.encode(country == null ? "" : country));
            info = new JSONObject(new String(data, "UTF-8"));
        } catch (Exception ignored) {
        }
        return info;
    }

    /**
     * Off the UI thread, loading the game info first if needed (for the user's country): shows
     * the game banner and tags the view with the game page.
     */
    public static void loadBanner(ImageView view) {
        loadImage(view, "banner");
    }

    public static void loadIcon(ImageView view) {
        loadImage(view, "icon");
    }

    private static void loadImage(ImageView view, String key) {
        JSONObject current = info != null ? info : fetchInfo(view.getContext(), TrendsApiFactoryKt.getCountryCode(view.getContext()));
        if (current == null) return;
        try {
            byte[] data = download(current.getString(key));
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            String game = current.optString("url");
            view.post(() -> {
                view.setImageBitmap(bitmap);
                view.setTag(game);
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The weather key comes from the key server as it is to be sent; nothing is decoded here.
     */
    public static String parseApiKey(Context context, String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    private static byte[] download(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            return response.body().bytes();
        }
    }
}
