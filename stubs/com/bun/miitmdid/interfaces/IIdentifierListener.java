// Stand-in for the MSA device identifier SDK's listener (the SDK is not served).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
