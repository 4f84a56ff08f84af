// Stand-in for the Baidu location SDK's BDLocation (no registry serves it).
package com.baidu.location;

public class BDLocation {

    private String addrStr;
    private double latitude;
    private double longitude;

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
