/*
 * Keeps the page's header in step with the stored user and wires the rows to screens. The header
 * is redrawn on every resume and on each sign-in or profile change from UserObservable. Each
 * resume also fetches notices for a signed-in user to set the message dot. Settings and WeChat
 * open for anyone, while the header, messages, orders and coupons go through checkLoggedIn first.
 */
package com.torvofen.app.fragment.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.activity.me.CouponActivty_;
import com.torvofen.app.activity.me.FollowWxActivoty_;
import com.torvofen.app.activity.me.MessageActivity_;
import com.torvofen.app.activity.me.OrderActivty_;
import com.torvofen.app.activity.me.SetingActivity_;
import com.torvofen.app.activity.user.PrefectInfoActivity;
import com.torvofen.app.base.BaseFragment;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.user.UserListener;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.user.UserObservable;
import com.torvofen.app.util.CommonUtil;
import com.torvofen.app.util.MessageManager;

import java.util.ArrayList;

/**
 * The main screen's page 3 (我的): the user's header, which opens the profile (signed out it is the
 * sign-in entry), and one row each for messages, orders, coupons, WeChat and settings. The message
 * row's dot shows while the newest notice is unread. MeFragment_ binds the views.
 */
public class MeFragment extends BaseFragment implements UserListener {

    /**
     * Package-private for the binding subclass, which assigns them.
     */
    View headerLayout;
    SimpleDraweeView avatarView;
    TextView nickNameText;
    View messageLayout;
    View messageDot;
    View orderLayout;
    View couponLayout;
    View followWxLayout;
    View settingLayout;

    @Override
    protected void initListener() {
        // Paired with removeListener in onDestroyView.
        UserObservable.getInstance().addListener(this);
        View.OnClickListener rowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == followWxLayout) {
                    startActivity(new Intent(context, FollowWxActivoty_.class));
                } else if (v == settingLayout) {
                    startActivity(new Intent(context, SetingActivity_.class));
                } else if (CommonUtil.checkLoggedIn(context)) {
                    // the header and the user's own pages need a signed-in user
                    Class<?> screen = v == headerLayout ? PrefectInfoActivity.class
                            : v == messageLayout ? MessageActivity_.class
                            : v == orderLayout ? OrderActivty_.class : CouponActivty_.class;
                    // Any other signed-in tap opens the coupon screen; among the six wired rows,
                    // that can only be the coupon row.
                    startActivity(new Intent(context, screen));
                }
            }
        };
        // One shared handler tells the rows apart by view identity.
        for (View row : new View[]{headerLayout, messageLayout, orderLayout, couponLayout, followWxLayout, settingLayout}) {
            row.setOnClickListener(rowClick);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every return to the page, so the header and the dot are re-read each time.
        showUser();
        loadNewestNotice();
    }

    @Override
    public void onDestroyView() {
        UserObservable.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onUserInfoChanged(User user) {
        showUser();
    }

    @Override
    public void onLoginStateChanged(boolean isLogedIn) {
        showUser();
    }

    private void showUser() {
        User user = UserManager.getInstance().getUser();
        // Signed out, the header shows the sign-in text, no avatar and a hidden dot; signed in,
        // the dot is left to loadNewestNotice.
        if (UserManager.getInstance().isLoggedIn()) {
            nickNameText.setText(user.getNickName());
            avatarView.setImageURI(user.getImgurl());
        } else {
            nickNameText.setText(R.string.me_sign_in);
            // The cast picks the String overload, since a bare null would match setImageURI's Uri
            // overload too.
            avatarView.setImageURI((String) null);
            messageDot.setVisibility(View.GONE);
        }
    }

    private void loadNewestNotice() {
        // No request is made while signed out; showUser has already hidden the dot.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        // The subscriber's onCompleted does nothing; only a successful answer touches the dot.
        MessageManager.loadNotices(null, this, new ApiSubscriber<BaseModle<ArrayList<NoticeBean>>>(context, false) {
            @Override
            public void onCompleted() {
            }

            @Override
            public void handleSuccess(BaseModle<ArrayList<NoticeBean>> modle) {
                // the pager may have dropped the page's view before the answer arrived
                if (messageDot == null) {
                    return;
                }
                ArrayList<NoticeBean> notices = modle.getResInfo();
                // The empty check avoids get(0) on an empty answer and hides the dot; otherwise
                // the first notice's id, as a string, decides.
                boolean unread = !notices.isEmpty() && MessageManager.isUnreadMessage(context, notices.get(0).getId() + "");
                messageDot.setVisibility(unread ? View.VISIBLE : View.GONE);
            }
        }, UserManager.getInstance().getUserId());
    }
}
