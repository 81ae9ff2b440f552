package com.torvofen.app.bean;

/**
 * 微信预支付
 */
public class WxprePay {
}
