/*
 * Base of the presenters: it holds the context given at construction for subclasses to use.
 */
package com.torvofen.app.base;

import android.content.Context;

public class BasePresenter {

    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }
}
