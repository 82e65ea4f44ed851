package com.welrovan.smart.androidx.search.provider;

/**
 * The kinds of items that search sections show, beside the apps.
 */
public class SearchModels {

    /** The place of the sponsored banner. */
    public static class AdModel {
    }
}
