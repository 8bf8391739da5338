package com.cydavel.core.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttpClient of the app; requests are sent asynchronously.
 *
 * Setting: the Java system property {@code backend.url} (for example
 * {@code -Dbackend.url=http://127.0.0.1:8080}). When it is set, every request's scheme, host and
 * port are replaced by the ones it names, keeping path and query, so the app talks to the backend
 * stand-in. It is read on each request. Without it requests go to the hosts the code names.
 */
public class CommonOkHttpClient {

    public static final String BACKEND_URL_PROPERTY = "backend.url";

    private static final int TIME_OUT = 30;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(redirect(chain.request()));
                }
            })
            .build();

    private static Request redirect(Request request) {
        String base = System.getProperty(BACKEND_URL_PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            return request;
        }
        HttpUrl target = HttpUrl.parse(base.trim());
        if (target == null) {
            throw new IllegalArgumentException(BACKEND_URL_PROPERTY + " is not a URL: " + base);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return request.newBuilder().url(url).build();
    }

    public static Call sendRequest(Request request, Callback callback) {
        Call call = CLIENT.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
