// Stand-in for com.wultra.android.sslpinning.UpdateType (Wultra SSL pinning, not served by the registries
// reached here).
package com.wultra.android.sslpinning;

public enum UpdateType {
    DIRECT, SILENT, NO_UPDATE
}
