package com.elretra.manager.commonmodule.api;

import android.jiang.com.library.ws_ret;

/**
 * Callback of one request, always on the main thread. T is the type the answer is parsed into,
 * read from the subclass's type argument. Exactly one of onSuccess, onNoData and onFail runs,
 * then onAfter.
 */
public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T result);

    public void onFail(ws_ret wsRet) {
    }

    public void onNoData(ws_ret wsRet) {
    }

    public void onAfter() {
    }
}
