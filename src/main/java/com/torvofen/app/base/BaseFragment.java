/*
 * Runs a fragment's setup hooks once its activity exists and turns the user-visible hint into load
 * callbacks. prepared marks that the setup hooks have finished, and loaded marks that lazyLoad has
 * run; onShown uses both. The fragment also keeps the attaching context and activity for toasts
 * and for a lazily created progress dialog, which serves as BaseView's loading box.
 */
package com.torvofen.app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Base of the app's fragments. The view hooks run from onActivityCreated, after the
 * AndroidAnnotations subclass has bound its views in onViewCreated, in this order:
 * initView, initWebView, initPresenter, initData, initListener, then onPrepare.
 * The visibility hooks follow the user-visible hint once the view hooks have run: each time the
 * fragment becomes visible onVisible, then lazyLoad the first time and onReload every later time.
 * All hooks have empty defaults.
 */
public abstract class BaseFragment extends RxFragment implements BaseView {

    protected Activity activity;
    protected Context context;

    private ProgressDialog progressDialog;
    private boolean prepared;
    private boolean loaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initWebView();
        initPresenter();
        initData();
        initListener();
        prepared = true;
        onPrepare();
        // A hint set to true before setup finished was ignored by setUserVisibleHint, because
        // prepared was still false, so it is acted on here.
        if (getUserVisibleHint()) {
            onShown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible after setup triggers onShown; hiding runs no hook.
        if (isVisibleToUser && prepared) {
            onShown();
        }
    }

    /**
     * Example: shown, hidden, then shown again runs onVisible and lazyLoad, then onVisible and
     * onReload. loaded is set before lazyLoad runs, so a lazyLoad that throws is not retried.
     */
    private void onShown() {
        onVisible();
        if (loaded) {
            onReload();
        } else {
            loaded = true;
            lazyLoad();
        }
    }

    protected void initView() {
    }

    protected void initWebView() {
    }

    protected void initPresenter() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void onPrepare() {
    }

    protected void onVisible() {
    }

    protected void lazyLoad() {
    }

    protected void onReload() {
    }

    public void showProgress(String content, boolean cancelable) {
        if (progressDialog == null) {
            // Built with the activity saved in onAttach, so the fragment must be attached first.
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage(content);
        // Cancelable is set on every call, since the same dialog is reused.
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading(String msg) {
        // Loading boxes opened through BaseView cannot be cancelled by the user.
        showProgress(msg, false);
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void dismissLoading() {
        hideProgress();
    }
}
