package com.evdanix.video.network;

import android.content.Context;

import com.evdanix.signature.RequestInspector;
import com.evdanix.video.utils.SpUtils;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * File downloads from the "tu" host (the same setting DuiaApiClient.getTuService reads). The
 * service is built once.
 */
public class ApiClient {
    private static TuService tuService;

    public static synchronized TuService getTuService(Context context) {
        if (tuService == null) {
            String url = SpUtils.getString(context, "api_tu_url", "http://tu.video-service.example");
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RequestInspector()).build();
            tuService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(TuService.class);
        }
        return tuService;
    }

    public interface TuService {
        /**
         * Streams the file at url (absolute, or relative to the tu host).
         */
        @Streaming
        @GET
        Observable<ResponseBody> downloadFile(@Url String url);
    }
}
