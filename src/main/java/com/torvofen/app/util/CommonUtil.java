/*
 * Static helpers for screens. The city lookup reads city.json from assets once on a background
 * thread, caches the sorted list in cityList, and then answers lookups from the cache. Paired
 * methods turn stored codes ("0", "1", …) into localized labels and turn those labels back into
 * codes. The remaining helpers format an expiry date, mask a phone number, clear the user's job
 * choices and send a logged-out user to the login screen.
 */
package com.torvofen.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.torvofen.app.R;
import com.torvofen.app.activity.user.LoginActivity_;
import com.torvofen.app.bean.City;
import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommonUtil {
    public interface StringCallback {
        void onResult(String text);
    }

    /**
     * Cache filled by loadCityAsync and kept for the life of the process; while it is null, each
     * queryCityName call starts another load.
     */
    public static List<City> cityList;

    /**
     * A null callback does nothing, and no load starts. With the cache filled, the callback runs
     * at once on the caller's thread. Otherwise it runs later on the loader thread, so UI work
     * inside it must be posted to the main thread.
     */
    public static void queryCityName(Context context, String provinceId, String cityId, StringCallback callback) {
        if (callback != null) {
            if (cityList == null) {
                loadCityAsync(context, provinceId, cityId, callback);
            } else {
                callback.onResult(findCityName(cityList, provinceId, cityId));
            }
        }
    }

    public static void loadCityAsync(final Context context, final String provinceId, final String cityId, final StringCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String jsonStr = readAssetFile("city.json", context);
                // cityList is published only once sorted, so no reader sees it mid-sort.
                List<City> cities = parseCities(jsonStr);
                sortCitiesByPinyin(cities);
                cityList = cities;

                // The callback runs on this background thread.
                callback.onResult(findCityName(cityList, provinceId, cityId));
            }
        }.start();
    }

    /**
     * provinceId is only checked for emptiness, and the match uses cityId alone. The first match
     * wins, and a null list, an empty id or no match returns "".
     */
    public static String findCityName(List<City> cityList, String provinceId, String cityId) {
        if (cityList != null && !TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(cityId)) {
            for (City city : cityList) {
                if (cityId.equals(city.getId())) {
                    return city.getCity();
                }
            }
        }
        return "";
    }

    /**
     * Codes "0" and "1" map to the man and woman labels. Any other value, null included, falls
     * back to the no_setting text.
     */
    public static String getSexText(Context context, String sex) {
        String sexText = context.getString(R.string.no_setting);

        if ("0".equals(sex)) {
            sexText = context.getString(R.string.sex_man);
        } else if ("1".equals(sex)) {
            sexText = context.getString(R.string.sex_woman);
        }

        return sexText;
    }

    /**
     * Codes "0" to "3" map to experienc_0 to experienc_3. Anything else gives the no_setting text.
     */
    public static String getExperienceText(Context context, String experience) {
        String experienceText = context.getString(R.string.no_setting);
        if ("0".equals(experience)) {
            experienceText = context.getString(R.string.experienc_0);
        } else if ("1".equals(experience)) {
            experienceText = context.getString(R.string.experienc_1);
        } else if ("2".equals(experience)) {
            experienceText = context.getString(R.string.experienc_2);
        } else if ("3".equals(experience)) {
            experienceText = context.getString(R.string.experienc_3);
        }

        return experienceText;
    }

    /**
     * Inverse of getSexText: the label is compared with the localized strings. An unknown label
     * gives "", and that includes the no_setting text, so getSexCode(getSexText("5")) is "".
     */
    public static String getSexCode(Context context, String sex) {
        String sexCode = "";
        if (context.getString(R.string.sex_man).equals(sex)) {
            sexCode = "0";
        } else if (context.getString(R.string.sex_woman).equals(sex)) {
            sexCode = "1";
        }

        return sexCode;
    }

    public static String getExperienceCode(Context context, String experience) {
        String experienceCode = "";
        if (context.getString(R.string.experienc_0).equals(experience)) {
            experienceCode = "0";
        } else if (context.getString(R.string.experienc_1).equals(experience)) {
            experienceCode = "1";
        } else if (context.getString(R.string.experienc_2).equals(experience)) {
            experienceCode = "2";
        } else if (context.getString(R.string.experienc_3).equals(experience)) {
            experienceCode = "3";
        }

        return experienceCode;
    }

    /**
     * Education codes start at 1, not 0: "1" maps to education_0 and "4" maps to education_3,
     * unlike the experience codes.
     */
    public static String getEducationText(Context context, String education) {
        String educationText = context.getString(R.string.no_setting);

        if ("1".equals(education)) {
            educationText = context.getString(R.string.education_0);
        } else if ("2".equals(education)) {
            educationText = context.getString(R.string.education_1);
        } else if ("3".equals(education)) {
            educationText = context.getString(R.string.education_2);
        } else if ("4".equals(education)) {
            educationText = context.getString(R.string.education_3);
        }

        return educationText;
    }

    /**
     * Inverse of getEducationText, keeping the same offset, so the education_2 label gives "3".
     */
    public static String getEducationCode(Context context, String education) {
        String educationCode = "";

        if (context.getString(R.string.education_0).equals(education)) {
          educationCode = "1";
        } else if (context.getString(R.string.education_1).equals(education)) {
            educationCode = "2";
        } else if (context.getString(R.string.education_2).equals(education)) {
            educationCode = "3";
        } else if (context.getString(R.string.education_3).equals(education)) {
            educationCode = "4";
        }

        return educationCode;
    }

    /**
     * 解析城市信息
     */
    private static List<City> parseCities(String json) {
        // The TypeToken subclass keeps the generic List<City> type, which Gson needs to build City
        // objects rather than maps.
        Type type = new com.google.gson.reflect.TypeToken<List<City>>() {
        }.getType();

        return new com.google.gson.Gson().fromJson(json, type);
    }

    /**
     * 根据拼音对城市进行排序
     */
    private static void sortCitiesByPinyin(List<City> cities) {
        // Each city's key is the first letter of its name's uppercased pinyin, for example 'B' for
        // a name whose pinyin begins with "bei".
        for (City city : cities) {
            city.setPinyin(PinyinConverter.toPinyin(city.getCity()).toUpperCase().charAt(0));
        }
        // Collections.sort is stable, so cities that share an initial keep their order from the
        // JSON.
        Collections.sort(cities, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                City city1 = (City) lhs;
                City city2 = (City) rhs;
                return city1.getPinyin() > city2.getPinyin() ? 1 :
                        city1.getPinyin() < city2.getPinyin() ? -1 : 0;
            }
        });
    }

    /**
     * 读取 assets 文件夹中的指定文件
     */
    public static String readAssetFile(String fileName, Context context) {
        String s = "";
        StringBuilder sBuilder = new StringBuilder();

        AssetManager am = context.getAssets();
        // readLine drops line breaks, so the lines are joined with no separator. This is harmless
        // for JSON. try-with-resources closes the stream even when reading fails.
        try (BufferedReader bReader = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            while ((s = bReader.readLine()) != null) {
                sBuilder.append(s);
            }
        } catch (IOException e) {
            // On an IOException, whatever was read so far is returned, possibly "".
            e.printStackTrace();
        }

        return sBuilder.toString();
    }

    /**
     * 获取显示到期时间的文本
     */
    public static String formatExpiryDate(long expiryTime) {
        int expiryDays = DateUtils.daysBetween(System.currentTimeMillis(), expiryTime);

        // Fewer than 8 days left shows a countdown (3 days gives "剩余3天到期"), and zero or negative
        // counts land here too. From 8 days on, the date is shown as yyyy-MM-dd.
        if (expiryDays < 8) {
            return "剩余" + expiryDays + "天到期";
        } else {
            return DateUtils.formatDate(new Date(expiryTime), "yyyy-MM-dd");
        }
    }


    /**
     * 清空所有工作相关信息
     */
    public static void clearJobSelection() {
        // The user object is changed in place and then passed to refreshUser so the cleared ids
        // take effect.
        User user = UserManager.getInstance().getUser();
        user.setDirectionId("");
        user.setIndustryId("");
        user.setPositionId("");
        UserManager.getInstance().refreshUser(user);
    }

    public static boolean checkLoggedIn(Context context) {
        boolean loggedIn = true;

        if (!UserManager.getInstance().isLoggedIn()){
            // The login screen is opened here as a side effect, and the caller gets false so it
            // can stop its own action.
            context.startActivity(new Intent(context, LoginActivity_.class));
            loggedIn = false;
        }

        return loggedIn;
    }

    /**
     * 隐藏电话号码中间四位
     */
    public static String maskPhone(String userPhone) {
        // Each run of 11 digits keeps its first 3 and last 4, so "13812345678" becomes
        // "138****5678". A string with no such run is returned unchanged, and a null argument
        // throws.
        return userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }
}
