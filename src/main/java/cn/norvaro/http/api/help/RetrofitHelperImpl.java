/*
 * Builds Retrofit service proxies for a base URL, using RxJava2 call adaptation, Jackson
 * conversion and an OkHttp client from writeLogClient. Each call builds a new client and Retrofit
 * instance.
 */
package cn.norvaro.http.api.help;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitHelperImpl<T> {

    public Retrofit retrofit;

    /**
     * 处理okHttp打印
     */
    public OkHttpClient writeLogClient(){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request lines and bodies carry passwords and session tokens, so none are printed.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Application interceptors run in the order added, so the logging interceptor sees the
        // request before the Authorization header is attached.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().addInterceptor(logging)
                .addInterceptor(new AddAuthHeaderInterceptor())
                .build();
        return mOkHttpClient;
    }

    /**
     * 拿到相应的Service
     */
    public T getService(String baseUrl, Class clazz){
        // The result is an unchecked cast to T, so a clazz not matching T fails with
        // ClassCastException only where the caller uses the service.
        if (createRetrofit(baseUrl) != null) {
            return (T) createRetrofit(baseUrl).create(clazz);
        }
        throw new NullPointerException("createRetrofit method can't return null !");
    }

    /**
     * 创建retrofit对象
     * @return 不能为空
     */
    public Retrofit createRetrofit(String baseUrl){
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                //增加返回值为Jackson的支持(以实体类返回)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(writeLogClient())
                .build();
    }
}
