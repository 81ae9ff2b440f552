/*
 * Implements the profile model as Rx requests on ApiClient's service. Each request is bound to the
 * activity lifecycle, executed on the IO scheduler and observed on the main thread before it
 * reaches the caller's Subscriber. uploadFile first wraps the file in a multipart part, while the
 * other methods forward their arguments straight to one endpoint. No state is held between calls.
 */
package com.torvofen.app.activity.user.model;

import com.torvofen.app.activity.user.ProfileContract;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.UploadUrl;
import com.torvofen.app.bean.User;
import com.torvofen.app.bean.VerCode;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.util.SystemUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileModelImpl implements ProfileContract.ProfileModel {

    @Override
    public void updateUserInfo(RxAppCompatActivity activity, int userId, Map<String, Object> fields, Subscriber<BaseModle> subscriber) {
        ApiClient.getApiService()
                .modifyUser(userId, fields)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    @Override
    public void uploadFile(RxAppCompatActivity activity, File file, Subscriber<BaseModle<UploadUrl>> subscriber) {
        // The content type comes from the file name through SystemUtil.getMimeType, not from the
        // file's contents.
        RequestBody requestBody = RequestBody.create(MediaType.parse(SystemUtil.getMimeType(file.getName())), file);
        // The file travels under the form field imageFile with its own name as filename, and it is
        // the only part passed to uploadImage.
        MultipartBody.Part part = MultipartBody.Part.createFormData("imageFile", file.getName(), requestBody);
        // 创建RequestBody，用于封装 参数
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), "文件描述");
        //通过rx获取数据
        ApiClient.getApiService()
                .uploadImage(part)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Type 1: a code for a number to bind (the password reset asks with 2).
     */
    @Override
    public void sendCaptcha(RxAppCompatActivity activity, String mobile, Subscriber<BaseModle<VerCode>> subscriber) {
        // mobile is forwarded without any format check here.
        ApiClient.getApiService()
                .sendSmsCaptcha(mobile, 1)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void bindAccount(RxAppCompatActivity activity, String mobile, String captcha, String password, int type, String id,
                            String nickName, String avatar, Subscriber<BaseModle<User>> subscriber) {
        // All seven values are forwarded in this order; ProfilePresenter passes null for nickName
        // and avatar when it has no pending edit for them.
        ApiClient.getApiService()
                .bindOtherAccount(mobile, captcha, password, type, id, nickName, avatar)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void getUserInfo(RxAppCompatActivity activity, int userId, Subscriber<BaseModle<User>> subscriber) {
        // Same endpoint as LoginModelImpl.loginById; ProfilePresenter supplies the id of the
        // current UserManager user.
        ApiClient.getApiService()
                .getUserDetail(userId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
