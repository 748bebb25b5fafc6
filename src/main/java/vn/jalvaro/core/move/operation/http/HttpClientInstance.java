/*
 * Lazily creates a single HttpClientInstance whose client field is an OkHttp client with a network
 * header interceptor and connect, write and read timeouts of 65, 55 and 45 seconds.
 */
package vn.jalvaro.core.move.operation.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OKHttpClient Singleton
 */
public class HttpClientInstance {

    private  static  HttpClientInstance instance;

    private OkHttpClient client = createHttpClient();

    public static HttpClientInstance getInstance(){
        if(instance == null){
            instance = new HttpClientInstance();
        }
        return instance;
    }

    private HttpClientInstance() {

    }

    private OkHttpClient createHttpClient() {

        return new OkHttpClient.Builder()
                .addNetworkInterceptor(new HeaderInterceptor("VietTalk 2.0 Android"))
                .connectTimeout(65, TimeUnit.SECONDS)
                .writeTimeout(55, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getClient(){
        // Builds and returns a new OkHttpClient on every call, with the same three timeouts and no
        // interceptor added.
        return new OkHttpClient.Builder()
                .connectTimeout(65, TimeUnit.SECONDS)
                .writeTimeout(55, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
    }

}
