/*
 * Holds a portal check status ("0", "1" or "2") and, for "1", the portal's host:port, as
 * fetchPortalIp builds it.
 */
package com.qualetia.portallogin.bean;

public class PortalIPBean {

    private String strStatus;
    private String strIP;

    public PortalIPBean(String strStatus, String strIP) {
        this.strStatus = strStatus;
        this.strIP = strIP;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public String getStrIP() {
        return strIP;
    }
}
