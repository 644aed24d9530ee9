/*
 * Carries either a result or a command with its event code. Each constructor leaves the other
 * fields null or zero.
 */
package com.norvaro.message.eventbus;

import lombok.Data;

@Data
public class CarStatusMessage {
    private int cmdEvent;
    private String cmd;
    private String result;

    public CarStatusMessage(String result) {
        this.result = result;
    }

    public CarStatusMessage(int cmdEvent, String cmd) {
        this.cmdEvent = cmdEvent;
        this.cmd = cmd;
    }
}
