/*
 * Mutable pair of protocol and host name for a server host; both start as empty strings, so the
 * getters return "" rather than null until set.
 */
package com.cysaro.dronalite.vo;

/**
 * A saved server host: protocol ("http"/"https") and host name.
 */
public class DomainVO {
    private String protocol = "";
    private String hostName = "";

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
