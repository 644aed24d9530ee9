/*
 * Holds one client id string with Lombok-generated accessors.
 */
package com.norvaro.message.eventbus;

import lombok.Data;

@Data
public class P2pInfoMessage {
    private String ClientId;
}
