/*
 * Builds, once per process, the Retrofit client that turns ApiService's annotated methods into
 * HTTP calls returning RxJava Observables, and picks the server roots the app talks to.
 * getApiService() triggers the lazy creation of the single ApiClient through Holder. Its
 * constructor wires an OkHttp client with two interceptors, Gson conversion and the RxJava call
 * adapter, then asks Retrofit for the ApiService implementation. getBaseUrl reads the system
 * property torvofen.server only during that construction, but getH5Url reads it on every call, so
 * setting it after the first getApiService() moves H5 pages but not API calls.
 */
package com.torvofen.app.http;

import com.evdanix.signature.RequestInspector;
import com.evdanix.signature.RequestLogInspector;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public ApiService apiService;
    private Retrofit retrofit;

    public static ApiService getApiService() {
        return Holder.INSTANCE.apiService;
    }

    private static class Holder {
        /**
         * The JVM runs Holder's initializer only on first access, inside getApiService(), and
         * class initialization is synchronized, so concurrent first calls still build exactly one
         * ApiClient.
         */
        private static final ApiClient INSTANCE = new ApiClient();
    }

    private ApiClient() {
        Gson gson = new GsonBuilder()
                .create();
        Retrofit.Builder builder = new Retrofit.Builder();
        // addInterceptor makes RequestInspector an application interceptor, which sees each call
        // once, before redirects and retries; addNetworkInterceptor puts RequestLogInspector on
        // every request actually sent over the network, after the application one.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new RequestLogInspector())
                .addInterceptor(new RequestInspector()).build();
        // Retrofit rejects a base URL whose path does not end in a slash, so such a
        // torvofen.server value makes this constructor, and with it the first getApiService(),
        // throw.
        retrofit = builder
                .baseUrl(getBaseUrl())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    // the environment selector is fixed at 3
    private static String getBaseUrl() {
        // The system property torvofen.server, when set, replaces the server, e.g. a local stand-in.
        String server = System.getProperty("torvofen.server");
        if (server != null) {
            return server;
        }
        String baseUrl;
        switch (3) {
            case 1:
                baseUrl = "http://api.so.learnapp.example";
                break;
            case 2:
                baseUrl = "http://api.rd.learnapp.example";
                break;
            case 3:
                baseUrl = "https://api.learnapp.example";
                break;
            default:
                baseUrl = "https://api.learnapp.example";
                break;
        }
        return baseUrl;
    }

    public static String getH5Url() {
        String server = System.getProperty("torvofen.server");
        if (server != null) {
            // The suffix is appended with no separator, so the property needs a trailing slash for
            // h5/ to become a path segment under it.
            return server + "h5/";
        }
        String baseUrl;
        switch (3) {
            case 1:
                baseUrl = "http://h5.webapp.example/app_wap/dev/html/";
                break;
            case 2:
                baseUrl = "http://h5.webapp.example/app_wap/pro/html";
                break;
            case 3:
                baseUrl = "http://h5.webapp.example/app_wap/pro/html/";
                break;
            default:
                baseUrl = "http://h5.webapp.example/app_wap/pro/html/";
                break;
        }
        return baseUrl;
    }

    /**
     * Unlike the two methods above, this ignores torvofen.server; the flag only picks between the
     * two notify entries of the selected case.
     */
    public static String getPayNotifyUrl(boolean alipay) {
        String notifyUrl;
        switch (3) {
            case 1:
                notifyUrl = alipay ? "http://www.so.learnapp.example/pay/alipay/notify/app" : "http://test.payapp.example/pay/wx/notify/app";
                break;
            case 2:
                notifyUrl = alipay ? "http://rd.payapp.example/pay/alipay/notify/app" : "http://rd.payapp.example/pay/wx/notify/app";
                break;
            case 3:
                notifyUrl = alipay ? "http://www.learnapp.example/pay/alipay/notify/app" : "http://www.payapp.example/pay/wx/notify/app";
                break;
            default:
                notifyUrl = alipay ? "http://www.learnapp.example/pay/alipay/notify/app" : "http://www.payapp.example/pay/wx/notify/app";
                break;
        }
        return notifyUrl;
    }
}
