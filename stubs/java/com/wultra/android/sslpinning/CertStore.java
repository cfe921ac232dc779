// Stand-in for com.wultra.android.sslpinning.CertStore (Wultra SSL pinning, not served by the registries reached
// here). update() downloads the fingerprint list {"fingerprints":[{name, fingerprint, expires, signature}]} from the
// configured URL, keeps the entries whose ECDSA (P-256, SHA-256) signature of "name&fingerprint&expires" verifies
// with the configured public key, and stores them in the app's preferences; validateCertificate() compares the
// SHA-256 of a certificate with the stored fingerprints of its common name.
package com.wultra.android.sslpinning;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.wultra.android.sslpinning.service.WultraDebug;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CertStore {
    /**
     * This is fixed here, while the library reads the expiration update threshold from its
     * configuration.
     */
    private static final long EXPIRATION_UPDATE_THRESHOLD = TimeUnit.DAYS.toMillis(14);

    private final CertStoreConfiguration configuration;
    private final SharedPreferences store;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public CertStore(CertStoreConfiguration configuration, Context context) {
        this.configuration = configuration;
        // Fingerprints are kept as plain JSON in shared preferences, while the library keeps them
        // in its secure data store.
        this.store = context.getSharedPreferences("wultra_ssl_pinning", Context.MODE_PRIVATE);
    }

    private String key() {
        return configuration.identifier != null ? configuration.identifier : "default";
    }

    private synchronized JSONArray storedEntries() {
        try {
            return new JSONArray(store.getString(key(), "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public void update(UpdateMode mode, final UpdateObserver updateObserver) {
        final UpdateType updateType = mode == UpdateMode.FORCED ? UpdateType.DIRECT : getUpdateType();
        mainThreadHandler.post(new Runnable() {
            public void run() {
                updateObserver.onUpdateStarted(updateType);
            }
        });
        if (updateType == UpdateType.NO_UPDATE) {
            mainThreadHandler.post(new Runnable() {
                public void run() {
                    updateObserver.onUpdateFinished(updateType, UpdateResult.OK);
                }
            });
            return;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final UpdateResult result = doUpdate();
                mainThreadHandler.post(new Runnable() {
                    public void run() {
                        updateObserver.onUpdateFinished(updateType, result);
                    }
                });
            }
        }, "SilentCertStoreUpdate");
        thread.start();
    }

    private UpdateType getUpdateType() {
        long now = System.currentTimeMillis();
        long firstExpiry = Long.MAX_VALUE;
        JSONArray entries = storedEntries();
        for (int i = 0; i < entries.length(); i++) {
            long expires = entries.optJSONObject(i).optLong("expires") * 1000L;
            if (expires > now) {
                firstExpiry = Math.min(firstExpiry, expires);
            }
        }
        if (firstExpiry == Long.MAX_VALUE) {
            return UpdateType.DIRECT;
        }
        return firstExpiry - now < EXPIRATION_UPDATE_THRESHOLD ? UpdateType.SILENT : UpdateType.NO_UPDATE;
    }

    private UpdateResult doUpdate() {
        byte[] data;
        try {
            HttpURLConnection connection = (HttpURLConnection) configuration.serviceUrl.openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            WultraDebug.error("Failed to update: " + e.getMessage());
            return UpdateResult.NETWORK_ERROR;
        }
        JSONArray received;
        try {
            received = new JSONObject(new String(data, "UTF-8")).getJSONArray("fingerprints");
        } catch (Exception e) {
            WultraDebug.error("Failed to parse received fingerprint data: " + e);
            return UpdateResult.INVALID_DATA;
        }
        long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        JSONArray entries = new JSONArray();
        try {
            PublicKey publicKey = importPublicKey(configuration.publicKey);
            for (int i = 0; i < received.length(); i++) {
                JSONObject entry = received.getJSONObject(i);
                String signed = entry.getString("name") + "&" + entry.getString("fingerprint") + "&" + entry.getLong("expires");
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initVerify(publicKey);
                signature.update(signed.getBytes("UTF-8"));
                if (!signature.verify(Base64.decode(entry.getString("signature"), Base64.NO_WRAP))) {
                    WultraDebug.error("CertStore: Invalid signature detected. CN = '" + entry.getString("name") + "'");
                    return UpdateResult.INVALID_SIGNATURE;
                }
                if (entry.getLong("expires") > nowSeconds) {
                    entries.put(entry);
                }
            }
        } catch (Exception e) {
            WultraDebug.error("CertStore: Failed to validate received data: " + e);
            return UpdateResult.INVALID_DATA;
        }
        if (entries.length() == 0) {
            return UpdateResult.STORE_IS_EMPTY;
        }
        synchronized (this) {
            store.edit().putString(key(), entries.toString()).apply();
        }
        return UpdateResult.OK;
    }

    private static PublicKey importPublicKey(byte[] encoded) throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
        int length = (encoded.length - 1) / 2;
        ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(encoded, 1, 1 + length)),
                new BigInteger(1, Arrays.copyOfRange(encoded, 1 + length, encoded.length)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
    }

    public ValidationResult validateCertificate(X509Certificate certificate) {
        String commonName = null;
        for (String part : certificate.getSubjectX500Principal().getName().split(",")) {
            if (part.trim().startsWith("CN=")) {
                commonName = part.trim().substring(3);
            }
        }
        byte[] fingerprint;
        try {
            fingerprint = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
        } catch (Exception e) {
            return ValidationResult.UNTRUSTED;
        }
        long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        boolean known = false;
        JSONArray entries = storedEntries();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry.optLong("expires") <= nowSeconds || !entry.optString("name").equals(commonName)) {
                continue;
            }
            known = true;
            if (Arrays.equals(fingerprint, Base64.decode(entry.optString("fingerprint"), Base64.NO_WRAP))) {
                return ValidationResult.TRUSTED;
            }
        }
        return known ? ValidationResult.UNTRUSTED : ValidationResult.EMPTY;
    }
}
