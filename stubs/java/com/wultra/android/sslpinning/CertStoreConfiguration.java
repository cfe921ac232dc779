// Stand-in for com.wultra.android.sslpinning.CertStoreConfiguration (Wultra SSL pinning, not served by the
// registries reached here): the service URL with the signed fingerprint list, its signing public key and the store
// identifier.
package com.wultra.android.sslpinning;

import java.net.URL;

public final class CertStoreConfiguration {
    final URL serviceUrl;
    final byte[] publicKey;
    final String identifier;

    private CertStoreConfiguration(URL serviceUrl, byte[] publicKey, String identifier) {
        this.serviceUrl = serviceUrl;
        this.publicKey = publicKey;
        this.identifier = identifier;
    }

    /**
     * Only the identifier can be set here, while the library's builder also sets the expiration
     * update threshold, the expected common names and fallback certificates.
     */
    public static final class Builder {
        private final URL serviceUrl;
        private final byte[] publicKey;
        private String identifier;

        public Builder(URL serviceUrl, byte[] publicKey) {
            this.serviceUrl = serviceUrl;
            this.publicKey = publicKey;
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public CertStoreConfiguration build() {
            return new CertStoreConfiguration(serviceUrl, publicKey, identifier);
        }
    }
}
