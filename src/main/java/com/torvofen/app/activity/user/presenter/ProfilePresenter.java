/*
 * Backs the profile editing screen. loadUserInfo fetches the user and fills the view, and picks
 * and edits arrive through showOptions and updateField. updateField displays each new value and
 * records in changedFields only the values that differ from the stored user. saveUserInfo sends
 * that map, copies it onto the stored user with applyChanges on success and closes the activity.
 * bindAccount first signs in the bound account and then reuses saveUserInfo, while city names come
 * back asynchronously through onResult.
 */
package com.torvofen.app.activity.user.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.torvofen.app.R;
import com.torvofen.app.activity.user.ProfileContract;
import com.torvofen.app.activity.user.model.ProfileModelImpl;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.UploadUrl;
import com.torvofen.app.bean.User;
import com.torvofen.app.bean.VerCode;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.CommonUtil;
import com.torvofen.app.util.VerifyCodeCache;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfilePresenter extends BasePresenter implements CommonUtil.StringCallback {

    private ProfileContract.ProfileView view;
    private ProfileContract.ProfileModel model;

    /**
     * Option texts are loaded from string arrays once in the constructor, and showOptions hands
     * them to the view unchanged.
     */
    private List<String> sexList;
    private List<String> educationList;
    private List<String> experienceList;
    /**
     * Pending edits keyed by the server field names below. Values are the codes sent to the
     * server, not the display texts; sex, for example, holds getSexCode's result.
     */
    private Map<String, Object> changedFields;

    /**
     * The same keys serve the request map and applyChanges when it copies values back.
     */
    private final String IMG_KEY = "imgurl";
    private final String NICK_KEY = "nickName";
    private final String SEX_KEY = "sex";
    private final String PROVINCE_KEY = "userProvince";
    private final String ADDRESS_KEY = "userAddress";
    private final String EDUCATION_KEY = "education";
    private final String PROFESSION_KEY = "profession";
    private final String COURSE_BASIS_KEY = "courseBasis";
    private final String QQ_KEY = "qqNum";

    private RxAppCompatActivity activity;
    /**
     * Set once any field differs from the stored user and never reset; saveUserInfo skips the
     * request while it is false.
     */
    private boolean changed = false;

    public ProfilePresenter(RxAppCompatActivity activity, ProfileContract.ProfileView view) {
        super(activity);
        this.activity = activity;
        this.view = view;
        this.model = new ProfileModelImpl();

        this.changedFields = new HashMap<>();
        this.sexList = new ArrayList<>();
        this.educationList = new ArrayList<>();
        this.experienceList = new ArrayList<>();

        addAll(sexList, activity.getResources().getStringArray(R.array.sex_list));
        addAll(educationList, activity.getResources().getStringArray(R.array.education_list));
        addAll(experienceList, activity.getResources().getStringArray(R.array.experienc_list));
    }

    /**
     * Appends in array order, so list positions match the resource arrays.
     */
    public void addAll(List<String> list, String[] arr) {
        for (String str : arr)
            list.add(str);
    }

    public void loadUserInfo() {
        view.showProgress(null, false);
        model.getUserInfo(activity, UserManager.getInstance().getUserId(), new ApiSubscriber<BaseModle<User>>(context, false) {

            @Override
            public void onCompleted() {
                view.dismissLoading();
            }

            @Override
            public void onNoAddress() {
                view.showToast(context.getString(R.string.text_request_fail));
                view.dismissLoading();
                onLoadFailed();
            }

            @Override
            public void handleSuccess(BaseModle<User> result) {
                // The fetched user is merged into UserManager before display, so later updateField
                // comparisons run against the server's values.
                view.showLoadSucceeded();
                view.dismissLoading();
                User user = result.getResInfo();
                UserManager.getInstance().mergeUser(user);
                showUserInfo(user, context);
            }

            // Empty, exception and state-error outcomes all show the same failed state, without a
            // toast.
            @Override
            public void handleEmpty(BaseModle<User> result) {
                onLoadFailed();
            }

            @Override
            public void handleException(Throwable e, BaseModle<User> result) {
                onLoadFailed();
            }

            @Override
            public void handleStateError(BaseModle<User> result) {
                onLoadFailed();
            }
        });
    }

    public void uploadAvatar(File file) {
        view.showProgress("", false);
        // A plain Subscriber is used here, so every result, including non-200 states, arrives in
        // onNext and is sorted by handleUploadResult.
        model.uploadFile(activity, file, new Subscriber<BaseModle<UploadUrl>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                view.dismissLoading();
                view.showToast(activity.getString(R.string.text_request_fail));
            }

            @Override
            public void onNext(BaseModle<UploadUrl> result) {
                handleUploadResult(result);
            }

            public void handleUploadResult(BaseModle<UploadUrl> result) {
                view.dismissLoading();
                // Only state 200 counts as success. The returned URL then goes through updateField
                // as item 1, so the avatar is shown and recorded only if it differs from the
                // stored imgurl. A null result just dismisses the dialog.
                if (result != null && result.getState() == 200) {
                    view.showToast("头像上传成功");
                    updateField(1, result.getResInfo().getUrl());
                } else if (result != null) {
                    view.showToast(result.getStateInfo());
                }
            }
        });
    }

    /**
     * Only items 3, 5 and 7 (sex, education, course basis) have choice lists; other numbers do
     * nothing.
     */
    public void showOptions(int item) {
        switch (item) {
            case 3:
                view.showOptionList(item, sexList);
                break;
            case 5:
                view.showOptionList(item, educationList);
                break;
            case 7:
                view.showOptionList(item, experienceList);
                break;
        }
    }

    public void updateField(int item, String value) {
        // 职业(6)和QQ(8)允许为空
        if (item == 8 || item == 6 || !TextUtils.isEmpty(value)) {
            boolean isChanged = false;
            User user = UserManager.getInstance().getUser();
            String code;
            switch (item) {
                case 1: // 头像
                    view.showAvatar(value);
                    // Each case shows the value first and records it only if it differs from the
                    // stored user, so re-picking the current value leaves changed as it was.
                    if (!value.equals(UserManager.getInstance().getUser().getImgurl())) {
                        changedFields.put(IMG_KEY, value);
                        isChanged = true;
                    }
                    break;

                case 2: // 昵称
                    view.showNickName(value);
                    if (!value.equals(UserManager.getInstance().getUser().getNickName())) {
                        changedFields.put(NICK_KEY, value);
                        isChanged = true;
                    }
                    break;

                case 3: // 性别
                    view.showSex(value);
                    // Coded fields compare and store the code from CommonUtil, not the display
                    // text: the sex text picked from sexList becomes getSexCode's result before
                    // the comparison.
                    code = CommonUtil.getSexCode(context, value);
                    if (!code.equals(UserManager.getInstance().getUser().getSex())) {
                        changedFields.put(SEX_KEY, code);
                        isChanged = true;
                    }
                    break;

                case 4: // 省份,地区
                    // value is split as "provinceId,addressId"; for example, "12,345" gives
                    // province 12 and address 345. Both ids are compared and stored separately,
                    // and the display name arrives later through onResult.
                    String[] arr = value.split(",");
                    String provinceId = arr[0];
                    String addressId = arr[1];
                    CommonUtil.queryCityName(context, provinceId, addressId, this);
                    if (!provinceId.equals(UserManager.getInstance().getUser().getUserProvince())) {
                        changedFields.put(PROVINCE_KEY, provinceId);
                        isChanged = true;
                    }
                    if (!addressId.equals(UserManager.getInstance().getUser().getUserAddress())) {
                        changedFields.put(ADDRESS_KEY, addressId);
                        isChanged = true;
                    }
                    break;

                case 5: // 学历
                    view.showEducation(value);
                    code = CommonUtil.getEducationCode(context, value);
                    if (!code.equals(UserManager.getInstance().getUser().getEducation())) {
                        changedFields.put(EDUCATION_KEY, code);
                        isChanged = true;
                    }
                    break;

                case 6: // 职业
                    view.showProfession(value);
                    if (!value.equals(UserManager.getInstance().getUser().getProfession())) {
                        changedFields.put(PROFESSION_KEY, value);
                        isChanged = true;
                    }
                    break;

                case 7: // 课程基础
                    view.showCourseBasis(value);
                    code = CommonUtil.getExperienceCode(context, value);
                    if (!code.equals(UserManager.getInstance().getUser().getCourseBasis())) {
                        changedFields.put(COURSE_BASIS_KEY, code);
                        isChanged = true;
                    }
                    break;

                case 8: // QQ
                    view.showQq(value);
                    if (!value.equals(UserManager.getInstance().getUser().getQqNum())) {
                        changedFields.put(QQ_KEY, value);
                        isChanged = true;
                    }
                    break;
            }

            // changed only ever turns true here; editing a field back to its original value
            // neither clears it nor removes the map entry.
            if (isChanged)
                changed = true;
        }
    }

    /**
     * Copies each pending entry onto the stored user and hands the user back with refreshUser;
     * fields whose keys are absent from changedFields keep their current values.
     */
    private void applyChanges() {
        User user = UserManager.getInstance().getUser();
        if (changedFields.containsKey(IMG_KEY))
            user.setImgurl((String) changedFields.get(IMG_KEY));
        if (changedFields.containsKey(NICK_KEY))
            user.setNickName((String) changedFields.get(NICK_KEY));
        if (changedFields.containsKey(SEX_KEY))
            user.setSex((String) changedFields.get(SEX_KEY));
        if (changedFields.containsKey(PROVINCE_KEY))
            user.setUserProvince((String) changedFields.get(PROVINCE_KEY));
        if (changedFields.containsKey(ADDRESS_KEY))
            user.setUserAddress((String) changedFields.get(ADDRESS_KEY));
        if (changedFields.containsKey(EDUCATION_KEY))
            user.setEducation((String) changedFields.get(EDUCATION_KEY));
        if (changedFields.containsKey(PROFESSION_KEY))
            user.setProfession((String) changedFields.get(PROFESSION_KEY));
        if (changedFields.containsKey(COURSE_BASIS_KEY))
            user.setCourseBasis((String) changedFields.get(COURSE_BASIS_KEY));
        if (changedFields.containsKey(QQ_KEY))
            user.setQqNum((String) changedFields.get(QQ_KEY));
        UserManager.getInstance().refreshUser(user);
    }

    private void onLoadFailed() {
        view.showLoadFailed();
    }

    /**
     * Coded fields are turned back into text through CommonUtil before display; the address is not
     * set here but in onResult once queryCityName answers.
     */
    private void showUserInfo(User user, Context context) {
        view.showAvatar(user.getImgurl());
        view.showNickName(user.getNickName());
        view.showSex(CommonUtil.getSexText(context, user.getSex()));
        CommonUtil.queryCityName(context, user.getUserProvince(), user.getUserAddress(), this);
        view.showEducation(CommonUtil.getEducationText(context, user.getEducation()));
        view.showProfession(user.getProfession());
        view.showCourseBasis(CommonUtil.getExperienceText(context, user.getCourseBasis()));
        view.showQq(user.getQqNum());
    }

    @Override
    public void onResult(final String cityName) {
        // The callback may come off the main thread, so the view update is posted with
        // runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showAddress(cityName);
            }
        });

    }

    /**
     * Asks the SMS code for the number, kept as the password reset keeps its code.
     */
    public void sendCaptcha(final String mobile) {
        model.sendCaptcha(activity, mobile, new ApiSubscriber<BaseModle<VerCode>>(context, false) {

            @Override
            public void onCompleted() {
            }

            @Override
            public void handleSuccess(BaseModle<VerCode> result) {
                // The code is stored under this mobile through VerifyCodeCache before the success
                // toast.
                VerifyCodeCache.saveVerifyCodeWithTime(mobile, result.getResInfo().getCaptcha(), context);
                view.showToast(context.getString(R.string.text_captcha_send_success));
            }

            @Override
            public void handleStateError(BaseModle<VerCode> result) {
                view.showToast(result.getStateInfo());
            }
        });
    }

    /**
     * Completes the account the screen was opened for with the number, its code and a password, and the name
     * and avatar shown; the user it answers is signed in, and then the other changes are saved as for any user.
     */
    public void bindAccount(String mobile, String captcha, String password, int type, String id) {
        view.showProgress("提交更改", false);
        // The nickname and avatar come from pending edits and are null when the user did not
        // change them.
        model.bindAccount(activity, mobile, captcha, password, type, id, (String) changedFields.get(NICK_KEY),
                (String) changedFields.get(IMG_KEY), new ApiSubscriber<BaseModle<User>>(context, false) {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNoAddress() {
                // A missing server address is handled like an exception: dismiss loading and show
                // the generic failure toast.
                handleException(null, null);
            }

            @Override
            public void handleSuccess(BaseModle<User> result) {
                view.dismissLoading();
                // Signing in the returned user first means saveUserInfo sends changedFields under
                // that user's id; saveUserInfo then finishes the activity whether or not anything
                // changed.
                UserManager.getInstance().login(result.getResInfo());
                saveUserInfo();
            }

            @Override
            public void handleStateError(BaseModle<User> result) {
                view.dismissLoading();
                view.showToast(result.getStateInfo());
            }

            @Override
            public void handleException(Throwable e, BaseModle<User> result) {
                view.dismissLoading();
                view.showToast(activity.getString(R.string.text_request_fail));
            }
        });
    }

    public void saveUserInfo() {
        // With no recorded change the screen just closes, without a request.
        if (changed) {
            view.showProgress("提交更改", false);
            // Transport errors toast and close the screen, while any delivered result is judged in
            // handleUpdateResult.
            model.updateUserInfo(activity, UserManager.getInstance().getUserId(), changedFields, new Subscriber<BaseModle>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    view.showToast(activity.getString(R.string.text_request_fail));
                    view.dismissLoading();
                    activity.finish();
                }

                @Override
                public void onNext(BaseModle result) {
                    handleUpdateResult(result);
                }

                public void handleUpdateResult(BaseModle result) {
                    view.dismissLoading();
                    // Only state 200 applies the edits locally and closes the screen. Another
                    // state shows the server message and keeps the screen open, and a null result
                    // only dismisses the dialog.
                    if (result != null && result.getState() == 200) {
                        view.showToast("信息修改成功！");
                        applyChanges();
                        activity.finish();
                    } else if (result != null) {
                        view.showToast(result.getStateInfo());
                    }
                }

            });
        } else
            activity.finish();
    }

}
