/*
 * Attaches an Authorization header built from the shared token to each outgoing request when a
 * non-empty token is stored, then continues the chain.
 */
package cn.norvaro.http.api.help;

import android.util.Log;

import cn.norvaro.http.api.base.HttpRuntimeVariable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddAuthHeaderInterceptor implements Interceptor {

    private static final String TAG = AddAuthHeaderInterceptor.class.getSimpleName();

    @Override public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // With no token stored, the request proceeds unchanged.
        if(HttpRuntimeVariable.currentUserToken != null) {
            String token = HttpRuntimeVariable.currentUserToken.getToken();
            if(!token.isEmpty()){
                // addHeader appends, so any Authorization header already on the request is kept
                // alongside this one.
                builder.addHeader("Authorization", " Bearer " + token);
                Log.v(TAG, "set Header Authorization: Bearer");
            }
        }
        return chain.proceed(builder.build());
    }
}
