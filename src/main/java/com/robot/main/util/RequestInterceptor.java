/*
 * Rewrites each outgoing OkHttp request before passing it down the chain. Configured headers are
 * appended and listed header names are stripped. Query parameters are added to the URL, and extra
 * form fields are appended to URL-encoded POST bodies. The Builder fills the four maps of one
 * interceptor instance and build returns that same instance. The maps keep insertion order, so
 * parameters and headers are written in the order they were added, and a repeated key keeps only
 * its last value.
 */
package com.robot.main.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Interceptor that adds headers, query params and form params to requests.
 *
 *   <pre>
 * example :
 * RequestInterceptor interceptor = new RequestInterceptor.Builder()
 *                 .addRemovedHeaders(...)
 *                 .addFormParam(...)
 *                 .addFormParams(...).build();
 *   </pre>
 *
 */

public class RequestInterceptor implements Interceptor {

    /**
     * Query parameters appended to every request URL; they are added, not replaced, so an existing
     * parameter of the same name stays in the URL.
     */
    Map<String, String> urlParams;
    Map<String, String> formParams;
    Map<String, String> headers;
    /**
     * Header names removed from every request, including any of the same name from the headers
     * map.
     */
    List<String> removedHeaders;

    private RequestInterceptor() {
        urlParams = new LinkedHashMap<>();
        formParams = new LinkedHashMap<>();
        headers = new LinkedHashMap<>();
        removedHeaders = new ArrayList<>();
    }

    /**
     * 实现OkHttp中的Interceptor类拦截Request和Response，在拦截中更改请求
     * @param chain chain
     * @return Response
     * @throws IOException exception
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        // One header builder is shared by the add and remove steps, so removals apply after
        // additions: a name present in both headers and removedHeaders ends up absent.
        Headers.Builder newHeaderBuilder = request.headers().newBuilder();

        // Add headers
        if (headers.size() > 0) {
            for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
                // add keeps any existing values for the name, so a header already on the request
                // is sent with both the old and the new value.
                newHeaderBuilder.add(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            builder.headers(newHeaderBuilder.build());
        }

        //removeHeaders
        if (removedHeaders.size() > 0) {
            for (String removedHeader : removedHeaders) {
                newHeaderBuilder.removeAll(removedHeader);
            }
            builder.headers(newHeaderBuilder.build());
        }

        //Add Query Params
        if (urlParams.size() > 0) {
            // When this runs, request becomes the built copy with the new URL and headers, so
            // isFormPost below checks the rewritten request; its method and body are unchanged.
            request = addQueryParams(
                    request.url().newBuilder(), builder, urlParams);
        }


        // Add form params.
        if (formParams.size() > 0 && isFormPost(request)) {

            FormBody.Builder bodyBuilder = new FormBody.Builder();

            for (Map.Entry<String, String> stringStringEntry : formParams.entrySet()) {
                bodyBuilder.add(stringStringEntry.getKey(), stringStringEntry.getValue());
            }

            FormBody newFormBody = bodyBuilder.build();

            // Existing body text is joined with the new fields: body "a=1" plus form param b=2
            // gives "a=1&b=2", while an empty or absent body gives just "b=2". The result replaces
            // the body as a form-urlencoded UTF-8 POST body.
            String bodyStr = bodyToString(request.body());

            bodyStr += (bodyStr.length() > 0 ? "&" : "") + bodyToString(newFormBody);
            RequestBody newBody = RequestBody
                .create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), bodyStr);
            builder.post(newBody);
        }


        return chain.proceed(builder.build());
    }

    //Match post and body not null and body type is www
    private boolean isFormPost(Request request) {
        if (request == null) {
            return false;
        }

        if (!TextUtils.equals(request.method(), "POST")) {
            return false;
        }

        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return false;
        }

        // Only the subtype is compared, so "application/x-www-form-urlencoded; charset=UTF-8"
        // qualifies while a multipart or JSON body does not.
        MediaType mediaType = requestBody.contentType();
        if (mediaType == null) {
            return false;
        }

        if (!TextUtils.equals(mediaType.subtype(), "x-www-form-urlencoded")) {
            return false;
        }

        return true;
    }

    /**
     * Add Query Params
     */
    private Request addQueryParams(HttpUrl.Builder httpBuilder, Request.Builder builder,
        Map<String, String> urlParams) {
        // Callers reach this only with a non-empty map; the empty branch returns null rather than
        // a request.
        if (urlParams.size() > 0) {
            for (Map.Entry<String, String> stringStringEntry : urlParams.entrySet()) {
                httpBuilder.addQueryParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            builder.url(httpBuilder.build());
            return builder.build();
        }
        return null;
    }


    /**
     * Serialises a body into an okio Buffer and reads it back as UTF-8; a null body yields an
     * empty string.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final okio.Buffer buffer = new okio.Buffer();
           if (request != null){
               request.writeTo(buffer);
               return buffer.readUtf8();
           }else {
               return "";
           }
        } catch (final IOException e) {
            return "did not work";
        }
    }


    public static class Builder {

        /**
         * Every add call mutates this single instance, which build hands out as is.
         */
        RequestInterceptor interceptor = new RequestInterceptor();

        public Builder addFormParam(String key, String value) {
            interceptor.formParams.put(key, value);
            return this;
        }

        public Builder addFormParams(Map<String, String> paramsMap) {
            interceptor.formParams.putAll(paramsMap);
            return this;
        }

        public Builder addHeader(String key, String value) {
            interceptor.headers.put(key, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> headersMap) {
            interceptor.headers.putAll(headersMap);
            return this;
        }

        public Builder addRemovedHeader(String name) {
            // Names with ':' are rejected with IllegalArgumentException.
            if (name.indexOf(":") != -1) {
                throw new IllegalArgumentException("Unexpected header: " + name);
            } else {
                this.interceptor.removedHeaders.add(name);
                return this;
            }
        }

        public Builder addRemovedHeaders(List<String> names) {
            for (String name : names) {
                // Names before the first one with ':' have already been added when the
                // exception is thrown.
                if (name.indexOf(":") != -1) {
                    throw new IllegalArgumentException("Unexpected header: " + name);
                }
                this.interceptor.removedHeaders.add(name);
            }
            return this;
        }

        public Builder addQueryParam(String key, String value) {
            interceptor.urlParams.put(key, value);
            return this;
        }

        public Builder addQueryParams(Map<String, String> paramsMap) {
            interceptor.urlParams.putAll(paramsMap);
            return this;
        }

        public RequestInterceptor build() {
            return this.interceptor;
        }
    }


}
