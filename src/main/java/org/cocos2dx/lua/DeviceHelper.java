/*
 * Provides device identity, SIM state and clipboard access through static methods that share one
 * Activity, which init must set before any of them run. getDeviceID hashes ANDROID_ID plus
 * Build.SERIAL into 32 lowercase hex characters with MD5. If that fails it uses a hash of the
 * current time, and it returns "unkown" when anything throws or the id is empty. Clipboard writes
 * are posted to the UI thread, while reads run on the caller's thread and return an empty string
 * on failure.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceHelper {
    private static Activity sActivity;

    public static void init(Activity appActivity) {
        sActivity = appActivity;
    }

    public static String getDeviceID () {
        String retValue = "unkown";

        try
        {
            String deviceID = getOnlyOneId(sActivity);
            if (deviceID != null)
            {
                retValue = deviceID.length() == 0 ? retValue : deviceID;
            }
        }
        catch (Exception e)
        {
        }

        return retValue;
    }

    /**
     * 获取设备的唯一标识
     */
    public static String getOnlyOneId(Context context) {
        //获取整个应用程序的唯一标识
        String uniqueId = getUniqueId(context);
        // getUniqueId returns an empty string only when MD5 is unavailable; a null ANDROID_ID
        // still hashes as the text "null".
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }
        try {
            // The time-based fallbacks give a different value on every call, so they are not
            // stable across launches.
            uniqueId = toMD5(String.valueOf(System.currentTimeMillis()));
            if (TextUtils.isEmpty(uniqueId)) {
                return String.valueOf(System.currentTimeMillis());
            }
            return uniqueId;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return String.valueOf(System.currentTimeMillis());
        }
    }

    private static String getUniqueId(Context context) {
        try {
            // Request unique ID for app from Android OS.
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            final String serial = Build.SERIAL;
            return toMD5(androidId + serial);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String toMD5(String string) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bytes = md.digest(string.getBytes());
        StringBuilder result = new StringBuilder();

        for (byte b : bytes) {
            // Masking with 0xff maps the signed byte to 0..255, and single digits are zero-padded,
            // e.g. 0x0a gives "a", which becomes "0a".
            String temp = Integer.toHexString(b & 0xff);

            if (temp.length() < 2) {
                result.append(0);
            }

            result.append(temp);
        }

        return result.toString();
    }

    public static boolean hasSimCard()
    {
        TelephonyManager telephony = (TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns true only for SIM_STATE_READY; absent, locked or unknown states all give false.
        return telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void copyTextToClipboard(final String text){
        try{
            Log.e("cocos", "复制文本到剪切板 " + text);
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                }
            });
        }catch(Exception ex){

        }
    }

    public static String getTextToClipboard() {
        try{
            ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // An empty clipboard or an item without text throws inside the try, which yields an
            // empty string.
            ClipData.Item item = clip.getItemAt(0);
            return item.getText().toString();
        }catch(Exception e){
            return "";
        }
    }
}
