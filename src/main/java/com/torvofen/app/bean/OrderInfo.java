package com.torvofen.app.bean;

/**
 * 订单信息
 */
public class OrderInfo {
}
