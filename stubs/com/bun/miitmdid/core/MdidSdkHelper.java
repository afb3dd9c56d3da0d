// Stand-in for the MSA device identifier SDK (not served): no certificate is shipped, so it always refuses.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20210301;

    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    /** 1008616: the certificate is not set up or did not pass. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return 1008616;
    }
}
