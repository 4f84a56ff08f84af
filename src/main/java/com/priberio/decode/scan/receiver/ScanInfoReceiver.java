package com.priberio.decode.scan.receiver;

/**
 * Takes the location and the user that each scan carries.
 */
public interface ScanInfoReceiver {

    void setLocationDetails(double longitude, double latitude, String address);

    void setUserName(String userName);
}
