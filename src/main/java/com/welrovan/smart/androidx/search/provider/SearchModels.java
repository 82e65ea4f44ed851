package com.welrovan.smart.androidx.search.provider;

import android.net.Uri;

/**
 * The kinds of items that search sections show, beside the apps.
 */
public class SearchModels {

    /** The place of the sponsored banner. */
    public static class AdModel {
    }

    /** A contact whose name matches the query, and its contact URI. */
    public static class ContactModel {
        public final String name;
        public final Uri uri;

        public ContactModel(String name, Uri uri) {
            this.name = name;
            this.uri = uri;
        }
    }
}
