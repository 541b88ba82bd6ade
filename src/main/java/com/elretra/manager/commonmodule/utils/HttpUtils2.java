package com.elretra.manager.commonmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elretra.manager.commonmodule.api.ApiConfig;
import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests to the school server: a form POST to ApiConfig.BASE_URL + path. The answer is
 * {"code", "msg", "data"}: code 0 with data goes to onSuccess, parsed into the callback's type
 * argument; code 0 without data (null or an empty list) to onNoData; any other code, a broken
 * answer or no connection to onFail. onAfter follows each. All callbacks run on the main thread,
 * and none runs once the owner given to with() is gone.
 */
public class HttpUtils2 {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Builder request(Context context, String path) {
        return new Builder(path);
    }

    public static class Builder {
        private final String path;
        private final Headers.Builder headers = new Headers.Builder();
        private final FormBody.Builder params = new FormBody.Builder();
        private Object owner;
        private boolean notConvert;

        Builder(String path) {
            this.path = path;
        }

        /** Ties the request to a fragment or activity: its result is dropped once that is gone. */
        public Builder with(Object owner) {
            this.owner = owner;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder addParams(String name, String value) {
            params.add(name, value);
            return this;
        }

        /** true hands the answer's data to onSuccess as JSON text instead of parsing it. */
        public Builder notConvert(boolean notConvert) {
            this.notConvert = notConvert;
            return this;
        }

        public RequestCall build() {
            Request request = new Request.Builder().url(ApiConfig.BASE_URL + path)
                    .headers(headers.build()).post(params.build()).build();
            return new RequestCall(request, owner, notConvert);
        }
    }

    public static class RequestCall {
        private final Request request;
        private final Object owner;
        private final boolean notConvert;

        RequestCall(Request request, Object owner, boolean notConvert) {
            this.request = request;
            this.owner = owner;
            this.notConvert = notConvert;
        }

        public <T> void execute(final ResponseCallback<T> callback) {
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(callback, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(new ws_ret(-1, "网络连接失败"));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String body = response.body().string();
                    deliver(callback, new Runnable() {
                        @Override
                        public void run() {
                            handle(callback, body);
                        }
                    });
                }
            });
        }

        @SuppressWarnings("unchecked")
        private <T> void handle(ResponseCallback<T> callback, String body) {
            T result;
            ws_ret ret;
            try {
                JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
                ret = new ws_ret(answer.has("code") ? answer.get("code").getAsInt() : -1,
                        answer.has("msg") && !answer.get("msg").isJsonNull() ? answer.get("msg").getAsString() : "");
                JsonElement data = answer.get("data");
                if (ret.getCode() != 0) {
                    callback.onFail(ret);
                    return;
                }
                if (data == null || data.isJsonNull() || (data.isJsonArray() && data.getAsJsonArray().size() == 0)) {
                    callback.onNoData(ret);
                    return;
                }
                if (notConvert) {
                    result = (T) data.toString();
                } else {
                    Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                    result = OkHttpTask.getInstance().getmGson().fromJson(answer, type);
                }
            } catch (RuntimeException e) {
                callback.onFail(new ws_ret(-1, "数据解析失败"));
                return;
            }
            callback.onSuccess(result);
        }

        /** Runs the outcome, then onAfter, on the main thread while the owner is still there. */
        private void deliver(final ResponseCallback<?> callback, final Runnable outcome) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!ownerAlive()) {
                        return;
                    }
                    outcome.run();
                    callback.onAfter();
                }
            });
        }

        private boolean ownerAlive() {
            if (owner instanceof Fragment) {
                return ((Fragment) owner).isAdded();
            }
            if (owner instanceof Activity) {
                return !((Activity) owner).isDestroyed();
            }
            return true;
        }
    }
}
