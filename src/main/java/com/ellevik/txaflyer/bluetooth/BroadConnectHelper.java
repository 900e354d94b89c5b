/*
 * Narrows the Bluetooth connection helper to broadcast data. Incoming packets are filtered by
 * sender and handed to the task manager. That same manager holds the battery, signal-strength and
 * system-status listeners that this class's add methods register.
 */
package com.ellevik.txaflyer.bluetooth;

import android.app.Application;

import com.ellevik.txaflyer.bluetooth.bean.FoilBatteryInfo;
import com.ellevik.txaflyer.bluetooth.bean.FoilSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.Packet;
import com.ellevik.txaflyer.bluetooth.bean.SignalBean;

public class BroadConnectHelper extends ConnectBluetoothHelper {

    public BroadConnectHelper(Application context){
        // Defaults: an MTU of 247 and a retry count of 3, both passed on to the parent
        // constructor.
        this(context, 247,3);
    }

    public BroadConnectHelper(Application context, int mtu, int retryTime) {
        super(context, mtu, retryTime);
    }

    @Override
    protected void handlePacket(Packet packet) {
        // Any exception from the task manager is caught and printed here, so a packet that fails
        // to process never leaves handlePacket as an exception.
        try{
            // accept packets from the current receiver or broadcast packets (sender 0)
            if(packet != null && (packet.senderId == getReceiverId() || packet.senderId == 0)){
                getTaskManager().handleReadData(packet);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like the two add methods below, this registers with the manager returned by getTaskManager
     * rather than storing anything in this helper.
     */
    public void addBroadBatteryInfoListener(TaskManager.OnDataBroadCaseListener<FoilBatteryInfo> onDataBroadCaseListener){
        getTaskManager().addFoilBatteryInfoListener(onDataBroadCaseListener);
    }

    public void addRSSListener(TaskManager.OnDataBroadCaseListener<SignalBean> onDataBroadCaseListener){
        getTaskManager().addRSSListener(onDataBroadCaseListener);
    }

    public void addBroadSystemStatusListener(TaskManager.OnDataBroadCaseListener<FoilSystemStatus> onDataBroadCaseListener){
        getTaskManager().addFoilSystemStatusListener(onDataBroadCaseListener);
    }
}
