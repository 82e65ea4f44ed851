/*
 * Carries the layout resource ids that a section inflates for its header and for its items. They
 * are set through Builder and fixed once built.
 */
package com.welrovan.smart.androidx.search.section;

/**
 * The layouts of a section's header and items.
 */
public class SectionParameters {

    public final int itemResourceId;
    public final int headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * An id the builder is never given stays at Java's default of 0.
         */
        private int itemResourceId;
        private int headerResourceId;

        /**
         * Each setter returns the same builder so calls chain, as ContactsSection does.
         */
        public Builder itemResourceId(int resId) {
            itemResourceId = resId;
            return this;
        }

        public Builder headerResourceId(int resId) {
            headerResourceId = resId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
