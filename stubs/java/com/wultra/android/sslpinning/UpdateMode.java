// Stand-in for com.wultra.android.sslpinning.UpdateMode (Wultra SSL pinning, not served by the registries
// reached here).
package com.wultra.android.sslpinning;

public enum UpdateMode {
    DEFAULT, FORCED
}
