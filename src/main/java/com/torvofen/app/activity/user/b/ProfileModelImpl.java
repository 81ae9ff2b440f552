package com.torvofen.app.activity.user.b;

import com.torvofen.app.activity.user.a.ProfileContract;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.UploadUrl;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.util.SystemUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import f.j_2;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileModelImpl implements ProfileContract.ProfileModel {

    @Override
    public void updateUserInfo(RxAppCompatActivity activity, int userId, Map<String, Object> fields, j_2<BaseModle> subscriber) {
        ApiClient.getApiService()
                .updateUserInfo(userId, fields)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }


    @Override
    public void uploadFile(RxAppCompatActivity activity, File file, j_2<BaseModle<UploadUrl>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse(SystemUtil.getMimeType(file.getName())), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("imageFile", file.getName(), requestBody);
        // 创建RequestBody，用于封装 参数
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), "文件描述");
        //通过rx获取数据
        ApiClient.getApiService()
                .uploadImage(part)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }

    @Override
    public void getUserInfo(RxAppCompatActivity activity, int userId, j_2<BaseModle<User>> subscriber) {
        ApiClient.getApiService()
                .getUserInfo(userId)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }

}
