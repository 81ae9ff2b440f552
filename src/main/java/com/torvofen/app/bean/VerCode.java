/*
 * One captcha string, read through getCaptcha, never set here.
 */
package com.torvofen.app.bean;

/**
 * 短信验证码
 */
public class VerCode {

    private String captcha;

    public String getCaptcha() {
        return captcha;
    }
}
