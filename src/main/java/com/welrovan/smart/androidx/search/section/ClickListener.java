package com.welrovan.smart.androidx.search.section;

/**
 * Told when a section changed what it shows, so that the list is drawn again.
 */
public interface ClickListener {

    void onFooterViewClicked(boolean changed);
}
