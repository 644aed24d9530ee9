/*
 * Stand-in for the Nabto P2P client library (com.nabto.api), which no registry serves: a small
 * working replacement with the members the app calls. See NabtoApi for how tunnels work here.
 */
package com.nabto.api;

public enum NabtoTunnelState {
    CLOSED, CONNECTING, READY_FOR_RECONNECT, UNKNOWN, LOCAL, REMOTE_P2P, REMOTE_RELAY, REMOTE_RELAY_MICRO
}
