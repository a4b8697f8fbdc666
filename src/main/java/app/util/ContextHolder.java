/*
 * Keeps the application Context in a static field, which must be assigned before code such as
 * CommonUtil.getFrameDiskCache reads it.
 */
package app.util;

import android.content.Context;

import androidx.collection.SparseArrayCompat;

import java.util.HashMap;

/**
 * 持有应用Context
 */
public final class ContextHolder {

    public static Context appContext;

    static {
        new SparseArrayCompat<>(10);
        new HashMap<>();
    }
}
