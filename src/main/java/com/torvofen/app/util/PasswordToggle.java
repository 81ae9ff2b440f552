/*
 * Switches an EditText between masked and plain password display without moving typing away from
 * the end of the text.
 */
package com.torvofen.app.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * 显示密码和隐藏密码.
 */
public class PasswordToggle {
    /**
     * 将密码文本显示出来.
     */
    public static void showPassword(EditText passwordEt) {
        // After the display switches, the cursor is placed after the last character so typing
        // continues at the end.
        passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEt.setSelection(passwordEt.getText().length());
    }

    /**
     * 隐藏密码文本.
     */
    public static void hidePassword(EditText passwordEt) {
        passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEt.setSelection(passwordEt.getText().length());
    }
}
