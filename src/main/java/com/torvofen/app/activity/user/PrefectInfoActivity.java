/*
 * Lets the user edit a profile or complete a new account, working with ProfilePresenter in both
 * directions. Item clicks, dialogs and activity results hand values to updateField, and the
 * presenter calls back the show methods to fill the screen. The mode depends only on whether the
 * user-id extra was present, which initView, initData and the save click each check.
 * BaseActivity's hook order matters: initExtras reads the intent before initView, and the
 * presenter exists before initData feeds it.
 */
package com.torvofen.app.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.activity.user.presenter.ProfilePresenter;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.bean.City;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Profile screen: shows the user's data and lets each item be changed; ProfilePresenter keeps the changes and
 * saves them. Items are numbered as the presenter numbers them: 1 avatar, 2 nickname, 3 sex, 4 region,
 * 5 education, 6 profession, 7 course basis, 8 QQ. Opened by LoginPresenter (newIntent) for an account the server
 * does not know yet, with the name, avatar, id and platform type that account brings along: the screen then asks for
 * a mobile number, its SMS code and a password too, and saving completes the account and signs the user in.
 */
public class PrefectInfoActivity extends BaseActivity implements ProfileContract.ProfileView {

    /**
     * Extra keys written by newIntent and read back in initExtras.
     */
    public static final String EXTRA_NICK_NAME = "nick_name";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_AVATAR = "avatar";

    /**
     * Request codes that let onActivityResult tell an image-picker result from a CityActivity_
     * result.
     */
    static final int REQUEST_AVATAR = 2;
    static final int REQUEST_CITY = 3;
    /** CityActivity's result code */
    static final int RESULT_CITY = 260;

    private String nickName;
    private String avatar;
    /** the account's id when opened by newIntent for an account to complete; null for a profile edit */
    private String accountId;
    /**
     * The platform type from the extras, 0 when absent, passed unchanged to bindAccount.
     */
    private int type;

    private ProfilePresenter presenter;

    /**
     * Looked up by hand in initView, which runs before initPresenter, so the presenter's callbacks
     * find them assigned.
     */
    TextView loadFailedText;
    SimpleDraweeView avatarView;
    TextView nickNameText;
    TextView sexText;
    TextView regionText;
    TextView educationText;
    TextView professionText;
    TextView courseBasisText;
    TextView qqText;
    EditText mobileInput;
    EditText captchaInput;
    EditText passwordInput;

    /**
     * Builds the intent for completing an account; with a null userId the screen opens as an
     * ordinary profile edit, since getStringExtra then yields null.
     */
    public static Intent newIntent(Context context, String nickName, String userId, int type, String avatar) {
        Intent intent = new Intent(context, PrefectInfoActivity.class);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_AVATAR, avatar);
        return intent;
    }

    @Override
    protected void initExtras() {
        nickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
        avatar = getIntent().getStringExtra(EXTRA_AVATAR);
        accountId = getIntent().getStringExtra(EXTRA_USER_ID);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_prefect_info);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.account_profile_title);
        loadFailedText = (TextView) findViewById(R.id.prefect_tv_load_failed);
        avatarView = (SimpleDraweeView) findViewById(R.id.prefect_sdv_avatar);
        nickNameText = (TextView) findViewById(R.id.prefect_tv_nickname);
        sexText = (TextView) findViewById(R.id.prefect_tv_sex);
        regionText = (TextView) findViewById(R.id.prefect_tv_region);
        educationText = (TextView) findViewById(R.id.prefect_tv_education);
        professionText = (TextView) findViewById(R.id.prefect_tv_profession);
        courseBasisText = (TextView) findViewById(R.id.prefect_tv_course_basis);
        qqText = (TextView) findViewById(R.id.prefect_tv_qq);
        mobileInput = (EditText) findViewById(R.id.prefect_et_mobile);
        captchaInput = (EditText) findViewById(R.id.prefect_et_captcha);
        passwordInput = (EditText) findViewById(R.id.prefect_et_password);
        // The bind section is only ever made visible here, for an account to complete; otherwise
        // it keeps the visibility the layout gives it.
        if (accountId != null) {
            findViewById(R.id.prefect_ll_bind).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new ProfilePresenter(this, this);
    }

    /**
     * The name and avatar brought along by the sign-in are taken as the first changes, then the stored user
     * is loaded; an account still to complete has none.
     */
    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(nickName)) {
            presenter.updateField(2, nickName);
        }
        if (!TextUtils.isEmpty(avatar)) {
            presenter.updateField(1, avatar);
        }
        // An account still to complete gets no loadUserInfo call, so its screen starts from just
        // the two updateField calls above.
        if (accountId == null) {
            presenter.loadUserInfo();
        }
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.prefect_bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mobile and captcha are trimmed, but the password is passed as typed, so any
                // spaces in it count.
                if (accountId != null) {
                    presenter.bindAccount(mobileInput.getText().toString().trim(), captchaInput.getText().toString().trim(),
                            passwordInput.getText().toString(), type, accountId);
                } else {
                    presenter.saveUserInfo();
                }
            }
        });
        // Requests the SMS code for the trimmed number currently typed; the user then types that
        // code into captchaInput, which bindAccount reads.
        findViewById(R.id.prefect_tv_get_captcha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendCaptcha(mobileInput.getText().toString().trim());
            }
        });
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        };
        // The eight item rows share one listener, and onItemClick tells them apart by view id; a
        // row added here also needs a branch there, or its clicks do nothing.
        int[] items = {R.id.prefect_rl_avatar, R.id.prefect_rl_nickname, R.id.prefect_rl_sex, R.id.prefect_rl_region,
                R.id.prefect_rl_education, R.id.prefect_rl_profession, R.id.prefect_rl_course_basis, R.id.prefect_rl_qq};
        for (int id : items) {
            findViewById(id).setOnClickListener(itemClick);
        }
    }

    void onItemClick(View view) {
        int id = view.getId();
        // Avatar goes through the system picker and onActivityResult. Nickname, profession and QQ
        // open a text dialog. Sex, education and course basis ask the presenter for options, which
        // come back through showOptionList. Region goes through CityActivity_.
        if (id == R.id.prefect_rl_avatar) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_AVATAR);
        } else if (id == R.id.prefect_rl_nickname) {
            showEditDialog(2, R.string.account_nickname, nickNameText);
        } else if (id == R.id.prefect_rl_sex) {
            presenter.showOptions(3);
        } else if (id == R.id.prefect_rl_region) {
            startActivityForResult(new Intent(this, CityActivity_.class), REQUEST_CITY);
        } else if (id == R.id.prefect_rl_education) {
            presenter.showOptions(5);
        } else if (id == R.id.prefect_rl_profession) {
            showEditDialog(6, R.string.account_profession, professionText);
        } else if (id == R.id.prefect_rl_course_basis) {
            presenter.showOptions(7);
        } else if (id == R.id.prefect_rl_qq) {
            showEditDialog(8, R.string.account_qq, qqText);
        }
    }

    /**
     * Opens a one-field dialog prefilled with the item's shown text. OK hands the trimmed text to
     * updateField under the given item number, and Cancel discards it; the dialog itself never
     * writes to the TextView.
     */
    private void showEditDialog(final int item, int title, TextView current) {
        final EditText input = new EditText(this);
        input.setText(current.getText());
        new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.updateField(item, input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A city counts only with CityActivity's own result code and non-null data; the region
        // value is the province id, a comma, then the city id.
        if (requestCode == REQUEST_CITY && resultCode == RESULT_CITY && data != null) {
            City city = (City) data.getSerializableExtra(CityActivity.EXTRA_CITY);
            presenter.updateField(4, provinceIdOf(city) + "," + city.getId());
        } else if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = copyToCache(data.getData());
            if (file != null) {
                presenter.uploadAvatar(file);
            } else {
                showToast(getString(R.string.text_request_fail));
            }
        }
    }

    /**
     * The ids in city.json are administrative division codes: the first two digits name the province, whose
     * own code ends in "0000".
     */
    private static String provinceIdOf(City city) {
        // Keeps the first two characters and appends four zeros; for example, a city id 440300
        // gives 440000, and the region is stored as "440000,440300".
        return city.getId().substring(0, 2) + "0000";
    }

    /**
     * The picked image as a file the upload can send; null when it cannot be read.
     */
    private File copyToCache(Uri uri) {
        // Every pick overwrites the same cache file, so only the latest image is kept there.
        File file = new File(getCacheDir(), "avatar.jpg");
        // try-with-resources closes both streams on every path, the early null return included.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void showLoadFailed() {
        // The failure note stays visible until showLoadSucceeded hides it.
        loadFailedText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadSucceeded() {
        loadFailedText.setVisibility(View.GONE);
    }

    @Override
    public void showAvatar(String avatarUrl) {
        // An empty url keeps the image already shown.
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageURI(Uri.parse(avatarUrl));
        }
    }

    @Override
    public void showProgress(String message, boolean cancelable) {
        // Uses BaseActivity's single loading dialog with the given message.
        showLoading(message);
    }

    @Override
    public void showNickName(String nickName) {
        nickNameText.setText(nickName);
    }

    @Override
    public void showSex(String sexText) {
        // The parameter shadows the field, hence this.sexText.
        this.sexText.setText(sexText);
    }

    @Override
    public void showAddress(String address) {
        regionText.setText(address);
    }

    @Override
    public void showEducation(String education) {
        educationText.setText(education);
    }

    @Override
    public void showProfession(String profession) {
        professionText.setText(profession);
    }

    @Override
    public void showCourseBasis(String courseBasis) {
        courseBasisText.setText(courseBasis);
    }

    @Override
    public void showQq(String qqNum) {
        qqText.setText(qqNum);
    }

    /**
     * Lists the presenter's options for an item; tapping one closes the list and sends the chosen
     * text back to updateField under the same item number.
     */
    @Override
    public void showOptionList(final int type, final List<String> optionList) {
        new android.app.AlertDialog.Builder(this)
                .setItems(optionList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.updateField(type, optionList.get(which));
                    }
                })
                .show();
    }
}
