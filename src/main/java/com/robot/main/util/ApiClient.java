/*
 * Sends HTTP requests to one base URL through a single shared OkHttpClient and hands the results
 * back to callers. getInstance builds the one instance from the application context. The
 * constructor sets the static baseUrl, builds the client with RequestInterceptor and
 * LoggingInterceptor, and binds a Handler to the main looper. Each request method turns a
 * parameter map into a GET query, an encoded form string or a FormBody, sends it to
 * baseUrl/method, and either blocks or enqueues the call. Enqueued results, download progress and
 * failures reach callers through notifySuccess, notifyFailure and notifyProgress, which post to
 * the main thread; fetchContentLength instead calls back on its worker thread.
 */
package com.robot.main.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.robot.ui.statistics.SignatureChecker;
import com.alibaba.fastjson.JSONObject;
import com.garritix.main.core.client.ClientUtils;
import com.robot.main.BaseApplication;
import com.robot.main.cms.AppExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiClient {

  /**
   * These three values select the request form in request; any other type value sends nothing.
   */
  public static final int TYPE_POST_FORM = 1;
  public static final int TYPE_POST_JSON = 2;
  public static final int TYPE_GET = 0;
  private static final String TAG = ApiClient.class.getSimpleName();
  private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
  private static final MediaType MARKDOWN_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
  /**
   * Shared by all instances and replaced by every constructor call; each request URL is built as
   * baseUrl + "/" + method.
   */
  private static String baseUrl = "http://sandbox.example/parellel_api/api/v1";
  /**
   * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
   * constructed object.
   */
  private static volatile ApiClient instance;
  private okhttp3.OkHttpClient client;
  private Context context;
  /**
   * Posts callbacks onto the main looper of the context given to the constructor.
   */
  private Handler mainHandler;

  /**
   * Only the first call's context is used, and it is reduced to the application context; later
   * calls return the same instance whatever context they pass.
   */
  public static ApiClient getInstance(Context context) {
    if (instance == null) {
      synchronized (ApiClient.class) {
        if (instance == null) {
          instance = new ApiClient(context.getApplicationContext());
        }
      }
    }

    return instance;
  }

  /**
   * Collects device, app, language, network and token values into an insertion-ordered map and
   * passes them to RequestInterceptor.Builder.addQueryParams. The values are read once, when this
   * method runs, so ts and vc are fixed for the client that uses the returned interceptor;
   * downloadFile calls this again to get fresh ones.
   */
  private RequestInterceptor buildInterceptor(Context context) {
    Map<String,String> params = new LinkedHashMap<String,String>();
    params.put("h",""+ViewUtils.getScreenWidth());
    params.put("w",""+ViewUtils.getScreenWidth());
    params.put("model", ClientUtils.getModel());
    params.put("vendor", ClientUtils.getVendor());
    params.put("sdk",ClientUtils.getSdkVersion());
    params.put("dpi",""+ViewUtils.getDensity());
    params.put("pkg",ClientUtils.getPackageName(context));
    params.put("v",""+ClientUtils.getVersionCode(context));
    params.put("vn",ClientUtils.getVersionName(context));
    params.put("vs","1");
    params.put("lc","2");
    String token = SignatureChecker.getToken(BaseApplication.getInstance());
    params.put("tk",token);
    params.put("lang",ClientUtils.getLanguage());
    params.put("os","android");
    params.put("op",""+ViewUtils.getScreenWidth());
    params.put("local",ClientUtils.getLanguage());
    params.put("ntt", NetworkUtils.getNetworkType());
    String ts = ""+System.currentTimeMillis();

    params.put("ts",ts);
    // vc is derived from the token and this same ts, so both values in the map come from one
    // moment.
    String vc = DeviceIdUtil.getVerifyCode(token,ts);
    params.put("vc", vc);

    return new RequestInterceptor.Builder()
            .addQueryParams(params)
            .build();
  }

  /**
   * This constructor is public, so it can run apart from getInstance, and each run overwrites the
   * static baseUrl for every instance. RequestInterceptor is added before LoggingInterceptor, so
   * the logger sees the request after the interceptor has handled it.
   */
  public ApiClient(Context context) {
    baseUrl = ServerUrls.resolve("https://api.example/api/v1");
    this.context = context;
    final RequestInterceptor requestInterceptor = buildInterceptor(context);
    // 1.初始化okhttp
    client = new okhttp3.OkHttpClient()
            .newBuilder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .addInterceptor(requestInterceptor)
            .addInterceptor(new LoggingInterceptor())
            .build();
    // 2.handler
    mainHandler = new Handler(context.getMainLooper());
  }

  /**
   * Blocking form: it runs on the calling thread, returns nothing and reports nothing to the
   * caller, and errors are only logged. Android rejects network I/O on the main thread, so this
   * must be called from a worker.
   */
  public void request(String method, int type, HashMap<String, String> params) {
    switch (type) {
      case TYPE_GET:
        doGet(method, params);
        break;
      case TYPE_POST_FORM:
        doPostForm(method, params);
        break;
      case TYPE_POST_JSON:
        doPostJson(method, params);
        break;
    }
  }

  /**
   * Asynchronous form: returns the enqueued Call, which the caller may cancel. It returns null
   * when type is unknown or the request could not be built, and in that case no callback fires.
   */
  public <T> Call request(String method, int type, HashMap<String, String> params,
      Callback<T> callback) {
    switch (type) {
      case TYPE_GET:
        return doGet(method, params, callback);
      case TYPE_POST_FORM:
        return doPostForm(method, params, callback);
      case TYPE_POST_JSON:
        return doPostJson(method, params, callback);
    }
    return null;
  }

  // get 请求
  private void doGet(String method, HashMap<String, String> params) {
    StringBuilder tempParams = new StringBuilder();
    try {
      int pos = 0;
      // Example: {a="1 b", c="x"} becomes a=1+b&c=x, because URLEncoder writes a space as +.
      // HashMap iteration decides the pair order. A null value makes URLEncoder throw; the catch
      // logs it and nothing is sent.
      for (String key : params.keySet()) {
        if (pos > 0) {
          tempParams.append("&");
        }
        tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
        pos++;
      }
      // The ? is appended even when params is empty, which gives baseUrl/method?.
      String requestUrl = String.format("%s/%s?%s", baseUrl, method, tempParams.toString());
      Request request = newRequestBuilder().url(requestUrl).build();
      // string() reads the whole body and closes the response, but its content is not used.
      okhttp3.Call call = client.newCall(request);
      // 执行请求
      call.execute().body().string();
    } catch (Exception e) {
      LogUtils.debug(TAG, e.toString());
    }
  }

  // post 请求 form表单形式上传
  private void doPostForm(String method, HashMap<String, String> params) {
    // Builds the same encoded pair string as doGet and sends it as the request body with
    // FORM_MEDIA_TYPE.
    try {
      StringBuilder tempParams = new StringBuilder();
      int pos = 0;
      for (String key : params.keySet()) {
        if (pos > 0) {
          tempParams.append("&");
        }
        tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
        pos++;
      }
      String requestUrl = String.format("%s/%s", baseUrl, method);

      RequestBody formBody = RequestBody.create(FORM_MEDIA_TYPE, tempParams.toString());
      Request request = newRequestBuilder().url(requestUrl).post(formBody).build();
      okhttp3.Call call = client.newCall(request);
      // 执行请求
      okhttp3.Response response = call.execute();
      // Only a 2xx body is read and logged.
      if (response.isSuccessful()) {

        LogUtils.debug(TAG, "response ----->" + response.body().string());
      }
    } catch (Exception e) {
      LogUtils.debug(TAG, e.toString());
    }
  }


  /**
   * Sends the pairs as an application/x-www-form-urlencoded FormBody. FormBody encodes the values
   * itself, so they are passed raw here.
   */
  private void doPostJson(String method, HashMap<String, String> params) {
    try {
      FormBody.Builder builder = new FormBody.Builder();
      for (String key : params.keySet()) {
        builder.add(key, params.get(key));
      }
      FormBody formBody = builder.build();
      String requestUrl = String.format("%s/%s", baseUrl, method);
      Request request = newRequestBuilder()
              .url(requestUrl)
              .post(formBody)
              .build();
      okhttp3.Call call = client.newCall(request);
      // 执行请求
      okhttp3.Response response = call.execute();
      if (response.isSuccessful()) {
        LogUtils.debug(TAG, "response ----->" + response.body().string());
      }
    } catch (Exception e) {
      LogUtils.debug(TAG, e.toString());
    }
  }


  // get 请求
  private <T> okhttp3.Call doGet(String method, HashMap<String, String> params, Callback<T> callback) {
    // Values go into the query without URLEncoder, so callers must pass them already encoded. An
    // empty map gives a URL with no query string.
    StringBuilder tempParams = new StringBuilder();
    try {
      int pos = 0;
      for (String key : params.keySet()) {
        if (pos > 0) {
          tempParams.append("&");
        }
        tempParams.append(String.format("%s=%s", key, params.get(key)));
        pos++;
      }
      LogUtils.debug(TAG, "tempParams == " + tempParams.toString());
      String requestUrl;
      if (TextUtils.isEmpty(tempParams.toString())) {
        requestUrl = String.format("%s/%s", baseUrl, method);
      } else {
        requestUrl = String.format("%s/%s?%s", baseUrl, method, tempParams.toString());
      }
      LogUtils.debug(TAG, "requestUrl == " + requestUrl);
      Request request = newRequestBuilder().url(requestUrl).build();
      okhttp3.Call call = client.newCall(request);
      // enqueue runs the call on OkHttp's dispatcher threads. Both handlers below forward to
      // notifyFailure or notifySuccess, which move the result to the main thread.
      call.enqueue(new okhttp3.Callback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException exception) {

          notifyFailure("访问失败", callback);
          LogUtils.debug(TAG, exception.toString());
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
          // 200 is success; 400 and 500 have messages of their own, and any other status fails.
          if (response.code() == 200) {
            String json = response.body().string();
            LogUtils.debug(TAG, "response ----->" + json);
            // The unchecked cast passes the String body as T, so T must be String or a supertype
            // of it, or the caller's onSuccess fails with ClassCastException.
            notifySuccess((T) json, callback);
          } else if (response.code() == 400) {
            LogUtils.debug(TAG, "参数错误 ----->" + response.body().string());
            notifyFailure("参数错误", callback);
          } else if (response.code() == 500) {
            LogUtils.debug(TAG, "服务器内部错误 ----->" + response.body().string());
            notifyFailure("服务器内部错误", callback);
          } else {
            // The other branches release the response through string(), which closes it after
            // reading. This branch reads nothing, so it closes the response explicitly.
            response.close();
            notifyFailure("服务器访问错误", callback);
          }
        }
      });

      return call;
    } catch (Exception e) {
      LogUtils.debug(TAG, e.toString());
    }
    return null;
  }

  // post 请求 form表单形式上传
  private <T> okhttp3.Call doPostForm(String method, HashMap<String, String> params,
      Callback<T> callback) {
    // Sends the same encoded body as the blocking doPostForm, but delivers the outcome to
    // callback.
    try {
      StringBuilder tempParams = new StringBuilder();
      int pos = 0;
      for (String key : params.keySet()) {
        if (pos > 0) {
          tempParams.append("&");
        }
        tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
        pos++;
      }
      RequestBody formBody = RequestBody.create(FORM_MEDIA_TYPE, tempParams.toString());
      String requestUrl = String.format("%s/%s", baseUrl, method);
      Request request = newRequestBuilder()
          .url(requestUrl)
          .post(formBody)
          .build();
      okhttp3.Call call = client.newCall(request);
      call.enqueue(new okhttp3.Callback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException exception) {
          notifyFailure("访问失败", callback);
          LogUtils.debug(TAG, exception.toString());
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
          // isSuccessful accepts every 2xx code, a wider range than the 200-only test in the async
          // doGet.
          if (response.isSuccessful()) {
            String json = response.body().string();
            LogUtils.debug(TAG, "response ----->" + json);
            notifySuccess((T) json, callback);
          } else {
            String json = response.body().string();
            LogUtils.debug(TAG, "response ----->" + json);
            if (!TextUtils.isEmpty(json)) {
              // An error body is parsed with fastjson and its "message" field is passed on. If
              // that field is absent, onFailure receives null. A non-JSON body, such as a proxy's
              // error page, fails with the generic message.
              try {
                com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(json);
                String message = jsonObject.getString("message");
                notifyFailure(message, callback);
              } catch (com.alibaba.fastjson.JSONException e) {
                notifyFailure("服务器访问错误", callback);
              }
            } else {
              notifyFailure("服务器访问错误", callback);
            }
          }
        }
      });
      return call;
    } catch (Exception e) {
      LogUtils.debug(TAG, e.toString());
    }
    return null;
  }


  /**
   * Sends the same FormBody as the blocking doPostJson and handles the response like the async
   * doPostForm, including the message lookup in error bodies.
   */
  private <T> okhttp3.Call doPostJson(String method, HashMap<String, String> params,
      Callback<T> callback) {
    try {
      FormBody.Builder builder = new FormBody.Builder();
      for (String key : params.keySet()) {
        builder.add(key, params.get(key));
      }
      FormBody formBody = builder.build();
      String requestUrl = String.format("%s/%s", baseUrl, method);
      Request request = newRequestBuilder().url(requestUrl).post(formBody).build();
      okhttp3.Call call = client.newCall(request);
      call.enqueue(new okhttp3.Callback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException exception) {
          notifyFailure("访问失败", callback);
          LogUtils.debug(TAG, exception.toString());
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
          if (response.isSuccessful()) {
            String json = response.body().string();
            LogUtils.debug(TAG, "response ----->" + json);
            notifySuccess((T) json, callback);
          } else {
            String json = response.body().string();
            LogUtils.debug(TAG, "response ----->" + json);
            if (!TextUtils.isEmpty(json)) {
              try {
                com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(json);
                String message = jsonObject.getString("message");
                notifyFailure(message, callback);
              } catch (com.alibaba.fastjson.JSONException e) {
                notifyFailure("服务器访问错误", callback);
              }
            } else {
              notifyFailure("服务器访问错误", callback);
            }
          }
        }
      });
      return call;
    } catch (Exception e) {
      LogUtils.debug(TAG, e.toString());
    }

    return null;
  }


  /**
   * Every request built here carries a form Content-Type header, including GETs that have no body.
   * fetchContentLength and downloadFile build their requests without it.
   */
  private Request.Builder newRequestBuilder() {
    return new Request.Builder()
            .header("Content-Type", "application/x-www-form-urlencoded");
  }

  /**
   * Runs on AppExecutor, and the callback is invoked on that worker thread, not through
   * mainHandler. A length such as 1048576 arrives as "1048576"; a failed request calls onFailure.
   * This method always returns null.
   */
  public <T> okhttp3.Call fetchContentLength(final String url, final Callback<T> callback) {
    // 1.调用异步方法
    AppExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        Request request  = new Request.Builder()
                .url(url)
                .build();
        try {
          // Uses the shared client, so RequestInterceptor and LoggingInterceptor apply to this url
          // too. execute blocks this worker thread until the response arrives.
          okhttp3.Response response = ApiClient.this.client.newCall(request).execute();
          if(response!=null && response.isSuccessful()) {
            // contentLength comes from the response headers without reading the body. OkHttp
            // reports -1 when the length is unknown, and the callback then receives "-1".
            long contentLength = response.body().contentLength();
            // Closing first frees the connection before control passes to the caller's code.
            response.close();
            callback.onSuccess((T) (""+contentLength));
          } else {
            response.close();
            callback.onFailure("" + response.code());
          }
        } catch (IOException e) {
          e.printStackTrace();
          callback.onFailure(e.toString());
        }
      }
    });
    return null;
  }

  // 错误统一回调
  private <T> void notifyFailure(final String errInfo, final Callback<T> callback) {
    // Posting reports the failure on the main thread even when this is called from an OkHttp
    // thread. A null callback is skipped, so requests may be sent without one.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onFailure(errInfo);
        }
      }
    });
  }

  // 成功统一回调
  private <T> void notifySuccess(final T body, final Callback<T> callback) {
    // Makes the same main-thread hop as notifyFailure and hands the body over unchanged.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onSuccess(body);
        }
      }
    });
  }

  /**
   * Starts or resumes a download of url into localPath/fileName from byte startPoint. Each call
   * creates its own client with 60-second timeouts and a freshly built interceptor, so ts and vc
   * are new. Progress, the finished File and failures all reach callback on the main thread, and T
   * must accept a File.
   */
  public <T> void downloadFile(final String fileName, final String url, final String localPath,
      final long startPoint, final ProgressCallback<T> callback) {
    RequestInterceptor requestInterceptor = buildInterceptor(context);
    final okhttp3.OkHttpClient downloadClient = new okhttp3.OkHttpClient()
            .newBuilder()
            .connectTimeout(60000, TimeUnit.MILLISECONDS)
            .readTimeout(60000, TimeUnit.MILLISECONDS)
            .writeTimeout(60000, TimeUnit.MILLISECONDS)
            .addInterceptor(requestInterceptor)
            .addInterceptor(new LoggingInterceptor())
            .build();
    // 1.调用异步方法
    // 3.下载文件
    AppExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // RANGE asks for the bytes from startPoint to the end; a startPoint of 0 asks for the
        // whole file.
        Request request  = new Request.Builder()
                .header("RANGE", "bytes=" + startPoint + "-")
                .url(url)
                .build();
        // The call is enqueued below, so this executor task ends quickly and the transfer itself
        // runs on OkHttp's dispatcher thread.
        final okhttp3.Call call = downloadClient.newCall(request);

        final File file = new File(localPath, fileName);

        final File parentFile = file.getParentFile();
        // getParentFile is the localPath directory, and mkdirs creates any missing levels of it.
        if (!parentFile.exists()) {

          parentFile.mkdirs();

        }

        if (!file.exists()) {

          try {
            // The file is created before the request so that RandomAccessFile can open it in rw
            // mode. A failure here is only printed, and the request still goes ahead.
            file.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }

        }
        // 2.请求
        call.enqueue(new okhttp3.Callback() {
          @Override
          public void onFailure(okhttp3.Call call, IOException e) {

            Log.d(TAG, e.toString());
            notifyFailure("下载失败", callback);

          }

          @Override
          public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

            InputStream is = null;
            // Each read takes up to 1024 bytes, and each read posts one progress update.
            byte[] buf = new byte[1024];
            int len = 0;
            RandomAccessFile raf = null;
            // Any non-2xx status ends as a download failure without touching the file.
            if (!response.isSuccessful()) {
              response.close();
              notifyFailure("下载失败", callback);
              return;
            }
            // A server that ignores the range sends the whole file (200, not 206), which is then
            // written from the start.
            final long offset = response.code() == 206 ? startPoint : 0;
            try {
              // Adding offset makes progress cover the whole file: 3072 from the response plus
              // offset 1024 gives total 4096, with current starting at 1024.
              final long total = response.body().contentLength() + offset;
              LogUtils.debug(TAG, "total------>" + total);
              LogUtils.debug(TAG, "startPoint----->" + startPoint);
              long current = offset;

              is = response.body().byteStream();
              raf = new RandomAccessFile(file, "rw");
              // seek keeps the bytes already on disk before offset. With offset 0, the new body is
              // written from the start of the file.
              raf.seek(offset);
              // Example: with offset 1024 and a 3072-byte body read in full 1024-byte chunks,
              // current goes 2048, 3072, 4096, so the last progress update equals total.
              while ((len = is.read(buf)) != -1) {
                current += len;
                raf.write(buf, 0, len);
                LogUtils.debug(TAG, "current------>" + current);
                // 下载中
                notifyProgress(total,current,callback);
              }

              // The finally block below closes the stream and the file even when a read or a write
              // throws.
              response.body().close();

              // The unchecked cast hands the File over as T.
              notifySuccess((T) file, callback);
            } catch (IOException e) {
              LogUtils.debug(TAG, e.toString());
              notifyFailure("下载失败", callback);
            } finally {
              try {
                if (is != null) {
                  is.close();
                }
                if (raf != null) {
                  raf.close();
                }
              } catch (IOException e) {
                LogUtils.debug(TAG, e.toString());
              }
            }

          }

        });
      }

    });
  }

  /**
   * Posts each total/current pair to the main thread in order, so onProgress sees current rise. A
   * null callback is skipped.
   */
  private <T> void notifyProgress(final long total, final long current, final ProgressCallback<T> callback) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onProgress(total, current);
        }
      }
    });
  }

  /**
   * Result listener for the async requests. Depending on the path, onFailure receives a fixed
   * message, a status code, a server "message" value (possibly null) or an exception string.
   */
  public interface Callback<T> {

    void onSuccess(final T body);

    void onFailure(final String err);
  }

  /**
   * Only downloadFile uses this interface; it adds onProgress to the same success and failure
   * path.
   */
  public interface ProgressCallback<T> extends Callback<T> {
    void onProgress(final long total, final long current);
  }
}
