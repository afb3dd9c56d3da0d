/*
 * Obtains the OAID, VAID and AAID through the miitmdid SDK and passes them upward as one
 * comma-joined string. The constructor loads the named native library unless the CPU ABI contains
 * x86, and that result sets isArchSupport. getDeviceIds initialises the asset certificate until it
 * succeeds, calls InitSdk with this object as the listener, and maps the returned code. Codes
 * logged as failures call onSupport directly with an empty IdSupplierImpl, while the sync-ok and
 * async-delay codes do not call it here. Start and end timestamps are static, so all instances
 * share them.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class OaidHelper implements IIdentifierListener {

    public static final String TAG = "OaidHelper";
    /**
     * Compared with MdidSdkHelper.SDK_VERSION_CODE in the constructor, where a mismatch only logs
     * a warning.
     */
    public static final int HELPER_VERSION_CODE = 20210301; // SDK版本ID

    public static final String ASSET_FILE_NAME_CERT = "com.zhjh.sxxh.cert.pem"; // 证书/资产 路径

    public static long startTimeNanos;
    public static long endTimeNanos;

    /**
     * Stays false until InitCert succeeds, so each getDeviceIds call retries the certificate until
     * then.
     */
    private boolean isCertInit = false;
    private boolean isArchSupport = false;

    public boolean isSDKLogOn = true;

    /**
     * 回调上层接口
     */
    private final AppIdsUpdater appIdsUpdater;
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
        void OnIdsAvalid(String oaid);
    }

    public OaidHelper(AppIdsUpdater appIdsUpdater,String SoFileName) {
        loadLibrary(SoFileName);
        if(isArchSupport && MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            Log.w(TAG, "SDK version not match.");
        }
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context cxt) {
        // endTimeNanos is overwritten again after the full call, so getTimeConsume afterwards
        // covers the whole sequence.
        getDeviceIds(cxt, true, true, true);
        endTimeNanos = System.nanoTime();
    }

    public void getDeviceIds(Context cxt, boolean enable_oaid, boolean enable_vaid, boolean enable_aaid) {

        // Init证书
        if (!isCertInit) {
            try {
                // The start time is taken only while the certificate is not yet initialised, so
                // later calls measure from the earlier start.
                startTimeNanos = System.nanoTime();
                // Only Error is caught, and a failed init leaves isCertInit false.
                isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt, ASSET_FILE_NAME_CERT));
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }


        int errCode = 0;
        try{
            // 调用sdk 接口获取 oaid
            try {
                errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, this);
            } catch (Error  e) {
                e.printStackTrace();
                // This substituted code is the one the "sdk call error" branch below handles.
                errCode = 1008615;
            }
        } finally {
            endTimeNanos = System.nanoTime();
            Log.d(TAG, "Time Consume:" + getTimeConsume());
        }

        // 处理 errCode
        IdSupplier supplier = new IdSupplierImpl();
        if (errCode == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(supplier);
        } else if (errCode == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(supplier);
        } else if (errCode == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(supplier);
        } else if (errCode == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(supplier);
        } else if (errCode == 1008614) {
            Log.i(TAG, "result delay (async)");
        } else if (errCode == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(supplier);
        } else if (errCode == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    /**
     * 回调获取oaid
     */
    @Override
    public void onSupport(IdSupplier supplier) {
        if (supplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        if(appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }
        boolean isSupported = false;
        String OAID = null;
        String VAID = null;
        String AAID = null;
        boolean isLimited = false;

        // Without a supported architecture the supplier is not queried, so the ids stay null and
        // the updater receives "null,null,null".
        if (isArchSupport) {
            isSupported = supplier.isSupported();
            isLimited = supplier.isLimited();
            OAID = supplier.getOAID();
            VAID = supplier.getVAID();
            AAID = supplier.getAAID();
        }
        Log.d(TAG, "onSupport: " + "ids111: \n" +
                "support: " + (isSupported ? "true" : "false") + "\n" +
                "limit: " + (isLimited ? "true" : "false") + "\n" +
                "Is arch Support: " + (isArchSupport ? "true" : "false") + "\n" +
                "OAID: " + OAID + "\n" +
                "VAID: " + VAID + "\n" +
                "AAID: " + AAID + "\n"
        );
        // Only onIdsValid is invoked here; the ids are joined in the order OAID, VAID, AAID.
        appIdsUpdater.onIdsValid(OAID + "," +  VAID + "," +  AAID);
        endTimeNanos = System.nanoTime();
    }

    // 从 assets 读取证书内容
    public static String loadPemFromAssetFile(
            Context context,
            String assetsFileName
    ) {
        InputStream is;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder builder = new StringBuilder();
        try {
            is = context.getAssets().open(assetsFileName);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String readLine;
            // readLine strips line terminators, so each line is given back a '\n' to keep the PEM
            // layout; any IOException returns an empty string instead.
            while ((readLine = br.readLine()) != null) {
                builder.append(readLine);
                builder.append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
        return builder.toString();
    }

    public long getTimeConsume() {
        return endTimeNanos - startTimeNanos;
    }

    public String loadLibrary(String SoFileName) {
        try {
            // Reads the system property through reflection on the static get(key, default) method;
            // any Throwable is swallowed and leaves isArchSupport unchanged.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            final String cpuAbi = (String) (method.invoke(clz, "ro.product.cpu.abi", ""));

            if (cpuAbi.contains("x86")) {
                isArchSupport = false;
            } else {
                // arm64-v8a armeabi armeabi-v7a mips mips64
                System.loadLibrary(SoFileName);
                isArchSupport = true;
            }
        } catch (Throwable throwable) {
        }
        // "Arch: x86" is also returned when the lookup or the library load failed on a non-x86
        // device.
        if (!isArchSupport) {
            return "Arch: x86\n";
        } else {
            return "Arch: Not x86";
        }
    }
    public boolean isArchSupport() {
        return isArchSupport;
    }
}
