/*
 * Keeps a queue of requests with only the head one on the air. Each send arms a timeout of
 * TIME_OUT ms that sends the request again. The request ends, and the next one starts, when a
 * reply carries the head's command or when too many sends have gone out. Packets from sender 0
 * skip the queue and go to the listeners kept for their command, and each listener decodes the
 * data into its bean.
 */
package com.ellevik.txaflyer.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.ellevik.txaflyer.bluetooth.bean.FoilBatteryInfo;
import com.ellevik.txaflyer.bluetooth.bean.FoilSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.HandleSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.Packet;
import com.ellevik.txaflyer.bluetooth.bean.SensorStatus;
import com.ellevik.txaflyer.bluetooth.bean.SignalBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Sends requests one at a time and matches each reply to its request by the command; a request
 * left unanswered is sent again retryTime times, then reported with a null reply. Broadcasts go to
 * their listeners. Runs on the main thread.
 */
public class TaskManager {
    /**
     * Milliseconds to wait for a reply before sending again.
     */
    public static final long TIME_OUT = 1000;

    public interface OnDataBroadCaseListener<T> {
        void onDataBroadCase(T data);
    }

    public interface OnReplyListener {
        /** reply is null when the device never answered. */
        void onReply(Packet reply);
    }

    private static class Task {
        final int cmd;
        final byte[] data;
        final OnReplyListener listener;

        Task(int cmd, byte[] data, OnReplyListener listener) {
            this.cmd = cmd;
            this.data = data;
            this.listener = listener;
        }
    }

    private final ConnectBluetoothHelper mHelper;
    private final int mRetryTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<Task> mTasks = new LinkedList<>();
    private final Map<Integer, List<OnReplyListener>> mBroadListeners = new HashMap<>();
    /**
     * Kept as one object so removeCallbacks can find the posted timeout; a fresh this::send would
     * be a different Runnable.
     */
    private final Runnable mSend = this::send;
    /**
     * Sends of the head request so far; it is reset to 0 whenever a request ends.
     */
    private int mSent;

    TaskManager(ConnectBluetoothHelper helper, int retryTime) {
        mHelper = helper;
        mRetryTime = retryTime;
    }

    public void request(int cmd, byte[] data, OnReplyListener listener) {
        mTasks.add(new Task(cmd, data, listener));
        // A request queued behind another waits for finish to send it.
        if (mTasks.size() == 1) {
            send();
        }
    }

    private void send() {
        Task task = mTasks.peek();
        // With retryTime 2, the counts 0, 1 and 2 send, so a request goes out 3 times and the
        // third timeout gives finish(null).
        if (mSent++ > mRetryTime) {
            finish(null);
            return;
        }
        mHelper.write(new Packet(Packet.APP_ID, mHelper.getReceiverId(), task.cmd, task.data).encode());
        mHandler.postDelayed(mSend, TIME_OUT);
    }

    private void finish(Packet reply) {
        mHandler.removeCallbacks(mSend);
        mSent = 0;
        // The task is taken off and the next one sent before the listener runs. A request made
        // inside the listener therefore queues behind, or goes out at once if the queue is empty.
        Task task = mTasks.poll();
        if (!mTasks.isEmpty()) {
            send();
        }
        task.listener.onReply(reply);
    }

    /** Drops the requests in flight and those waiting, without answering them. */
    void cancel() {
        mHandler.removeCallbacks(mSend);
        mSent = 0;
        mTasks.clear();
    }

    public void handleReadData(Packet packet) {
        // Sender 0 marks a broadcast.
        if (packet.senderId == 0) {
            List<OnReplyListener> listeners = mBroadListeners.get(packet.cmd);
            for (int i = 0; listeners != null && i < listeners.size(); i++) {
                listeners.get(i).onReply(packet);
            }
        } else if (!mTasks.isEmpty() && mTasks.peek().cmd == packet.cmd) {
            finish(packet);
        }
    }

    private void addBroadListener(int cmd, OnReplyListener listener) {
        if (!mBroadListeners.containsKey(cmd)) {
            mBroadListeners.put(cmd, new ArrayList<>());
        }
        mBroadListeners.get(cmd).add(listener);
    }

    public void addFoilBatteryInfoListener(OnDataBroadCaseListener<FoilBatteryInfo> listener) {
        // Each broadcast packet is decoded anew for every listener, starting at the front of its
        // data.
        addBroadListener(0x10, packet -> listener.onDataBroadCase(new FoilBatteryInfo(packet.buffer())));
    }

    public void addFoilSystemStatusListener(OnDataBroadCaseListener<FoilSystemStatus> listener) {
        addBroadListener(0x11, packet -> listener.onDataBroadCase(new FoilSystemStatus(packet.buffer())));
    }

    public void addHandleSystemStatusListener(OnDataBroadCaseListener<HandleSystemStatus> listener) {
        addBroadListener(0x12, packet -> listener.onDataBroadCase(new HandleSystemStatus(packet.buffer())));
    }

    public void addSensorStatusListener(OnDataBroadCaseListener<SensorStatus> listener) {
        addBroadListener(0x13, packet -> listener.onDataBroadCase(new SensorStatus(packet.buffer())));
    }

    public void addRSSListener(OnDataBroadCaseListener<SignalBean> listener) {
        addBroadListener(0x14, packet -> listener.onDataBroadCase(new SignalBean(packet.buffer())));
    }
}
