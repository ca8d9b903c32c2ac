/*
 * Plain mutable holder of the backend URLs and header values. Each field has a getter and a setter
 * that do no checking, so any value may be null until set and is read back exactly as written.
 */
package com.obrelia.mpl.config;

/**
 * Network settings handed to ClientSDK.initNetworkSetup: base, socket and VAT receipt URLs and the
 * header values sent with every request.
 */
public class NetworkConfig {

    /**
     * The URL fields hold whatever text is set; nothing here checks that it is a URL or adds a
     * trailing slash.
     */
    private String baseUrl;
    private String socketUrl;
    private String vatReceiptUrl;
    /**
     * The four header fields carry values only; no header names or formatting are applied in this
     * class.
     */
    private String headerAppId;
    private String headerAppVersion;
    private String headerAppLocale;
    private String headerApiKeyValue;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public String getVatReceiptUrl() {
        return vatReceiptUrl;
    }

    public void setVatReceiptUrl(String vatReceiptUrl) {
        this.vatReceiptUrl = vatReceiptUrl;
    }

    public String getHeaderAppId() {
        return headerAppId;
    }

    public void setHeaderAppId(String headerAppId) {
        this.headerAppId = headerAppId;
    }

    public String getHeaderAppVersion() {
        return headerAppVersion;
    }

    public void setHeaderAppVersion(String headerAppVersion) {
        this.headerAppVersion = headerAppVersion;
    }

    public String getHeaderAppLocale() {
        return headerAppLocale;
    }

    public void setHeaderAppLocale(String headerAppLocale) {
        this.headerAppLocale = headerAppLocale;
    }

    public String getHeaderApiKeyValue() {
        return headerApiKeyValue;
    }

    public void setHeaderApiKeyValue(String headerApiKeyValue) {
        this.headerApiKeyValue = headerApiKeyValue;
    }
}
