/*
 * Receives accessory device callbacks and routes them. Incoming data and disconnects are handed
 * straight to the shared message receiver. An unpair instead looks up the device's record in the
 * multi-device server and sets that record's status to REGISTER. Both collaborators are fetched as
 * singletons, the receiver at field initialization and the server in the constructor.
 */
package com.hihonor.accessory.install.service.impl;

import com.hihonor.accessory.AccessoryDeviceListener;
import com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean;
import com.hihonor.accessory.install.service.multiserver.MultiDeviceServer;
import com.hihonor.basemodule.log.LogUtil;

import accessory.messages.AccessoryMessageReceiver;
import accessory.AccessoryOucUtils;

import java.util.Optional;

public class DeviceEventListener extends AccessoryDeviceListener.AccessoryDeviceListenerStub {
    private static final String LOG_TAG = "ins:ReceiveMessage:";

    private MultiDeviceServer mMultiDeviceServer;

    /**
     * Set during field initialization, before the constructor body runs, and shared by the data
     * and disconnect callbacks.
     */
    AccessoryMessageReceiver mMessageDispatcher = AccessoryMessageReceiver.getInstance();

    public DeviceEventListener() {
        mMultiDeviceServer = MultiDeviceServer.getInstance();
    }

    @Override
    public void onDataReceived(String address, byte[] message) {
        mMessageDispatcher.onMessageReceived(address, message);
    }

    @Override
    public void onDeviceDisconnected(String address) {
        mMessageDispatcher.onDeviceDisconnect(address);
    }

    @Override
    public void onDeviceUnpaired(String address) {
        // The address goes through encodeForTransport before it is written to the log.
        LogUtil.logInfo("ACC_OUC", LOG_TAG + "onDeviceConnected address:"
                        + AccessoryOucUtils.encodeForTransport(address));
        Optional<AccInstallMultiDeviceBean> currentDevice = mMultiDeviceServer.getDeviceBean(address);
        // The Optional is empty when the server has no record for this address; the unpair then
        // only logs.
        if (currentDevice.isPresent()) {
            currentDevice.get().setDeviceStatus(AccInstallMultiDeviceBean
                    .AccInstallDeviceStatus.REGISTER);
        }
    }
}
