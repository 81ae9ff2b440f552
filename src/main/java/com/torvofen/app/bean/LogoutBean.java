package com.torvofen.app.bean;

/**
 * 退出登录的结果
 */
public class LogoutBean {
}
