/*
 * A plain mutable bean that carries an event code, a tunnel state, a list of device names and a
 * tunnel host. Unset fields stay zero or null.
 */
package com.norvaro.message;

import java.util.ArrayList;

public class NabtoMessage {
    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int mEvent) {
        this.mEvent = mEvent;
    }

    public int getTunnelState() {
        return mTunnelState;
    }

    public void setTunnelState(int mTunnelState) {
        this.mTunnelState = mTunnelState;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this message.
     */
    public ArrayList<String> getDevices() {
        return mDevices;
    }

    public void setDevices(ArrayList<String> mDevices) {
        this.mDevices = mDevices;
    }

    public String getTunnelHost() {
        return mTunnelHost;
    }

    public void setTunnelHost(String mTunnelHost) {
        this.mTunnelHost = mTunnelHost;
    }

    private int mEvent;
    private int mTunnelState;
    private ArrayList<String> mDevices;
    private String mTunnelHost;
}
