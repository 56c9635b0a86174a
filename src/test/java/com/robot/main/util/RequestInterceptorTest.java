/*
 * Runs a real OkHttp call through RequestInterceptor and then a capturing interceptor that answers
 * by itself. No network is used, and the request can be inspected exactly as RequestInterceptor
 * passes it on.
 */
package com.robot.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestInterceptorTest {

    @Test
    public void aRemovedHeaderIsNotSent() throws Exception {
        Request[] sent = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor.Builder().addRemovedHeader("X-Debug").build())
                .addInterceptor(chain -> {
                    sent[0] = chain.request();
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();

        client.newCall(new Request.Builder().url("http://api.example/users")
                .header("X-Debug", "1").header("Accept", "*/*").build()).execute();

        assertNull(sent[0].header("X-Debug"));
        assertEquals("*/*", sent[0].header("Accept"));
    }
}
