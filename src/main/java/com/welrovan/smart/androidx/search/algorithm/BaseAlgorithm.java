package com.welrovan.smart.androidx.search.algorithm;

import java.util.List;

/**
 * How a search section finds its items for a query.
 */
public abstract class BaseAlgorithm<T> {

    protected final List<T> items;

    protected BaseAlgorithm(List<T> items) {
        this.items = items;
    }

    /** The items matching query, best first; at most max of them unless max is negative. */
    public abstract List<T> search(String query, int max);
}
