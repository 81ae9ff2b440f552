/*
 * Builds three Retrofit services over the same DuiaApiService interface, each created on first
 * request and then reused from a static field. Each base URL comes from preferences via SpUtils,
 * with a fixed default. Each OkHttp client adds Stetho as a network interceptor and
 * RequestInspector as an application interceptor. Gson decodes bodies and an RxJava adapter lets
 * methods return Observable. Construction errors are swallowed, leaving the service null.
 */
package com.evdanix.video.network;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evdanix.signature.RequestInspector;
import com.evdanix.signature.RequestLogInspector;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.bean.ChaptersLecture;
import com.evdanix.video.bean.ConsultBean;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.bean.TimestampBean;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.Video;
import com.evdanix.video.utils.SpUtils;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

public class DuiaApiClient
{
    /**
     * 普通rebrofit service
     */
    public static DuiaApiService apiService;

    /**
     * retrofit service
     */
    public static DuiaApiService tuService = null;

    /**
     * retrofit service
     */
    public static DuiaApiService ruhangService = null;
    
    /**
     * Written by getApiService and getTuService, so it holds whichever of the two built last; only
     * getApiService reads it, as part of its rebuild check.
     */
    public static Retrofit retrofit;

    /**
     * 获得api的retrofit
     */
    public static DuiaApiService getApiService(Context context)
    {

        // The preference is read on every call but used only when the service is built. A URL
        // changed later takes effect only after apiService is reset to null.
        String url = SpUtils.getString(context, "api_duia_url", "http://api.video-service.example/");
        // Rebuilds when either field is null. For example, if getTuService ran first, retrofit is
        // set but apiService is still null, so a new instance for this URL is built.
        if (retrofit == null || apiService == null)
        {
            try
            {
                Gson gson = new GsonBuilder().create();

                // Stetho sees each network request, while RequestInspector, as an application
                // interceptor, runs once per call, outside any redirects or retries.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(new RequestInspector()).build();
                // baseUrl throws IllegalArgumentException for a URL it cannot parse. The empty
                // catch then leaves apiService null, null is returned, and the next call tries
                // again.
                retrofit = new Retrofit.Builder()
                        .baseUrl(url)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build();

                apiService = retrofit.create(DuiaApiService.class);
            } catch (Exception e)
            {
            }
        }
        // May be null, so callers must check it before use.
        return apiService;
    }


    /**
     * 获得 tuapi的retrofit
     */
    public static DuiaApiService getTuService(Context context)
    {
        // Follows the same pattern under its own preference key. The default has no trailing
        // slash, which Retrofit accepts because the URL has no path.
        String url = SpUtils.getString(context, "api_tu_url", "http://tu.video-service.example");
        if (tuService == null || tuService == null)
        {
            try
            {
                Gson gson = new GsonBuilder()
                        .create();

                OkHttpClient client = new OkHttpClient.Builder()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(new RequestInspector()).build();

                // Overwrites the shared retrofit field with this tu-based instance, so after this
                // call retrofit no longer refers to the api URL.
                retrofit = new Retrofit.Builder()
                        .baseUrl(url)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build();

                tuService = retrofit.create(DuiaApiService.class);
            } catch (Exception e)
            {
            }
        }
        return tuService;
    }


    /**
     * 获得 ruhangApi的retrofit
     */
    public static DuiaApiService getRuhangService(Context context)
    {

        // Uses the same default URL as getApiService but a separate client and service instance,
        // so the two diverge once their preferences differ.
        String url = SpUtils.getString(context, "api_ruhang_url", "http://api.video-service.example/");

        if (ruhangService == null || ruhangService == null)
        {
            try
            {
                Gson gson = new GsonBuilder()
                        .create();


                // Only this client adds RequestLogInspector. Network interceptors run in the order
                // they are added, so it runs after Stetho on each network request.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addNetworkInterceptor(new RequestLogInspector())
                        .addInterceptor(new RequestInspector()).build();

                // the shared retrofit field is left untouched here
                ruhangService = new Retrofit.Builder()
                        .baseUrl(url)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build()
                        .create(DuiaApiService.class);
            } catch (Exception e)
            {
            }
        }
        // Null if building failed, as with the other getters.
        return ruhangService;
    }



    public interface DuiaApiService {
        /**
         * 获取课程详情
         */
        @FormUrlEncoded
        @POST("duiaApp/getCourseLectures")
        Observable<BaseModle<Video>> getCourseLectures(@Field("courseId") int courseId);

        /**
         * 获取课程对应配置
         */
        @FormUrlEncoded
        @POST("duiaApp/getCourseConfigs")
        Observable<BaseModle<List<NavigatEntity>>> getCourseConfigs(@Field("appType") int appType, @Field("skuId") int skuId);

        /**
         * 提交错误报告
         */
        @FormUrlEncoded
        @POST("statistics/collectFeedBack")
        Observable<BaseModle> collectFeedBack(@Field("appType") int appType, @Field("skuId") int skuId,
                                              @Field("courseId") int courseId,
                                              @Field("userId") int userId,
                                              @Field("classify") int classify,
                                              @Field("type") int type,
                                              @Field("content") String content,
                                              @Field("platform") int platform, @Field("version") String version,
                                              @Field("modelNo") String modelNo, @Field("system") String system,
                                              @Field("mobile") String mobile);

        /**
         * userTakings is sent as a single form string whose format the caller sets.
         */
        @FormUrlEncoded
        @POST("duiaApp/uploadVideoHistory")
        Observable<BaseModle<Object>> uploadVideoHistory(@Field("userId") int userId, @Field("userTakings") String userTakings);

        /**
         * 下载视频文件
         */
        @Streaming
        @GET
        Observable<ResponseBody> downloadVideoFile(@Url String url);

        /**
         * 同步下载历史
         */
        @FormUrlEncoded
        @POST("duiaApp/downloadTakingHistory")
        Observable<BaseModle<List<UploadBean>>> downloadTakingHistory(
                @Field("courseIds") String courseIds,
                @Field("userId") int userId,
                @Field("synchronousTime") long synchronousTime,
                @Field("type") int type
        );
        /**
         * 获取时间戳
         */
        @POST("duiaApp/getTimestamp")
        Call<BaseModle<TimestampBean>> getTimestamp();


        /**
         * 获取ppt
         */
        @FormUrlEncoded
        @POST("duiaApp/getStudyCoursePpt")
        Call<BaseModle<List<ChaptersLecture>>> getStudyCoursePpt(
                @Field("dicCode") String dicCode,
                @Field("courseId") String courseId
        );

        /**
         * 获取视频播放地址
         */
        @FormUrlEncoded
        @POST("course/play")
        Observable<BaseModle<Video>> getCoursePlay(@Field("courseId") int courseId);

        /**
         * 上传视频观看情况
         */
        @FormUrlEncoded
        @POST("app/upload/video/history")
        Observable<BaseModle<Object>> uploadVideoHistoryLegacy(@Field("userId") int userId, @Field("userTakings") String userTakings);

        /**
         * 下载历史记录
         */
        @FormUrlEncoded
        @POST("app/down/video/history")
        Observable<BaseModle<List<UploadBean>>> downloadVideoHistoryLegacy(
                @Field("courseIds") String courseIds,
                @Field("userId") int userId,
                @Field("synchronousTime") long synchronousTime,
                @Field("type") int type
        );

        /**
         * 获取咨询总数
         */
        @FormUrlEncoded
        @POST("duiaApp/getZixunCount")
        Observable<BaseModle<ConsultBean>> getZixunCount(@Field("courseId") int courseId);

        /**
         * 提交咨询
         */
        @FormUrlEncoded
        @POST("duiaApp/commitZixun")
        Observable<BaseModle> commitZixun(@Field("courseId") int courseId);
    }



}
