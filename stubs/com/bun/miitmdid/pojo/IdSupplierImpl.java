// Stand-in for the MSA device identifier SDK's empty supplier (the SDK is not served): it has no ids.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {
    public boolean isSupported() {
        return false;
    }

    public boolean isLimited() {
        return false;
    }

    public String getOAID() {
        return null;
    }

    public String getVAID() {
        return null;
    }

    public String getAAID() {
        return null;
    }
}
