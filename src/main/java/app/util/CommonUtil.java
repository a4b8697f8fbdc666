/*
 * Static helpers shared across the app. They cover: lookups of OAID and OUID strings, one through
 * helper classes and a content observer and one through a bound service; SLF4J-style formatting of
 * values and arrays; view and layout lookups; dp, step and color math; time formatting; file chunk
 * reading; a shared frame disk cache; and small null-tolerant wrappers. Most methods stand alone.
 * alignToStep relies on floorMod, getOuid needs the static initialized flag set first, and
 * getFrameDiskCache needs ContextHolder.appContext.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import com.alipay.sdk.app.PayResultActivity;

import org.slf4j.helpers.Util;

import wheat.lang.text.util.FormatLog;

import h.b.a.a.a.a$b;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具方法
 */
public class CommonUtil {

    /**
     * Must be set to true before getOuid is called, which otherwise throws a RuntimeException.
     */
    public static boolean initialized;
    public static boolean enableDebug;

    /**
     * 获取OAID
     * @return String
     */
    public static String getOaid(Context context) {
        // Throws NullPointerException when the helper factory returns null. When the static flag
        // checked next is false, null is returned without any lookup.
        h.b.b.b.a.c_2 mImpl = h.b.b.b.a.c_2.a(context);
        String oaid = null;
        if (mImpl == null) {
            throw new NullPointerException();
        }
        if (h.b.b.b.a.c_2.b) {
            oaid = h.b.b.b.a.c_2.h;
            if (oaid == null) {
                // With no cached value, mImpl.b is called and a content observer is registered on
                // the provider URI. Registration happens only while the static observer field is
                // still null, so it happens once. The cached field is then read again, and if it
                // is still null, null is returned.
                mImpl.b(0, null);

                // 注册监听
                if (h.b.b.b.a.c_2.c == null) {
                    Context implContext = h.b.b.b.a.c_2.a;
                    h.b.b.b.a.c_2.c = new h.b.b.b.a.d_2(h.b.b.b.a.c_2.i, 0, null);

                    Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                    implContext.getContentResolver().registerContentObserver(uri, true, h.b.b.b.a.c_2.c);
                }
                oaid = h.b.b.b.a.c_2.h;
            }
        }
        return oaid;
    }

    /**
     * 获取OUID，不能在主线程调用
     */
    public static String getOuid(Context context) {
        if (!initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        a$b mIns = a$b.b_2.a;
        Context applicationContext = context.getApplicationContext();
        String ouid;
        // The lookup runs under the instance's monitor, so concurrent callers queue behind one
        // bind attempt. The main-thread check throws IllegalStateException because the wait below
        // can block for up to 3 seconds.
        synchronized (mIns) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot run on MainThread");
            }
            if (mIns.a == null) {
                // 绑定服务并等待连接
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
                intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
                // When bindService succeeds, the thread waits up to 3000 ms on mIns.d. The field
                // is checked again afterwards, whether the wait ended by notify, by timeout or by
                // interruption. A false return from bindService skips the wait.
                if (applicationContext.bindService(intent, mIns.e, Context.BIND_AUTO_CREATE)) {
                    synchronized (mIns.d) {
                        try {
                            mIns.d.wait(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If the field is still null after the wait, or binding failed, the empty string
                // is returned.
                if (mIns.a == null) {
                    ouid = "";
                } else {
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        ouid = mIns.a(applicationContext, "OUID");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        ouid = "";
                    }
                }
            } else {
                // Once the field is set, later calls skip binding and query directly; a
                // RemoteException here also yields the empty string.
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    ouid = mIns.a(applicationContext, "OUID");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ouid = "";
                }
            }
        }
        return ouid;
    }

    /**
     * 将任意对象（包括数组）追加为字符串
     */
    public static void appendValue(final StringBuilder sbuf, final Object o, final Map<Object[], Object> seen) {
        // 处理null
        if (o == null) {
            // A null value, including a null element inside an Object array, prints as the text
            // null.
            sbuf.append("null");
            return;
        }
        if (!o.getClass().isArray()) {
            // 非数组对象
            try {
                // toString failures are caught so one bad object does not abort the whole message.
                // The error goes to SLF4J's Util.report and a placeholder is written in its place.
                sbuf.append(o.toString());
            } catch (final Throwable t) {
                Util.report(FormatLog.newBuilder("SLF4J: Failed toString() invocation on an object of type [")
                        .append(o.getClass().getName()).append("]").toString(), t);
                sbuf.append("[FAILED toString()]");
            }
        } else {
            //基本类型数组的处理
            if (o instanceof boolean[]) {
                // Each primitive array prints its elements inside brackets, separated by comma and
                // space. For example, int[]{1, 2, 3} gives [1, 2, 3] and an empty array gives [].
                // char elements print as the characters themselves.
                final boolean[] arr = (boolean[]) o;
                sbuf.append('[');
                for (int i = 0, len = arr.length; i < len; i++) {
                    sbuf.append(arr[i]);
                    if (i != len - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof byte[]) {
                final byte[] arr = (byte[]) o;
                sbuf.append('[');
                for (int i = 0, len = arr.length; i < len; i++) {
                    sbuf.append(arr[i]);
                    if (i != len - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof char[]) {
                final char[] arr = (char[]) o;
                sbuf.append('[');
                for (int i = 0, len = arr.length; i < len; i++) {
                    sbuf.append(arr[i]);
                    if (i != len - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof short[]) {
                final short[] arr = (short[]) o;
                sbuf.append('[');
                for (int i = 0, len = arr.length; i < len; i++) {
                    sbuf.append(arr[i]);
                    if (i != len - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof int[]) {
                final int[] arr = (int[]) o;
                sbuf.append('[');
                for (int i = 0, len = arr.length; i < len; i++) {
                    sbuf.append(arr[i]);
                    if (i != len - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof long[]) {
                final long[] arr = (long[]) o;
                sbuf.append('[');
                for (int i = 0, len = arr.length; i < len; i++) {
                    sbuf.append(arr[i]);
                    if (i != len - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof float[]) {
                final float[] arr = (float[]) o;
                sbuf.append('[');
                for (int i = 0, len = arr.length; i < len; i++) {
                    sbuf.append(arr[i]);
                    if (i != len - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof double[]) {
                final double[] arr = (double[]) o;
                sbuf.append('[');
                for (int i = 0, len = arr.length; i < len; i++) {
                    sbuf.append(arr[i]);
                    if (i != len - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else {
                // it was an array of Object
                // cheap identity check to avoid infinite recursion
                final Object[] arr = (Object[]) o;
                sbuf.append('[');
                // seen holds the arrays currently being printed. Java arrays use identity equals
                // and hashCode, so a HashMap detects the same instance. A self-containing array
                // prints [...] where it repeats: Object[] a = {1, a} gives [1, [...]]. seen must
                // be non-null whenever an Object array arrives.
                if (!seen.containsKey(arr)) {
                    seen.put(arr, null);
                    for (int i = 0, len = arr.length; i < len; i++) {
                        final Object entry = arr[i];
                        appendValue(sbuf, entry, seen);
                        if (i != len - 1) {
                            sbuf.append(", ");
                        }
                    }
                    // Removed once its elements are done, so the same array appearing twice side
                    // by side, as in {b, b}, prints in full both times; only true nesting counts
                    // as a cycle.
                    seen.remove(arr);
                } else {
                    sbuf.append("...");
                }
                sbuf.append(']');
            }
        }
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest integer. 10 dp at
        // density 2.625 is 26.25, plus 0.5 is 26.75, truncated to 26.
        return (int) ((dp * density) + 0.5);
    }

    /**
     * View查找工具
     */

    public static <T extends View> T findView(Activity activity, int id) {
        // Unchecked cast, so a mismatched T surfaces as a ClassCastException where the result is
        // assigned; a missing id yields null.
        return (T) activity.findViewById(id);
    }

    public static <T extends View> T findViewSafe(View parent, int id) {
        // A null parent returns null instead of throwing; otherwise findViewById searches the
        // parent and its descendants.
        return parent != null ? (T) parent.findViewById(id) : null;
    }

    /**
     * HTTP工具
     */
    public static HttpURLConnection openHttpConnection(final URL url) {
        HttpURLConnection httpConnection = null;
        try {
            // openConnection does not connect yet. When castOrNull yields null, a warning is
            // logged and null is returned.
            httpConnection = PayResultActivity.Utils.castOrNull(url.openConnection(), HttpURLConnection.class);
            if (httpConnection == null) {
                Logger.warn("HttpUtils", "getHttpsURLConnection httpURLConnection is null");
                return null;
            }
        } catch (Exception e) {
            // An exception from openConnection or the cast leaves httpConnection null, so after
            // logging the method returns null rather than throwing.
            Logger.error("HttpUtils", FormatLog.newBuilder("getHttpsURLConnection Exception e := ").append(e.toString()).toString());
        }
        return httpConnection;
    }

    /**
     * 逻辑计算工具
     */

    /**
     * 取index位置的元素，越界时根据最近的端点元素外推
     */
    public static PositionData getCircularItem(final List<PositionData> dataList, final int index) {
        // An index inside the list returns the stored element itself, so changes to it affect the
        // list.
        if (index >= 0 && index <= dataList.size() - 1) {
            return dataList.get(index);
        }

        // Outside the range, a new PositionData is extrapolated from the nearest end. An empty
        // list makes get(0) throw IndexOutOfBoundsException.
        PositionData result = new PositionData();
        int step;
        PositionData sourceItem;
        if (index < 0) {
            sourceItem = dataList.get(0);
            step = index;
        } else {
            sourceItem = dataList.get(dataList.size() - 1);
            // With 3 items and index 4, step is 4 - 2 = 2. A last item with mLeft 200, mRight 300
            // and width() 100 then gives mLeft 400 and mRight 500. For index -1, the first item
            // shifts by -1 width.
            step = index - (dataList.size() - 1);
        }
        // The left and right edges move by step times width(); the top and bottom edges are copied
        // unchanged.
        result.mLeft = sourceItem.mLeft + step * sourceItem.width();
        result.mTop = sourceItem.mTop;
        result.mRight = sourceItem.mRight + step * sourceItem.width();
        result.mBottom = sourceItem.mBottom;
        result.mContentLeft = sourceItem.mContentLeft + step * sourceItem.width();
        result.mContentTop = sourceItem.mContentTop;
        result.mContentRight = sourceItem.mContentRight + step * sourceItem.width();
        result.mContentBottom = sourceItem.mContentBottom;
        return result;
    }

    /**
     * 按步长计算从x出发不越过align的最后一个元素
     */
    public static final int alignToStep(final int x, final int align, final int step) {
        // For positive step, returns the largest value not above align that is congruent to x
        // modulo step, i.e. the last of x, x+step, ... before passing align. With x 1, align 10
        // and step 4: floorMod(2 - 1, 4) is 1, and 10 - 1 gives 9.
        if (step > 0) {
            if (x >= align) {
                return align;
            }
            // The difference of two remainders lies between -(step-1) and step-1, and the outer
            // floorMod brings it back into 0..step-1.
            return align - floorMod(floorMod(align, step) - floorMod(x, step), step);
        } else if (step < 0) {
            if (x <= align) {
                return align;
            }
            // Mirror case for negative step: the smallest value not below align that is congruent
            // to x modulo -step. With x 10, align 1 and step -4, floorMod(2 - 1, 4) is 1 and 1 + 1
            // gives 2, the last of 10, 6, 2.
            return align + floorMod(floorMod(x, -step) - floorMod(align, -step), -step);
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }

    /**
     * For positive y the result lies in 0..y-1 even when x is negative: -7 % 3 is -1, plus 3 gives
     * 2. A y of 0 throws ArithmeticException.
     */
    public static final int floorMod(final int x, final int y) {
        final int mod = x % y;
        if (mod < 0) {
            return mod + y;
        }
        return mod;
    }

    /**
     * Long version of floorMod with the same range; floorModLong(-7, 3) is 2.
     */
    public static final long floorModLong(final long x, final long y) {
        final long mod = x % y;
        if (mod < 0) {
            return mod + y;
        }
        return mod;
    }

    /**
     * Comparisons with NaN are false, so a NaN a is returned as is and a NaN b is ignored.
     * minFloat behaves the same way.
     */
    public static final float maxFloat(final float a, final float b) {
        if (a < b) {
            return b;
        }
        return a;
    }

    public static final float minFloat(final float a, final float b) {
        if (a > b) {
            return b;
        }
        return a;
    }

    /**
     * 颜色计算融合
     * @return 拿到融合百分比的融合色
     */
    public static int blendColor(final float ratio, final int from, final int to) {
        // The >> shift is arithmetic, so masking with 0xff keeps a set top bit from leaking into
        // the field. yr, yg, yb and ya end up holding the blended fields for bits 24-31, 16-23,
        // 8-15 and 0-7 in that order.
        int ra = (from >> 24) & 0xff;
        int rr = (from >> 16) & 0xff;
        int rg = (from >> 8) & 0xff;
        int rb = from & 0xff;
        int ta = (to >> 24) & 0xff;
        int tr = (to >> 16) & 0xff;
        int tg = (to >> 8) & 0xff;
        int tb = to & 0xff;

        // The cast truncates toward zero. Blending 0xFF000000 to 0xFFFFFFFF at ratio 0.5 keeps the
        // top byte at 255 and gives 0 + (int) 127.5 = 127 in each other field, i.e. 0xFF7F7F7F.
        // Ratio 0 returns from and ratio 1 returns to.
        int yr = ra + (int) ((ta - ra) * ratio);
        int yg = rr + (int) ((tr - rr) * ratio);
        int yb = rg + (int) ((tg - rg) * ratio);
        int ya = rb + (int) ((tb - rb) * ratio);

        return (yr << 24) | (yg << 16) | (yb << 8) | ya;
    }

    /**
     * null或空字符串返回true
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null安全的字符串比较
     */
    public static boolean equalsSafe(final String a, final String b) {
        // Two nulls compare equal; null against a non-null string is false in either order.
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }

        // Hiding uses INVISIBLE, so the view keeps its layout space; GONE is never set here.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置点击监听, view为null时忽略
     */
    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        // Reads the display metrics at call time, so the value follows the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 按名称查找布局id, 找不到时返回0
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * 把bitmap缩放到width x height
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // filter true applies bilinear filtering. width and height must be positive, or
        // createScaledBitmap throws.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 毫秒转为 mm:ss
     */
    public static String formatDuration(long millis) {
        // Negative input is clamped to 0, and minutes are not wrapped into hours: 3,725,000 ms is
        // 3725 s, shown as 62:05.
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 毫秒转为 mm:ss, 超过一小时为 H:mm:ss
     */
    public static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        // The same 3,725,000 ms gives 1:02:05 here. Under an hour, 59,999 ms truncates to 59 s and
        // shows 00:59.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 取子JSONObject, 不存在或不是对象时返回null
     */
    public static JSONObject getJSONObject(JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        try {
            // Any RuntimeException that fastjson throws while converting the value becomes null
            // instead of reaching the caller.
            return object.getJSONObject(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 按选择顺序追加片段并返回该列表
     */
    public static <T> List<T> addInterval(List<T> intervals, T interval) {
        // Callers must keep the returned list, since a null argument is replaced by a new
        // ArrayList; duplicates and null intervals are appended as given.
        if (intervals == null) {
            intervals = new ArrayList<>();
        }
        intervals.add(interval);
        return intervals;
    }

    /**
     * Created lazily by getFrameDiskCache and then shared for the rest of the process.
     */
    private static DiskCache frameDiskCache;

    /**
     * 视频帧的磁盘缓存(全局一份)
     */
    public static synchronized DiskCache getFrameDiskCache() {
        // The method is synchronized, so the cache is built once. ContextHolder.appContext must be
        // set first. The size cap is 100 * 1024 * 1024 = 104,857,600 bytes, in the frames folder
        // under the app cache directory.
        if (frameDiskCache == null) {
            File dir = new File(ContextHolder.appContext.getCacheDir(), "frames");
            frameDiskCache = DiskLruCacheWrapper.create(dir, 100L * 1024 * 1024);
        }
        return frameDiskCache;
    }

    /**
     * 从offset处读取文件的一个分片(最多size字节), 失败返回null
     */
    public static byte[] readChunk(long offset, File file, int size) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long remaining = raf.length() - offset;
            // An offset at or past the end returns an empty array; null is kept for I/O failures,
            // including a missing file.
            if (remaining <= 0) {
                return new byte[0];
            }
            // The buffer is the smaller of size and the bytes left: a 1000-byte file read at
            // offset 900 with size 256 returns 100 bytes. readFully then either fills it or
            // throws.
            byte[] buffer = new byte[(int) Math.min(size, remaining)];
            raf.seek(offset);
            raf.readFully(buffer);
            return buffer;
        } catch (IOException e) {
            Logger.error("CommonUtil", "readChunk failed: " + e);
            return null;
        }
    }

    /**
     * bitmap转为Base64 (PNG)
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. Base64.DEFAULT inserts line
        // breaks, so larger images give multi-line text.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        return Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * (x, y) 相对于中心点 (px, py) 的角度(度)
     */
    public static float computeAngle(float px, float py, float x, float y) {
        // atan2 yields -180 to 180 degrees, with 0 along the +x axis. Screen y grows downward, so
        // a point directly below the center gives 90.
        return (float) Math.toDegrees(Math.atan2(y - py, x - px));
    }

    /**
     * 今天的日期 yyyyMMdd
     */
    public static String todayString() {
        // Uses the device's default time zone, and Locale.US keeps the digits ASCII. A fresh
        // SimpleDateFormat per call means no formatter instance is shared between threads.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
