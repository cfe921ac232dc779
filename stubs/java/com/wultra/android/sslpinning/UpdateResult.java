// Stand-in for com.wultra.android.sslpinning.UpdateResult (Wultra SSL pinning, not served by the registries
// reached here).
package com.wultra.android.sslpinning;

public enum UpdateResult {
    OK, STORE_IS_EMPTY, NETWORK_ERROR, INVALID_DATA, INVALID_SIGNATURE
}
