/*
 * An empty class; it declares no fields, constructors or methods.
 */
package cn.norvaro.http.api.base;

public class HttpConstant {
}
