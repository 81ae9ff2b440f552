/*
 * Gives every activity a fixed sequence of setup hooks run from onCreate, a shared loading dialog,
 * and toast-based messages that satisfy BaseView. Subclasses override only the hooks they need,
 * and the order lets later hooks rely on earlier ones, such as extras read before views are built.
 * Extending RxAppCompatActivity lets Rx streams be tied to the activity lifecycle through
 * bindLifecycle.
 */
package com.torvofen.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of the app's activities. onCreate calls the hooks below in this order, each with an empty
 * default:
 * onPreInit, initExtras, initParams (before any view),
 * initWindow, initView, initLayout (the hooks that call setContentView),
 * initPresenter, initViews, initData, loadContent (use the bound views, create adapters),
 * initListener, initListeners, bindListeners (use what the hooks before created).
 */
public abstract class BaseActivity extends RxAppCompatActivity implements BaseView {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the hooks start on a created activity; an
        // AndroidAnnotations subclass has injected its extras even before this point.
        super.onCreate(savedInstanceState);
        onPreInit();
        initExtras();
        initParams();
        initWindow();
        initView();
        initLayout();
        initPresenter();
        initViews();
        initData();
        loadContent();
        initListener();
        initListeners();
        bindListeners();
    }

    protected void onPreInit() {
    }

    protected void initExtras() {
    }

    protected void initParams() {
    }

    public void initWindow() {
    }

    public void initView() {
    }

    public void initLayout() {
    }

    protected void initPresenter() {
    }

    public void initViews() {
    }

    protected void initData() {
    }

    public void loadContent() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void bindListeners() {
    }

    /**
     * The AndroidAnnotations subclasses implement HasViews, whose findViewById returns View.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Another name for bindToLifecycle.
     */
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String msg) {
        // Messages and toasts are the same short toast here.
        showToast(msg);
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    @Override
    public void showLoading(String msg) {
        // One dialog is created lazily and reused; each call only changes its message and shows it
        // again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void dismissLoading() {
        hideLoading();
    }
}
