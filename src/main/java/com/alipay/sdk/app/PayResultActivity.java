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
 * Not an Activity: a plain holder whose nested classes are called as {@code PayResultActivity.b_2.X(..)}
 * and {@code PayResultActivity.Utils.X(..)}. The resource and preference helpers read
 * {@link ContextHolder#appContext}.
 */
public final class PayResultActivity {

    private PayResultActivity() {
    }

    public static final class b_2 {

        /** SharedPreferences file for the helpers that name no file. */
        private static final String SP_DEFAULT = "app_preferences";

        private b_2() {
        }

        // ---------------- 资源 ----------------

        public static String r0(int stringRes) {
            return ContextHolder.appContext.getString(stringRes);
        }

        public static String s0(int stringRes, Object... args) {
            return ContextHolder.appContext.getString(stringRes, args);
        }

        public static int d0(int colorRes) {
            return ContextCompat.getColor(ContextHolder.appContext, colorRes);
        }

        public static Drawable m0(int drawableRes) {
            return ContextCompat.getDrawable(ContextHolder.appContext, drawableRes);
        }

        public static int l0(int dimenRes) {
            return ContextHolder.appContext.getResources().getDimensionPixelSize(dimenRes);
        }

        public static float k0(int dimenRes) {
            return ContextHolder.appContext.getResources().getDimension(dimenRes);
        }

        /** dp转px; before the app context is set (static initialisers) the system density is used. */
        public static int S(float dp) {
            if (ContextHolder.appContext != null) {
                return CommonUtil.dpToPx(ContextHolder.appContext, dp);
            }
            return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5);
        }

        /** sp转px */
        public static float N0(float sp) {
            Resources resources = ContextHolder.appContext != null
                    ? ContextHolder.appContext.getResources() : Resources.getSystem();
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
        }

        /** 取一半 */
        public static float Q(int value) {
            return value / 2f;
        }

        public static boolean J0(Context context, int attr, boolean defaultValue) {
            return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
        }

        public static int e0(Context context, int attr, int defaultColor) {
            return MaterialColors.getColor(context, attr, defaultColor);
        }

        public static int z0(int backgroundColor, int overlayColor, float overlayAlpha) {
            return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
        }

        // ---------------- 集合 (null安全) ----------------

        public static int p0(Collection<?> collection) {
            return collection == null ? 0 : collection.size();
        }

        /** index越界或list为null时返回null */
        public static <T> T o0(List<? extends T> list, int index) {
            if (list == null || index < 0 || index >= list.size()) {
                return null;
            }
            return list.get(index);
        }

        public static boolean w0(Collection<?> collection) {
            return collection == null || collection.isEmpty();
        }

        public static boolean y0(Collection<?> collection) {
            return !w0(collection);
        }

        public static void F(Collection<?> collection) {
            if (collection != null) {
                collection.clear();
            }
        }

        public static <T> void x(List<? super T> list, T item) {
            if (list != null) {
                list.add(item);
            }
        }

        // ---------------- SharedPreferences ----------------

        private static SharedPreferences preferences(String name) {
            return ContextHolder.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public static boolean c0(String key) {
            return preferences(SP_DEFAULT).getBoolean(key, false);
        }

        public static void F0(String key, boolean value) {
            preferences(SP_DEFAULT).edit().putBoolean(key, value).apply();
        }

        public static String t0(String key) {
            return preferences(SP_DEFAULT).getString(key, "");
        }

        public static void G0(String key, String value) {
            preferences(SP_DEFAULT).edit().putString(key, value).apply();
        }

        public static void H0(String key) {
            preferences(SP_DEFAULT).edit().remove(key).apply();
        }

        /** 从指定的SharedPreferences文件读取字符串, 默认"" */
        public static String u0(String spName, String key) {
            return preferences(spName).getString(key, "");
        }

        // ---------------- JSON, 反射 ----------------

        public static String J(Object object) {
            return JSON.toJSONString(object);
        }

        /** json字符串转化成cls的实例 */
        public static <T> T I(String json, Class<T> cls) {
            return JSON.parseObject(json, cls);
        }

        /** 解析整数, 为null或格式错误时返回defaultValue */
        public static int C0(String value, int defaultValue) {
            if (value == null) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /** 类型不符时返回null */
        public static <T> T C(Object object, Class<T> cls) {
            return cls != null && cls.isInstance(object) ? cls.cast(object) : null;
        }

        /** 反射调用无参构造, 失败返回null */
        public static Object B0(Class<?> cls) {
            if (cls == null) {
                return null;
            }
            try {
                return cls.getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                return null;
            }
        }

        // ---------------- IO ----------------

        public static void H(Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing quietly
            }
        }

        public static void G(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }

        // ---------------- 摘要与缓存加解密 ----------------

        /** 字符串的MD5 (32位小写十六进制) */
        public static String N(String text) {
            if (text == null) {
                return null;
            }
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
                }
                return builder.toString();
            } catch (Exception e) {
                return null;
            }
        }

        /** 缓存文本加密: UTF-8字节与key循环异或后Base64编码. {@link #M} 还原 */
        public static String Z(String text, byte[] key) {
            if (text == null) {
                return null;
            }
            return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
        }

        /** 缓存文本解密, {@link #Z} 的逆过程 */
        public static String M(String text, byte[] key) {
            if (text == null) {
                return null;
            }
            return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        }

        private static byte[] xor(byte[] data, byte[] key) {
            if (key == null || key.length == 0) {
                return data;
            }
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                out[i] = (byte) (data[i] ^ key[i % key.length]);
            }
            return out;
        }
    }

    /** b_2中部分方法的可读名 */
    public static final class Utils {

        private Utils() {
        }

        public static String getString(int stringRes) {
            return b_2.r0(stringRes);
        }

        public static int getColor(int colorRes) {
            return b_2.d0(colorRes);
        }

        public static boolean isNotEmpty(Collection<?> collection) {
            return b_2.y0(collection);
        }

        public static <T> T getItem(List<? extends T> list, int index) {
            return b_2.o0(list, index);
        }

        public static boolean getBoolean(String key) {
            return b_2.c0(key);
        }
    }
}
