/*
 * Static helpers used across the app, held in the nested Utils class: resource and Material
 * attribute lookups, collection operations that accept null, SharedPreferences access, fastjson
 * conversion, integer parsing and reflection, quiet closing, MD5 hex and a reversible
 * XOR-plus-Base64 transform for cached text. The resource and preference helpers read
 * ContextHolder.appContext and so need it set before they are called; dpToPx and spToPx fall back
 * to the system resources when it is null. The only field is the constant name of the default
 * preferences file.
 */
package com.alipay.sdk.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.List;

import app.util.CommonUtil;
import app.util.ContextHolder;

/**
 * 应用自身的通用工具方法 (资源, 集合, SharedPreferences, JSON, IO, 缓存加解密).
 * Not an Activity: a plain holder whose nested class is called as {@code PayResultActivity.Utils.X(..)}.
 * The resource and preference helpers read
 * {@link ContextHolder#appContext}.
 */
public final class PayResultActivity {

    /**
     * Private, so no instance can be made from outside.
     */
    private PayResultActivity() {
    }

    public static final class Utils {

        /** SharedPreferences file for the helpers that name no file. */
        private static final String SP_DEFAULT = "app_preferences";

        private Utils() {
        }

        // ---------------- 资源 ----------------

        public static String getString(int stringRes) {
            // Throws a NullPointerException when ContextHolder.appContext is still null, as do the
            // other resource and preference helpers that read it without a check.
            return ContextHolder.appContext.getString(stringRes);
        }

        public static String getString(int stringRes, Object... args) {
            // args fill the format placeholders of the string resource.
            return ContextHolder.appContext.getString(stringRes, args);
        }

        public static int getColor(int colorRes) {
            return ContextCompat.getColor(ContextHolder.appContext, colorRes);
        }

        public static Drawable getDrawable(int drawableRes) {
            return ContextCompat.getDrawable(ContextHolder.appContext, drawableRes);
        }

        public static int getDimensionPixelSize(int dimenRes) {
            // Rounded to whole pixels, and at least one pixel for a non-zero size; getDimension
            // below keeps the fraction.
            return ContextHolder.appContext.getResources().getDimensionPixelSize(dimenRes);
        }

        public static float getDimension(int dimenRes) {
            return ContextHolder.appContext.getResources().getDimension(dimenRes);
        }

        /** dp转px; before the app context is set (static initialisers) the system density is used. */
        public static int dpToPx(float dp) {
            if (ContextHolder.appContext != null) {
                return CommonUtil.dpToPx(ContextHolder.appContext, dp);
            }
            // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is
            // 27.5, plus 0.5 gives 28.
            return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5);
        }

        /** sp转px */
        public static float spToPx(float sp) {
            Resources resources = ContextHolder.appContext != null
                    ? ContextHolder.appContext.getResources() : Resources.getSystem();
            // COMPLEX_UNIT_SP scales by scaledDensity, which includes the user's font scale: 14sp
            // at density 2 and font scale 1.0 gives 28px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
        }

        /** 取一半 */
        public static float half(int value) {
            // Dividing by a float keeps the fraction: half(5) is 2.5, where integer division would
            // give 2.
            return value / 2f;
        }

        public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
            return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
        }

        public static int getAttrColor(Context context, int attr, int defaultColor) {
            return MaterialColors.getColor(context, attr, defaultColor);
        }

        public static int layerColor(int backgroundColor, int overlayColor, float overlayAlpha) {
            // Returns backgroundColor with overlayColor composited over it at overlayAlpha.
            return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
        }

        // ---------------- 集合 (null安全) ----------------

        public static int size(Collection<?> collection) {
            // Null counts as size 0, so callers can compare without a null check.
            return collection == null ? 0 : collection.size();
        }

        /** index越界或list为null时返回null */
        public static <T> T getItem(List<? extends T> list, int index) {
            // Null list, negative index and index past the end all give null, the same as a null
            // element, so the caller can't tell them apart: a list of size 3 with index 3 gives
            // null.
            if (list == null || index < 0 || index >= list.size()) {
                return null;
            }
            return list.get(index);
        }

        public static boolean isEmpty(Collection<?> collection) {
            return collection == null || collection.isEmpty();
        }

        public static boolean isNotEmpty(Collection<?> collection) {
            return !isEmpty(collection);
        }

        public static void clear(Collection<?> collection) {
            if (collection != null) {
                collection.clear();
            }
        }

        public static <T> void add(List<? super T> list, T item) {
            if (list != null) {
                // A null list drops the item without error.
                list.add(item);
            }
        }

        // ---------------- SharedPreferences ----------------

        private static SharedPreferences preferences(String name) {
            // MODE_PRIVATE keeps the file to this app; Android hands back the same
            // SharedPreferences instance for the same name.
            return ContextHolder.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public static boolean getBoolean(String key) {
            return preferences(SP_DEFAULT).getBoolean(key, false);
        }

        public static void putBoolean(String key, boolean value) {
            // apply() writes to disk in the background and returns at once; a read right after
            // still sees the new value from memory.
            preferences(SP_DEFAULT).edit().putBoolean(key, value).apply();
        }

        public static String getPreference(String key) {
            return preferences(SP_DEFAULT).getString(key, "");
        }

        public static void putPreference(String key, String value) {
            preferences(SP_DEFAULT).edit().putString(key, value).apply();
        }

        public static void removePreference(String key) {
            preferences(SP_DEFAULT).edit().remove(key).apply();
        }

        /** 从指定的SharedPreferences文件读取字符串, 默认"" */
        public static String getPreference(String spName, String key) {
            return preferences(spName).getString(key, "");
        }

        // ---------------- JSON, 反射 ----------------

        public static String toJson(Object object) {
            return JSON.toJSONString(object);
        }

        /** json字符串转化成cls的实例 */
        public static <T> T fromJson(String json, Class<T> cls) {
            // A malformed string throws fastjson's exception; unlike parseInt, nothing here
            // catches it.
            return JSON.parseObject(json, cls);
        }

        /** 解析整数, 为null或格式错误时返回defaultValue */
        public static int parseInt(String value, int defaultValue) {
            if (value == null) {
                return defaultValue;
            }
            try {
                // trim lets " 42 " parse to 42; "4.2" and values outside the int range throw and
                // give defaultValue.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /** 类型不符时返回null */
        public static <T> T castOrNull(Object object, Class<T> cls) {
            // A null object gives null as well, since isInstance(null) is false.
            return cls != null && cls.isInstance(object) ? cls.cast(object) : null;
        }

        /** 反射调用无参构造, 失败返回null */
        public static Object newInstance(Class<?> cls) {
            if (cls == null) {
                return null;
            }
            try {
                // Only a declared no-argument constructor is used and it is not made accessible,
                // so a class without one, an abstract class, a private constructor or a
                // constructor that throws all end in null.
                return cls.getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                return null;
            }
        }

        // ---------------- IO ----------------

        public static void closeQuietly(Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing quietly
            }
        }

        public static void closeQuietly(Cursor cursor) {
            if (cursor != null) {
                // Unlike the Closeable form, an exception from close() is not caught here.
                cursor.close();
            }
        }

        // ---------------- 摘要与缓存加解密 ----------------

        /** 字符串的MD5 (32位小写十六进制) */
        public static String md5(String text) {
            if (text == null) {
                return null;
            }
            try {
                // The MD5 digest is 16 bytes, so the hex result is 32 characters.
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    // Each byte becomes two hex digits, high nibble first; masking with 0xF drops
                    // the sign bits of a negative byte and keeps leading zeros, so 0xA7 gives "a7"
                    // and 0x05 gives "05".
                    builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
                }
                return builder.toString();
            } catch (Exception e) {
                return null;
            }
        }

        /** 缓存文本加密: UTF-8字节与key循环异或后Base64编码. {@link #decryptCache} 还原 */
        public static String encryptCache(String text, byte[] key) {
            if (text == null) {
                return null;
            }
            // NO_WRAP gives one line with no newline characters.
            return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
        }

        /** 缓存文本解密, {@link #encryptCache} 的逆过程 */
        public static String decryptCache(String text, byte[] key) {
            if (text == null) {
                return null;
            }
            // Gives back the text only with the same key that encryptCache used; input that is not
            // valid Base64 makes Base64.decode throw IllegalArgumentException.
            return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        }

        private static byte[] xor(byte[] data, byte[] key) {
            if (key == null || key.length == 0) {
                // With a null or zero-length key the bytes pass through as they are, so the result
                // is plain Base64 of the text.
                return data;
            }
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                // The key repeats over the data: with a 3-byte key, data byte 4 uses key byte 1 (4
                // % 3). XOR undoes itself, so the same call serves both directions.
                out[i] = (byte) (data[i] ^ key[i % key.length]);
            }
            return out;
        }
    }
}
