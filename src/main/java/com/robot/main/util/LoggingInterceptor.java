package com.robot.main.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each call of ApiClient's clients: the request line, then the status and time taken. */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "ApiClient";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        LogUtils.debug(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        LogUtils.debug(TAG, "<-- " + response.code() + " " + request.url() + " ("
                + (System.nanoTime() - start) / 1000000 + " ms)");
        return response;
    }
}
