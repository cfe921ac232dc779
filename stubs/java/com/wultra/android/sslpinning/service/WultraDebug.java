// Stand-in for com.wultra.android.sslpinning.service.WultraDebug (Wultra SSL pinning, not served by the registries
// reached here): the logging level the stand-in CertStore logs by.
package com.wultra.android.sslpinning.service;

import android.util.Log;

public final class WultraDebug {
    public enum WultraLoggingLevel {
        DEBUG, RELEASE, NONE
    }

    public static WultraLoggingLevel loggingLevel = WultraLoggingLevel.RELEASE;

    private WultraDebug() {
    }

    public static void error(String message) {
        if (loggingLevel != WultraLoggingLevel.NONE) {
            Log.e("Wultra-SSL-Pinning", message);
        }
    }
}
