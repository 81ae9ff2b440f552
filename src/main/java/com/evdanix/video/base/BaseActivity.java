/*
 * An abstract base screen whose onCreate sets the window style, then runs five subclass hooks in a
 * fixed order: initLayout, initResources, initViews, initData, initListeners. The first four are
 * timed. It also owns one ProgressDialog. showLoading and showLoadingWithMessage replace it,
 * hideLoading dismisses it and onDestroy cleans it up, so at most one loading dialog is tracked at
 * a time.
 */
package com.evdanix.video.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdanix.video.R;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

public abstract class BaseActivity extends RxFragmentActivity implements View.OnClickListener {

    /**
     * The only tracked loading dialog. It is null before the first show and after hideLoading has
     * dismissed it.
     */
    private ProgressDialog progressDialog;
    protected Resources resources;
    /**
     * Read only once, in onCreate, so it must be set before then, for example by a subclass field
     * initializer. Changing it later has no effect.
     */
    public boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        // Window features are requested before initLayout runs, because Android rejects
        // requestWindowFeature once content has been added to the window.
        if (fullScreen) {
            applyWindowFlags(true);
        } else {
            applyWindowFlags(false);
        }
        // Each phase is timed by wall clock and logged at error level under tag videolog as a
        // label plus milliseconds, for example "layout12" for a 12 ms initLayout. initListeners
        // runs last and untimed, so listeners attach to views and data that are already set up.
        long layoutStart = System.currentTimeMillis();
        initLayout();
        Log.e("videolog", "layout" + String.valueOf(System.currentTimeMillis() - layoutStart));
        long resourcesStart = System.currentTimeMillis();
        initResources();
        Log.e("videolog", "res" + String.valueOf(System.currentTimeMillis() - resourcesStart));
        long viewsStart = System.currentTimeMillis();
        initViews();
        Log.e("videolog", "view" + String.valueOf(System.currentTimeMillis() - viewsStart));
        long dataStart = System.currentTimeMillis();
        initData();
        Log.e("videolog", "op" + String.valueOf(System.currentTimeMillis() - dataStart));
        System.currentTimeMillis();
        initListeners();
    }

    /**
     * Fills a new DisplayMetrics from the default display on every call; nothing is cached.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Both branches drop the title bar; only true also sets FLAG_FULLSCREEN, which hides the
     * status bar. It must run before any content view is set.
     */
    public void applyWindowFlags(boolean fullscreen) {
        if (fullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

    }


    public abstract void initLayout();

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

    public abstract void initResources();

    @Override
    protected void onDestroy() {
        // A loading dialog still up when the screen closes goes with it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * 显示loading
     */
    public void showLoading() {
        // A dialog that is still showing is dismissed before it is replaced; one that exists but
        // is hidden is simply overwritten. show is skipped while the activity is finishing. A
        // BadTokenException, thrown when the window is no longer valid, is printed instead of
        // crashing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        try {
            if (progressDialog != null && !isFinishing()) {
                progressDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示loading
     */
    public void showLoadingWithMessage(String message) {
        // Consumes HOME and SEARCH presses while the dialog is up. BACK is not consumed, and with
        // setCancelable(true) it cancels the dialog.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_HOME ||
                        keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        };
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this, R.style.MyDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setOnKeyListener(keyListener);
        progressDialog.setCancelable(true);
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
        // The custom layout is set as content after show, replacing the default ProgressDialog
        // content. A null or empty message falls back to the default loading text in tv_show.
        View v = View.inflate(this, R.layout.dialog_loading_process, null);
        progressDialog.setContentView(v);
        if (message != null && !message.equals("")) {
            ((TextView) v.findViewById(R.id.tv_show)).setText(message);
        } else {
            ((TextView) v.findViewById(R.id.tv_show)).setText("加载中...");
        }
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        // Does nothing while the activity is finishing or the dialog is hidden, so the reference
        // can survive. onDestroy dismisses it if it is still showing at that point.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
