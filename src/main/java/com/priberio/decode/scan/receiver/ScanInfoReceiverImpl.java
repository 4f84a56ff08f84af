/*
 * Keeps no state: the location goes to the ScanManager singleton and the user name to SDKManager's
 * static setter.
 */
package com.priberio.decode.scan.receiver;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.decode.ScanManager;

public class ScanInfoReceiverImpl implements ScanInfoReceiver {

    @Override
    public void setLocationDetails(double longitude, double latitude, String address) {
        ScanManager.getInstance().setLocation(longitude, latitude, address);
    }

    @Override
    public void setUserName(String userName) {
        SDKManager.setUserName(userName);
    }
}
