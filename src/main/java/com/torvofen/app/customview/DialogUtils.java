/*
 * Builds two stock dialogs on top of AlertDialog: a one-button notice that is shown at once, and a
 * confirm/cancel dialog returned unshown for the caller to display. In both, an empty title or
 * message hides its area instead of showing blank text. Every button click dismisses the dialog
 * before handing control to the caller's listener or callback.
 */
package com.torvofen.app.customview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torvofen.app.R;

public class DialogUtils {

    public static void showDialog(Context context, CharSequence title, CharSequence message, CharSequence btnText, boolean isCancelable, final View.OnClickListener listener){
        final AlertDialog dialog = new AlertDialog(context);
        if(TextUtils.isEmpty(title)){
            dialog.setTitleVisible(false);
        }else{
            dialog.setTitle(title);
        }

        if(TextUtils.isEmpty(message)){
            dialog.setMessageVisible(false);
        }else{
            dialog.setMessage(message);
        }
        dialog.setCancelable(isCancelable);
        // Empty text falls back to the iknow string, and the sentinels keep the layout's color and
        // size; the caller's listener may be null.
        dialog.setPositiveButton(TextUtils.isEmpty(btnText) ? context.getString(R.string.iknow) : btnText, -99999999, -100000000f, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(null != listener){
                    listener.onClick(v);
                }
            }
        });
        dialog.show();
    }

    public static AlertDialog createDialog(Context context, CharSequence title, CharSequence message, boolean isCancelable,final ConfirmCallback callback){
        // Null button texts make the button setters use the ok and cancel strings.
        return createConfirmDialog(context,title,message,null,null,isCancelable,callback);
    }

    public static AlertDialog createConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence confirmTxt,CharSequence cancelTxt, boolean isCancelable,final ConfirmCallback callback){
        final AlertDialog dialog = new AlertDialog(context);
        View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // callback must be non-null, and it runs after the dialog is dismissed.
                callback.onConfirm();
            }
        };

        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        };

        if(TextUtils.isEmpty(title)){
            dialog.setTitleVisible(false);
        }else{
            dialog.setTitle(title);
        }

        if(TextUtils.isEmpty(message)){
            dialog.setMessageVisible(false);
        }else{
            dialog.setMessage(message);
        }
        dialog.setPositiveButton(confirmTxt,confirm);
        dialog.setNegativeButton(cancelTxt, cancel);
        // The caller must still call show().
        dialog.setCancelable(isCancelable);
        return dialog;
    }


    /**
     * Exactly one method runs per button click, chosen by which button was pressed.
     */
    public interface ConfirmCallback{
        void onCancel();
        void onConfirm();
    }

}
