/*
 * Holds one user id string. fastjson's snake_case naming writes it under the key user_id.
 */
package com.norvaro.message.eventbus;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import lombok.Data;

@Data
@JSONType(naming = PropertyNamingStrategy.SnakeCase)
public class UserLogoutMessage {
	private String userId;
}
