// Stand-in for the ByteDance analytics SDK's OAID observer (the SDK is not served).
package com.bytedance.applog;

public interface IOaidObserver {
}
