/*
 * Lazily builds one Retrofit service for the play-URL endpoint, kept in static fields and reused.
 * Its OkHttp client has no interceptors and there is no RxJava adapter, so calls come back as a
 * plain Call.
 */
package com.evdanix.video.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evdanix.video.bean.LeTVPlayUrlBean;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LetvApiClient
{


    public static Retrofit retrofit;

    public static LetvService letvService;

    /**
     * 获得retrofit
     */
    public static LetvService getLetvService()
    {
        // Rebuilds when either field is null. Any exception during building is swallowed and null
        // is returned, to be retried on the next call.
        if (retrofit == null || letvService == null)
        {
            try
            {
                Gson gson = new GsonBuilder()
                        .create();

                OkHttpClient client = new OkHttpClient.Builder().build();
                retrofit = new Retrofit.Builder()
                        // The system property torvofen.server, when set, replaces the server, e.g. a local stand-in.
                        .baseUrl(System.getProperty("torvofen.server", "http://api.letvcloud.com/"))
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                letvService = retrofit.create(LetvService.class);
            } catch (Exception e)
            {
            }
        }
        return letvService;
    }


    /**
     * The format argument is sent as the form field vtype. ts is sent as an int and sign as given,
     * with no signing done here.
     */
    public interface LetvService
    {
        // 获取视频播放地址
        @FormUrlEncoded
        @POST("getplayurl.php")
        Call<LeTVPlayUrlBean> getPlayUrl(
                @Field("user") String user,
                @Field("video") String video,
                @Field("vtype") String format,
                @Field("ts") int ts,
                @Field("sign") String sign
        );
    }
}
