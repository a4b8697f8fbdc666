package com.jalbeno.adapter.utils;

/**
 * Position helpers for the looping banner adapter.
 */
public class BannerUtils {

    /**
     * Maps an adapter slot of the looping banner to the index of its data item.
     */
    public static int getRealPosition(int position, int realCount) {
        // A realCount of 0 (no data) gives 0. Otherwise the slot wraps, e.g. slot 7 with 3 items
        // gives item 1.
        return realCount == 0 ? 0 : position % realCount;
    }
}
