package app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息: the device identifier used for visitor login. It is worked out in the constructor
 * (the system's ANDROID_ID, else an id made once and kept in preferences) and kept in imei.
 */
public class AppConfig {

    public static String imei;

    public AppConfig(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be empty. Then a random UUID, 36 characters less its 4 dashes giving 32,
        // is made once and reused from "device_info".
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            id = sp.getString("device_id", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", id).apply();
            }
        }
        // Static, so the last AppConfig built sets it for every reader.
        imei = id;
    }
}
