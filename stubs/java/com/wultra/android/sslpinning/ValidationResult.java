// Stand-in for com.wultra.android.sslpinning.ValidationResult (Wultra SSL pinning, not served by the registries
// reached here).
package com.wultra.android.sslpinning;

public enum ValidationResult {
    TRUSTED, UNTRUSTED, EMPTY
}
