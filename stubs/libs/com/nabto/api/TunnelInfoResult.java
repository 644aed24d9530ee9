/*
 * Stand-in for the Nabto P2P client library (com.nabto.api), which no registry serves: a small
 * working replacement with the members the app calls. See NabtoApi for how tunnels work here.
 */
package com.nabto.api;

public class TunnelInfoResult {
    private final NabtoTunnelState state;

    TunnelInfoResult(NabtoTunnelState state) {
        this.state = state;
    }

    public NabtoTunnelState getTunnelState() {
        return state;
    }
}
