/*
 * Defines the profile screen's two sides. ProfileView renders each profile field as display text,
 * along with a progress dialog, load success or failure, and an option list for picking a value.
 * ProfileModel fetches and updates the user, uploads an avatar file, requests an SMS code and
 * binds an account. Model methods return nothing and answer only through the Subscriber passed in,
 * on the activity given.
 */
package com.torvofen.app.activity.user;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.UploadUrl;
import com.torvofen.app.bean.User;
import com.torvofen.app.bean.VerCode;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ProfileContract {

    public interface ProfileView extends BaseView {

         void showLoadFailed();

         void showAvatar(String avatarUrl);

         void showProgress(String message, boolean cancelable);

         void showNickName(String nickName);

         void showSex(String sexText);

         void showAddress(String address);

         void showEducation(String education);

         void showProfession(String profession);

         void showCourseBasis(String courseBasis);

         void showQq(String qqNum);

         /**
          * type is the field number the list belongs to, so ProfilePresenter can pass the picked
          * value back to updateField under that same number.
          */
         void showOptionList(int type, List<String> optionList);

         void showLoadSucceeded();

    }

    public interface ProfileModel {

         /**
          * Answers with a raw BaseModle, so the subscriber sees only a state and message, with no
          * typed payload.
          */
         void updateUserInfo(RxAppCompatActivity activity, int userId, Map<String, Object> fields, Subscriber<BaseModle> subscriber);

         void uploadFile(RxAppCompatActivity activity, File file, Subscriber<BaseModle<UploadUrl>> subscriber);

         void getUserInfo(RxAppCompatActivity activity, int userId, Subscriber<BaseModle<User>>subscriber);

         void sendCaptcha(RxAppCompatActivity activity, String mobile, Subscriber<BaseModle<VerCode>> subscriber);

         void bindAccount(RxAppCompatActivity activity, String mobile, String captcha, String password, int type, String id,
                          String nickName, String avatar, Subscriber<BaseModle<User>> subscriber);

    }

}
