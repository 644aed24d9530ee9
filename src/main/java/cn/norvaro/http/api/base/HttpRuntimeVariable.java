/*
 * Holds the single process-wide login token that the request interceptors read and update.
 */
package cn.norvaro.http.api.base;

import cn.norvaro.http.api.model.entity.UserToken;

public class HttpRuntimeVariable {

    public static UserToken currentUserToken = null;

    public HttpRuntimeVariable() { }

}
