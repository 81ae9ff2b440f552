/*
 * Implemented by BaseActivity and BaseFragment, so presenters can show toasts and loading boxes
 * through either one.
 */
package com.torvofen.app.base;

/**
 * 所有视图接口的公共部分：提示与加载框
 */
public interface BaseView {

    void showToast(String msg);

    void showLoading(String msg);

    void hideLoading();

    /**
     * the same as hideLoading
     */
    void dismissLoading();

    void showMessage(String msg);
}
