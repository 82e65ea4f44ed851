package com.welrovan.smart.android.beta.settings;

import android.content.Context;

/**
 * The search screen's settings, in the "search_settings" store through AppSettingsBase.
 */
public class SearchSettings extends AppSettingsBase {

    private static SearchSettings _instance;

    /**
     * Created on first use from the context AppSettings was initialised with.
     */
    public static SearchSettings get() {
        if (_instance == null) {
            _instance = new SearchSettings(AppSettings.get().getContext());
        }
        return _instance;
    }

    private SearchSettings(Context context) {
        super(context, "search_settings");
    }
}
