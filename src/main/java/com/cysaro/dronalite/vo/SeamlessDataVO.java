/*
 * Holds network connection details as four strings: an IP address, an SSID, a port number and a
 * proxy address, each starting empty. The port is text, so a caller must parse it before using it
 * as a number.
 */
package com.cysaro.dronalite.vo;

public class SeamlessDataVO {

    private String ipAddress = "";

    private String SSID = "";

    private String portNO = "";

    private String proxyAddress = "";

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPortNO() {
        return portNO;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public String getSSID() {
        return SSID;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPortNO(String portNO) {
        this.portNO = portNO;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }
}
