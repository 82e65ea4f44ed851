/*
 * Click callbacks NewsLayout fires for its game button, search bar and settings button.
 */
package com.welrovan.smart.android.news;

public interface IOnNewsLayoutListener {

    void onSwithToGameClicked();

    void onSearchClicked();

    void onSearchSetting();
}
