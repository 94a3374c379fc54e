/*
 * Lazily builds one shared Retrofit implementation of IMGoldBird for APIManage.BASE_URL, with Gson
 * conversion. An OkHttp interceptor puts a "key" header on every request, and the callbacks of
 * enqueued calls are posted to the main thread through a Handler.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.os.Handler;
import android.os.Looper;

import com.quaveno.lzl.mgoldenbird.api.APIManage;
import com.quaveno.lzl.mgoldenbird.api.IMGoldBird;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求：每个请求都在请求头 key 中带上手机的key值(EncryUtils.keyEncry)，服务器据此识别用户；
 * 回调在主线程执行
 */
public class RetrofitUtils {
    private static IMGoldBird service;

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls return the
     * cached one.
     */
    public static synchronized IMGoldBird getIMGoldBird() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            // header() replaces any existing "key" header instead of adding a
                            // second one, and keyEncry is called anew for each request, so the
                            // value isn't fixed when the client is built.
                            Request request = chain.request().newBuilder()
                                    .header("key", EncryUtils.keyEncry())
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(APIManage.BASE_URL)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        // Because callbacks run on the main thread, they can touch views directly.
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(IMGoldBird.class);
        }
        return service;
    }
}
