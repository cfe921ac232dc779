/*
 * Gson model of a JSON integrity verdict with four top-level objects, requestDetails,
 * appIntegrity, deviceIntegrity and accountDetails, each mapped to an inner class of matching
 * shape. @SerializedName ties every field to its exact JSON key, so renaming a Java field leaves
 * the mapping intact but changing an annotation string breaks it. @Expose keeps these fields
 * included when the Gson instance is built to skip unannotated fields. A section absent from the
 * JSON leaves its field null, so callers must null-check each getter before reading into it.
 */
package com.cysaro.dronalite.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoPlayIntegrityResponse{
    @SerializedName("requestDetails")
    @Expose
    private RequestDetails requestDetails;
    @SerializedName("appIntegrity")
    @Expose
    private AppIntegrity appIntegrity;
    @SerializedName("deviceIntegrity")
    @Expose
    private DeviceIntegrity deviceIntegrity;
    @SerializedName("accountDetails")
    @Expose
    private AccountDetails accountDetails;

    public AccountDetails getAccountDetails() {
        return accountDetails;
    }

    public AppIntegrity getAppIntegrity() {
        return appIntegrity;
    }

    public DeviceIntegrity getDeviceIntegrity() {
        return deviceIntegrity;
    }

    public RequestDetails getRequestDetails() {
        return requestDetails;
    }

    public void setAccountDetails(AccountDetails accountDetails) {
        this.accountDetails = accountDetails;
    }

    public void setAppIntegrity(AppIntegrity appIntegrity) {
        this.appIntegrity = appIntegrity;
    }

    public void setDeviceIntegrity(DeviceIntegrity deviceIntegrity) {
        this.deviceIntegrity = deviceIntegrity;
    }

    public void setRequestDetails(RequestDetails requestDetails) {
        this.requestDetails = requestDetails;
    }

    /**
     * Holds the licensing verdict as a raw string; no set of allowed values is checked here.
     */
    public class AccountDetails

    {

        @SerializedName("appLicensingVerdict")
        @Expose
        private String appLicensingVerdict;

        public String getAppLicensingVerdict() {
            return appLicensingVerdict;
        }

        public void setAppLicensingVerdict(String appLicensingVerdict) {
            this.appLicensingVerdict = appLicensingVerdict;
        }

    }

    /**
     * Describes the calling app: its recognition verdict, its package name, its version code kept
     * as a String, and a list of certificate SHA-256 digests.
     */
    public class AppIntegrity

    {

        @SerializedName("appRecognitionVerdict")
        @Expose
        private String appRecognitionVerdict;
        @SerializedName("packageName")
        @Expose
        private String packageName;
        /**
         * Starts null and stays null if the JSON omits the key, so an empty list and a missing
         * list are distinct cases for the caller.
         */
        @SerializedName("certificateSha256Digest")
        @Expose
        private List<String> certificateSha256Digest = null;
        @SerializedName("versionCode")
        @Expose
        private String versionCode;

        public String getAppRecognitionVerdict() {
            return appRecognitionVerdict;
        }

        public List<String> getCertificateSha256Digest() {
            return certificateSha256Digest;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setAppRecognitionVerdict(String appRecognitionVerdict) {
            this.appRecognitionVerdict = appRecognitionVerdict;
        }

        public void setCertificateSha256Digest(List<String> certificateSha256Digest) {
            this.certificateSha256Digest = certificateSha256Digest;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

    }


    /**
     * Device verdicts arrive as a JSON array and are kept as a list of strings, which is null when
     * the key is missing.
     */
    public class DeviceIntegrity {

        @SerializedName("deviceRecognitionVerdict")
        @Expose
        private List<String> deviceRecognitionVerdict = null;

        public List<String> getDeviceRecognitionVerdict() {
            return deviceRecognitionVerdict;
        }

        public void setDeviceRecognitionVerdict(List<String> deviceRecognitionVerdict) {
            this.deviceRecognitionVerdict = deviceRecognitionVerdict;
        }

    }

    /**
     * Echoes the request as nonce, package name and timestampMillis; the timestamp is kept as a
     * String, so any numeric comparison needs the caller to parse it first.
     */
    public class RequestDetails

    {

        @SerializedName("nonce")
        @Expose
        private String nonce;
        @SerializedName("timestampMillis")
        @Expose
        private String timestampMillis;
        @SerializedName("requestPackageName")
        @Expose
        private String requestPackageName;

        public String getNonce() {
            return nonce;
        }

        public String getRequestPackageName() {
            return requestPackageName;
        }

        public String getTimestampMillis() {
            return timestampMillis;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public void setRequestPackageName(String requestPackageName) {
            this.requestPackageName = requestPackageName;
        }

        public void setTimestampMillis(String timestampMillis) {
            this.timestampMillis = timestampMillis;
        }

    }
}
