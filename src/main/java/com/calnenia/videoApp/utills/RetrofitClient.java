/*
 * Builds the single Retrofit instance that the app's API calls share, backed by an OkHttp client
 * with three-minute timeouts and a 30 MiB disk cache under the app's cache directory. Two
 * interceptors work together on caching. The network one stamps every server response as cacheable
 * for two hours, and the application one lets each request accept a cached copy up to two hours
 * past that. A response may therefore be served from the cache for up to four hours after it was
 * fetched.
 */
package com.calnenia.videoApp.utills;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class RetrofitClient extends AppVolleyController {
    private static Retrofit retrofitInstance;

    public static Retrofit buildRetrofit(Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(3, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(3, TimeUnit.MINUTES);
        clientBuilder.readTimeout(3, TimeUnit.MINUTES);
        File httpCacheDirectory = new File( context.getCacheDir(), "offlineCache");
        // 30 * 1024 * 1024 is 31,457,280 bytes.
        clientBuilder.cache( new Cache(httpCacheDirectory, 30 * 1024 * 1024));
        clientBuilder.addNetworkInterceptor(headerInterceptor(context));
        clientBuilder.addInterceptor(cacheInterceptor(context));

        OkHttpClient client = clientBuilder.build();

        // Only the first call builds the instance, so the client, context and BASE_URL in force at
        // that moment are the ones used; later calls return that same instance.
        if(retrofitInstance==null){
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppConstants.BASE_URL);
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.client(client);
            retrofitInstance = builder.build();
        }
        return retrofitInstance;
    }

    /**
     * Network interceptors run only when the request goes to the server and not for cache hits, so
     * both the added header and the rewritten Cache-Control apply only to real exchanges.
     */
    private static Interceptor headerInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                request = request.newBuilder()
                        .header("EXM_CLIENT", "android,1.0")
                        .method(request.method(), request.body()).build();
                Response originalResponse = chain.proceed(request);
                CacheControl cacheControl = new CacheControl.Builder().maxAge(2, TimeUnit.HOURS).build();
                return originalResponse.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }
    private static Interceptor cacheInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxStale(2, TimeUnit.HOURS)
                        .build();
                request = request.newBuilder()
                        .cacheControl(cacheControl)
                        .build();
                return chain.proceed(request);
            }
        };
    }

}
