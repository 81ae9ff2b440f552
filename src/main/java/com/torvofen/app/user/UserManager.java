/*
 * Keeps the signed-in user's profile and login flag in memory as a singleton and persists them
 * through SpUtils in the USER file: the user as Gson JSON, and the id and login flag under
 * separate keys. init must run at startup to restore that state. After that, login, refreshUser,
 * setVip and logout merge or clear the profile, persist it and notify UserObservable listeners;
 * init, setVip and logout also pass the user id and VIP state to the video module. Course ids are
 * stored apart from the profile as a JSON object of id string to id, which grows as saveCourseIds
 * merges new courses in.
 */
package com.torvofen.app.user;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.evdanix.video.utils.VideoUtils;
import com.example.welcome_banner.WelcomeBannerUtils;
import com.torvofen.app.KJSApp;
import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.bean.CoursesBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.bean.VipInfo;
import com.torvofen.app.util.Logger;
import com.torvofen.app.util.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserManager {

    //用户信息相关的缓存
    public static String prefFile = "USER";
    public static String userKey = "USER";
    public static String userIdKey = "USER_ID";
    public static String loginKey = "USER_LOGIN";
    //课程ID缓存
    public static String courseIdKey = "USER_COURSEID";

    private static volatile UserManager instance;
    private User currentUser;

    /**
     * The last user JSON written or read.
     */
    private String userJson = "";
    private boolean loggedIn = false;

    private UserManager() {
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created.
     */
    static public UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        currentUser = loadUser();
        if (currentUser == null) {
            currentUser = new User();
        }
        loggedIn = loadLoginState();
        int userid = loadUserId();
        // When logged in, the separately stored id wins over the id inside the saved JSON.
        if (loggedIn && currentUser.getId() != userid) {
            currentUser.setId(userid);
        }
        // The video module keeps its own user record: hand it the restored id and VIP state.
        if (loggedIn) {
            VipInfo vipInfo = currentUser.getVipInfo();
            // A missing VipInfo counts as not VIP.
            VideoUtils.getInstance().updateUserInfo(KJSApp.myApp, currentUser.getId(), vipInfo != null && vipInfo.isVip(), true);
        }
    }

    /**
     * 更新用户的Vip状态并同步给视频框架
     *
     * @param isVipNew 新的Vip状态
     */
    public void setVip(Context context, boolean isVipNew) {

        User user = getUser();
        // The current user must already carry a VipInfo.
        VipInfo vipInfo = user.getVipInfo();
        vipInfo.setIsVip(isVipNew);
        user.setVipInfo(vipInfo);
        refreshUser(user);

        //设置为Vip之后，将用户的信息传给视频框架
        VideoUtils.getInstance().updateUserInfo(context, user.getId(), isVipNew, true);
    }


    public int getUserId() {
        return currentUser.getId();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void login(User user) {
        // The flag is set before mergeUser, so the login-state notification sent from there
        // already reports true; the flag is saved last.
        loggedIn = true;
        mergeUser(user);
        UserObservable.getInstance().notifyUserInfo();
        saveLoginState(loggedIn);
    }

    public void logout(Context context) {
        loggedIn = false;
        // clearUser resets the profile and removes its JSON but leaves the stored id, which init
        // ignores while logged out.
        saveLoginState(loggedIn);
        clearUser();
        KJSApp.setYunBaAlias("");
        //通知视频框架已退出登录：用户ID为0，Vip为否
        VideoUtils.getInstance().updateUserInfo(context, 0, false, true);

        // a sign-out changes the login state as well as the user
        UserObservable.getInstance().notifyListeners(UserObservable.flagUserInfo, UserObservable.flagLoginState);

        // Removes the cached study calendar so the next user does not see it.
        CacheUtils.get(KJSApp.myApp).remove("study_calendar");

        WelcomeBannerUtils.setLogin(context, false);
    }

    public void refreshUser(User user) {
        // mergeUser already saves the id with the profile, and this writes it again. Listeners
        // receive onLoginStateChanged twice per call: once from mergeUser and once here.
        mergeUser(user);
        saveUserId(user.getId());
        UserObservable.getInstance().notifyLoginState();
    }

    public User getUser() {
        // Falls back to the saved profile and then to an empty User, so this never returns null.
        if (currentUser == null) {
            currentUser = loadUser();
        }
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }


    private void saveUser(User user) {
        userJson = new Gson().toJson(user);
        // Only the JSON write result is logged; the id is written separately so loadUserId can
        // read it without parsing.
        boolean isSuccess = SpUtils.commitValue(KJSApp.myApp, prefFile, UserManager.userKey, userJson);
        Logger.log("cacheuser", isSuccess + "");
        SpUtils.commitValue(KJSApp.myApp, prefFile, UserManager.userIdKey, user.getId());
    }

    public void clearUser() {
        currentUser = new User();
        SpUtils.removeValue(KJSApp.myApp, prefFile, userKey);
    }

    private void saveLoginState(boolean isLoggedIn) {
        SpUtils.commitValue(KJSApp.myApp, prefFile, loginKey, isLoggedIn);
    }

    private int loadUserId() {
        return (int) SpUtils.getValue(KJSApp.myApp, prefFile, userIdKey, 0);
    }

    private void saveUserId(int userId) {
        SpUtils.putValue(KJSApp.myApp, prefFile, userIdKey, userId);
    }

    private boolean loadLoginState() {
        return (boolean) SpUtils.getValue(KJSApp.myApp, prefFile, loginKey, false);
    }

    private User loadUser() {
        userJson = (String) SpUtils.getValue(KJSApp.myApp, prefFile, userKey, "");
        User user = null;
        // Empty or unparseable JSON yields null.
        if (!TextUtils.isEmpty(userJson)) {
            try {
                user = new Gson().fromJson(userJson, User.class);
            } catch (Exception e) {

            }

        }


        return user;
    }

    public void mergeUser(User user) {
        User cacheUser = getUser();

        // Copies the listed fields onto the cached user, and any other fields keep their cached
        // values. Sex is copied only when non-empty, so an empty sex leaves the cached one;
        // VipInfo is copied even when null. The argument must be non-null.
        cacheUser.setId(user.getId());
        cacheUser.setImgurl(user.getImgurl());
        cacheUser.setNickName(user.getNickName());
        if (!TextUtils.isEmpty(user.getSex())) {
            cacheUser.setSex(user.getSex());
        }
        cacheUser.setUserProvince(user.getUserProvince());
        cacheUser.setUserAddress(user.getUserAddress());
        cacheUser.setEducation(user.getEducation());
        cacheUser.setProfession(user.getProfession());
        cacheUser.setCourseBasis(user.getCourseBasis());
        cacheUser.setQqNum(user.getQqNum());
        cacheUser.setVipInfo(user.getVipInfo());
        cacheUser.setMobile(user.getMobile());

        currentUser = cacheUser;

        saveUser(currentUser);

        UserObservable.getInstance().notifyLoginState();
    }

    /**
     * 存储课程ID
     */
    public static void saveCourseIds(Context context, ArrayList<CoursesBean> courses) {

        //是否为首次登录
        String userCourseIds = (String) SpUtils.getValue(context, prefFile, courseIdKey, "");
        JSONObject jsonObject = null;
        // For example, stored {"12":12} and courses 12 and 15 give {"12":12,"15":15}; a repeated
        // id just rewrites the same entry.
        if (TextUtils.isEmpty(userCourseIds)) {
            //首次登陆，直接加入缓存
            HashMap<String, Integer> currentUserCoursesHashMap = new HashMap<>();
            for (CoursesBean course : courses) {
                currentUserCoursesHashMap.put(course.getCourseId() + "", course.getCourseId());
            }
            jsonObject = new JSONObject(currentUserCoursesHashMap);
        } else {
            //非首次登陆
            Map<String, Integer> localUserCoursesHashMap = (Map<String, Integer>) JSON.parse(userCourseIds);

            for (CoursesBean course : courses) {

                localUserCoursesHashMap.put(course.getCourseId() + "", course.getCourseId());
            }
            jsonObject = new JSONObject(localUserCoursesHashMap);
        }

        SpUtils.putValue(context, prefFile, courseIdKey, jsonObject.toString());
    }



    /**
     * 读取课程ID
     */
    public static Map<String,Integer> loadCourseIds(Context context){
        String userCourseIds= (String) SpUtils.getValue(context, prefFile, courseIdKey, "");

        Logger.log("synchro_video",userCourseIds);
        // Returns null when nothing has been stored, so callers must check for it.
        if(TextUtils.isEmpty(userCourseIds)){

            return null;
        }else{
            return (Map<String, Integer>) JSON.parse(userCourseIds);
        }
    }
}
