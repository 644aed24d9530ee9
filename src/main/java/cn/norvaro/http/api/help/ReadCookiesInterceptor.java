/*
 * Copies the cookie strings stored in the shared token onto each outgoing request, one Cookie
 * header per stored string, before proceeding.
 */
package cn.norvaro.http.api.help;

import android.util.Log;

import cn.norvaro.http.api.base.HttpRuntimeVariable;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReadCookiesInterceptor implements Interceptor {

    private static final String TAG = "ReadCookiesInterceptor";

    @Override public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if(HttpRuntimeVariable.currentUserToken != null) {
            HashSet<String> cookies = HttpRuntimeVariable.currentUserToken.getCookie();
            // A null or empty set adds nothing, and the request is sent as built.
            if(cookies != null && cookies.size() > 0) {
                // HashSet iteration order is unspecified, so the Cookie headers can come out in a
                // different order between requests.
                for (String cookie : cookies) {
                    builder.addHeader("Cookie", cookie);
                    Log.v("OkHttp", "Adding Header: Cookie");
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
