/*
 * Keeps up to two certificate stores, one called flavor and one called primary, both built in the
 * private constructor from the same embedded public key, and checks server certificates against
 * them. The companion passes the constructor reference to SafeLazy, and nothing else in this class
 * constructs SSLPinning. initUpdates starts a default update of each store that exists.
 * validateCertificate asks the preferred store first, falls back to the other, and forces an
 * update of both when the answer is empty or untrusted. Update outcomes only reach the log,
 * through the two listener classes.
 */
package com.cysaro.dronalite.sslpinning

import android.content.Context
import android.util.Base64
import com.cysaro.dronalite.Utils.Utils
import com.wultra.android.sslpinning.CertStore
import com.wultra.android.sslpinning.UpdateMode
import com.wultra.android.sslpinning.UpdateResult
import com.wultra.android.sslpinning.UpdateType
import com.wultra.android.sslpinning.ValidationResult
import com.wultra.android.sslpinning.service.WultraDebug
import com.wultra.android.sslpinning.CertStoreConfiguration.Builder as CertStoreConfigBuilder
import com.wultra.android.sslpinning.integration.DefaultUpdateObserver as WultraCertUpdateListener
import app.core.SafeLazy
import java.net.URL
import java.security.cert.X509Certificate

@Suppress("KotlinConstantConditions")
class SSLPinning private constructor(context: Context) {
    /**
     * Null when creation failed or was skipped; each method below checks for null before use, so a
     * missing store drops out of validation and updates without error.
     */
    private var flavorCertStore: CertStore? = null
    private var primaryCertStore: CertStore? = null

    private val publicKey = "BJ8i8bNORigwxRRTGODdOolbEIC+91lR7SJTJKz8DoYNu4jwj5NruCB63ryXTNqkKRME4bVQ9Cq8OcPqSPvjCcU="
    private val primaryUrl = "https://certs.example/pinning.json"
    private val flavorUrl = "https://certs.example/pinning.json"

    init {
        // Create the CertStores
        if (flavorUrl.isNotEmpty()) {
            flavorCertStore = createFlavorCertStore(context)
        }
        primaryCertStore = createPrimaryCertStore(context)
    }

    /**
     * Decodes the key on every call and points the configuration at flavorUrl with identifier API.
     * Any exception, such as a malformed key or URL, is logged and turned into null instead of
     * failing construction.
     */
    fun createFlavorCertStore(context: Context): CertStore? {
        return try {
            // Convert base64 string to byte array
            val publicKeyBytes = Base64.decode(publicKey, Base64.NO_WRAP)
            val config = CertStoreConfigBuilder(URL(flavorUrl), publicKeyBytes)
                .identifier("API")
                .build()
            CertStore(config, context)
        } catch (e: Exception) {
            Utils.logException(e, "fnGetCertStoreFlavor", "SSLPinning")
            null
        }
    }

    /**
     * Same steps as createFlavorCertStore but built from primaryUrl; a failure is logged under its
     * own tag and yields null.
     */
    fun createPrimaryCertStore(context: Context): CertStore? {
        return try {
            // Convert base64 string to byte array
            val publicKeyBytes = Base64.decode(publicKey, Base64.NO_WRAP)

            val config = CertStoreConfigBuilder(URL(primaryUrl), publicKeyBytes)
                .identifier("API")
                .build()

            // Create CertStore
            CertStore(config, context)
        } catch (e: Exception) {
            Utils.logException(e, "fnGetCertStorePrimary", "SSLPinning")
            null
        }
    }

    /**
     * Sets RELEASE logging globally before either update starts, then passes DEFAULT mode to both
     * stores, flavor first; the method does not wait for results.
     */
    fun initUpdates() {
        // Set debug level
        WultraDebug.loggingLevel = WultraDebug.WultraLoggingLevel.RELEASE

        // Start updating the cert store (we will get callbacks through WultraCertUpdateListener)
        val updateMode = UpdateMode.DEFAULT
        updateFlavorCertStore(updateMode)
        updatePrimaryCertStore(updateMode)
    }

    fun updateFlavorCertStore(updateMode: UpdateMode) {
        if (flavorCertStore != null) {
            // A new listener is made per call, so each update reports on its own.
            val updateListener: WultraCertUpdateListener = FlavorUpdateListener()
            flavorCertStore?.update(updateMode, updateListener)
        }
    }

    fun updatePrimaryCertStore(updateMode: UpdateMode) {
        if (primaryCertStore != null) {
            val updateListener: WultraCertUpdateListener = PrimaryUpdateListener()
            primaryCertStore?.update(updateMode, updateListener)
        }
    }

    /**
     * Returns true only when one of the two stores reports TRUSTED; isFlavorCertificate chooses
     * which store is asked first, not which stores may answer.
     */
    fun validateCertificate(certificate: X509Certificate, isFlavorCertificate: Boolean): Boolean {
        var trustedCertificate = false
        // EMPTY remains the result when neither store exists; that returns false and still reaches
        // the forced-update branch, whose calls do nothing for null stores.
        var validationResult: ValidationResult = ValidationResult.EMPTY
        if (isFlavorCertificate && flavorCertStore != null) {
            validationResult = flavorCertStore!!.validateCertificate(certificate)
            // in case the flavor certificate is untrusted we may still have it in the primary store
            if (validationResult != ValidationResult.TRUSTED && primaryCertStore != null) {
                validationResult = primaryCertStore!!.validateCertificate(certificate)
            }
        } else if (primaryCertStore != null) {
            validationResult = primaryCertStore!!.validateCertificate(certificate)
            // in case the primary certificate is untrusted we may still have it in the flavor store
            if (validationResult != ValidationResult.TRUSTED && flavorCertStore != null) {
                validationResult = flavorCertStore!!.validateCertificate(certificate)
            }
        }
        if (validationResult == ValidationResult.TRUSTED) {
            trustedCertificate = true
        }
        // Example: the flavor store says UNTRUSTED and the primary says TRUSTED, so the result is
        // TRUSTED, true is returned and no update is forced. If both say UNTRUSTED, false is
        // returned after both stores are asked to update in FORCED mode. Any other result returns
        // false without forcing an update.
        if (validationResult == ValidationResult.EMPTY || validationResult == ValidationResult.UNTRUSTED) {
            val updateMode = UpdateMode.FORCED
            updatePrimaryCertStore(updateMode)
            updateFlavorCertStore(updateMode)
        }
        return trustedCertificate
    }

    /**
     * Only logs: continueExecution writes at debug level and a failed update writes at error
     * level, ignoring the type and result it receives.
     */
    class FlavorUpdateListener : WultraCertUpdateListener() {
        override fun continueExecution() {
            Utils.logMessage("d", "Dynamic SSLPinning Certificate", "Certstore is likely up-to-date, you can resume execution of your code.")
        }

        override fun handleFailedUpdate(type: UpdateType, result: UpdateResult) {
            Utils.logMessage("e", "Dynamic SSLPinning Certificate", "There was an error during the update, present an error to the user.")
        }
    }

    /**
     * Behaves the same as FlavorUpdateListener but is used for the primary store's updates.
     */
    class PrimaryUpdateListener : WultraCertUpdateListener() {
        override fun continueExecution() {
            Utils.logMessage("d", "Dynamic SSLPinning Certificate", "Certstore is likely up-to-date, you can resume execution of your code.")
        }

        override fun handleFailedUpdate(type: UpdateType, result: UpdateResult) {
            Utils.logMessage("e", "Dynamic SSLPinning Certificate", "There was an error during the update, present an error to the user.")
        }
    }

    companion object : SafeLazy(::SSLPinning)
}
