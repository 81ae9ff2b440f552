/*
 * Tracks which notices the user has read or has been shown, and fetches notices and question read
 * status from the server. Read ids and shown ids are kept as two JSON objects in the kjs_sp
 * preferences file, under the keys message and message_show, with each id as a key and 1 as its
 * value. The is methods parse that JSON with fastjson and test only for the key. The save methods
 * add the key and write the whole object back with org.json. The load methods bind to the activity
 * if one is given, else to the fragment, then run the request on the io scheduler and deliver to
 * the main thread.
 */
package com.torvofen.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.bean.QuestionReadBean;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageManager {

    //解析json,判断阅读消息是否读过
    public static boolean isUnreadMessage(Context context, String key) {
        // An empty or missing history means nothing has been read yet, so every key counts as
        // unread.
        String messageHis = (String) SpUtils.getValue(context, "kjs_sp", "message", "");
        Logger.log("messageHis", messageHis);
        if (TextUtils.isEmpty(messageHis)) {
            return true;
        } else {
            Map map = (Map) JSON.parse(messageHis);
            Logger.log("messageHis_1", key);
            // Only the presence of the key matters; the stored value is never checked.
            if (map.containsKey(key)) {
                return false;
            } else {
                return true;
            }
        }
    }

    //将已阅读公告存入sp
    public static void saveReadMessage(Context context, String key) {
        String messageHis = (String) SpUtils.getValue(context, "kjs_sp", "message", "");
        Logger.log("messageHis_save", messageHis);
        if (TextUtils.isEmpty(messageHis)) {
            Map map = new HashMap();
            // The first read id starts a one-entry object, so key 42 gives {"42":1}.
            map.put(key, 1);
            SpUtils.putValue(context, "kjs_sp", "message", new JSONObject(map).toString());
        } else {
            Map map = (Map) JSON.parse(messageHis);
            // Saving an id that is already present leaves the map unchanged but still rewrites the
            // whole stored value.
            if (!map.containsKey(key)) {
                map.put(key, 1);
            }
            SpUtils.putValue(context, "kjs_sp", "message", new JSONObject(map).toString());
        }
    }

    //将已显示公告存入sp
    public static void saveShownMessage(Context context, String key) {
        // Uses the same scheme as saveReadMessage under message_show, so read status and shown
        // status are kept apart.
        String messageHis = (String) SpUtils.getValue(context, "kjs_sp", "message_show", "");
        Logger.log("messageHis_save_show1", messageHis);
        if (TextUtils.isEmpty(messageHis)) {
            Map map = new HashMap();
            map.put(key, 1);
            SpUtils.putValue(context, "kjs_sp", "message_show", new JSONObject(map).toString());
        } else {
            Map map = (Map) JSON.parse(messageHis);
            if (!map.containsKey(key)) {
                map.put(key, 1);
            }
            SpUtils.putValue(context, "kjs_sp", "message_show", new JSONObject(map).toString());
        }
    }

    //解析json,判断显示公告是否显示过
    public static boolean isUnshownMessage(Context context, String key) {
        String messageHis = (String) SpUtils.getValue(context, "kjs_sp", "message_show", "");
        Logger.log("messageHis_save_show", messageHis);
        if (TextUtils.isEmpty(messageHis)) {
            return true;
        } else {
            Map map = (Map) JSON.parse(messageHis);
            Logger.log("messageHis_save_show", key);
            if (map.containsKey(key)) {
                return false;
            } else {
                return true;
            }
        }
    }

    //获取公告
    public static void loadNotices(RxAppCompatActivity ac, RxFragment fragment, Subscriber<BaseModle<ArrayList<NoticeBean>>> subscriber, int userId) {
        // When ac is null, fragment must be non-null; the bound request stops delivering once the
        // bound component's lifecycle ends.
        if (ac != null) {
            ApiClient.getApiService().getNotices(1, 1, userId).compose(ac.<BaseModle<ArrayList<NoticeBean>>>bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        } else {
            ApiClient.getApiService().getNotices(1, 1, userId).compose(fragment.<BaseModle<ArrayList<NoticeBean>>>bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }

    //获取消息已读状态
    public static void loadQuestionRead(RxAppCompatActivity ac, RxFragment fragment, Subscriber<BaseModle<QuestionReadBean>> subscriber, int id) {

        if (ac != null) {
            // The last read time is stored as a string and defaults to 1000; Long.parseLong throws
            // NumberFormatException if the stored text is not a whole number.
            String readTime = (String) SpUtils.getValue(ac, "kjs_sp", "question_read_time", "1000");
            ApiClient.getApiService().readQuestions(id, Long.parseLong(readTime))
                    .compose(ac.<BaseModle<QuestionReadBean>>bindToLifecycle()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        } else {
            // The fragment path reads the same preference through its host activity, so the
            // fragment must be attached.
            String readTime = (String) SpUtils.getValue(fragment.getActivity(), "kjs_sp", "question_read_time", "1000");
            ApiClient.getApiService().readQuestions(id, Long.parseLong(readTime))
                    .compose(fragment.<BaseModle<QuestionReadBean>>bindToLifecycle()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }

    }

}
