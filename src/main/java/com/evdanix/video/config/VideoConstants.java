/*
 * Shared settings held in public static fields that are not final, so any code can reassign them
 * at runtime and every reader sees the change.
 */
package com.evdanix.video.config;

public class VideoConstants {
    /**
     * 默认重试次数
     */
    public static int defaultRetryCount = 3;
    public static int defaultPageIndex = 1;


    public static String navigatorContentKey = "content_navigatorKey";

    public static String navigatorFunctionKey = "function_navigatorKey";


    /**
     * 下载成功的后缀名
     */
    public static String downloadSuccessSuffix = ".download.video.success";

    /**
     * 下载失败的后缀名
     */
    public static String downloadFailureSuffix = ".download.video.failure";


    /**
     * Function codes are strings, so compare them with equals, not ==.
     */
    public static String functionCodeVideoList = "101";
    public static String functionCodeLectureNotes = "102";
    public static String functionCodeConsult = "103";
    public static String functionCodeVip = "104";
    public static String functionCodeComplain = "105";
    public static String functionCodeDownload = "106";
    public static String functionCodeShare = "107";
}
