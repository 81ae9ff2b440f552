package com.torvofen.app.bean;

/**
 * 提问的结果
 */
public class QuestionSaveBean {
}
