/*
 * Captures Set-Cookie headers from each response into the shared token, creating the token if
 * absent, so ReadCookiesInterceptor can send them on later requests.
 */
package cn.norvaro.http.api.help;

import android.util.Log;

import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.model.entity.UserToken;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SaveCookiesInterceptor implements Interceptor {

    private static final String TAG = "SaveCookiesInterceptor";

    @Override public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // Responses without Set-Cookie leave previously stored cookies untouched.
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {

            HashSet<String> cookies = new HashSet<>();

            for (String header : originalResponse.headers("Set-Cookie")) {
                Log.v(TAG, "get Header 2: Set-Cookie");
                cookies.add(header);
            }

            if(HttpRuntimeVariable.currentUserToken == null){
                HttpRuntimeVariable.currentUserToken = new UserToken();
            }
            // The new set replaces the stored cookies rather than merging; each whole header value
            // is kept unparsed and duplicates collapse.
            HttpRuntimeVariable.currentUserToken.setCookie(cookies);
        }
        return originalResponse;
    }
}
