/*
 * Checks how HttpUtils2 hands an answer to a ResponseCallback: success parsed into the callback's
 * type, no data, a server error or a lost connection, each followed by onAfter, and nothing once
 * the owning activity is destroyed.
 */
package com.elretra.manager.commonmodule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.jiang.com.library.ws_ret;
import android.os.Looper;

import com.elretra.manager.TestSupport;
import com.elretra.manager.commonmodule.api.ApiConfig;
import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpUtils2Test {
    private static final String GRADES = "school_public/grade_class_power_merge";

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** What reached the callback, in order; each entry notes whether it ran on the main thread. */
    private static List<String> run(Object owner, Runnable beforeAnswer) {
        final List<String> log = new ArrayList<>();
        // with(owner) ties the call to owner; run() passes null, and the last test passes an
        // activity it destroys before the answer comes.
        HttpUtils2.request(null, GRADES).with(owner).addHeader("k12av", "1.1").addParams("last_id", "7").build()
                .execute(new ResponseCallback<BaseModel<JsonObject>>() {
                    private String thread() {
                        // Tags a line only when off the main thread, so the expected lists also
                        // assert that every callback ran on the main thread.
                        return Looper.myLooper() == Looper.getMainLooper() ? "" : " off main";
                    }

                    @Override
                    public void onSuccess(BaseModel<JsonObject> result) {
                        // Reads data.list[0].grade_name from the parsed JsonObject.
                        log.add("success " + result.getData().getAsJsonArray("list").get(0).getAsJsonObject().get("grade_name").getAsString() + thread());
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        log.add("no data" + thread());
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        log.add("fail " + wsRet.getMsg() + thread());
                    }

                    @Override
                    public void onAfter() {
                        log.add("after" + thread());
                    }
                });
        // Runs after the request is sent but before settle lets its answer reach the main thread.
        beforeAnswer.run();
        TestSupport.settle();
        return log;
    }

    private static List<String> run() {
        return run(null, () -> { });
    }

    @Test
    public void dataIsParsedIntoTheCallbacksTypeThenOnAfter() throws Exception {
        TestSupport.start("{'grades':[{'grade_name':'一年级','class':[]}]}");
        assertEquals(Arrays.asList("success 一年级", "after"), run());
        assertEquals("7", TestSupport.requests(GRADES).get(0).get("last_id"));
    }

    @Test
    public void noDataGoesToOnNoDataThenOnAfter() throws Exception {
        TestSupport.start("{}");
        assertEquals(Arrays.asList("no data", "after"), run());
    }

    @Test
    public void errorAnswersAndLostConnectionsGoToOnFailThenOnAfter() throws Exception {
        // The fail map makes the server answer this path with an error carrying that message,
        // which onFail receives through getMsg.
        TestSupport.start("{'fail':{'" + GRADES + "':'服务器忙'}}");
        assertEquals(Arrays.asList("fail 服务器忙", "after"), run());

        // Keeps the running server's address, replaces that server with a new one, then points the
        // app back at the stopped one so the request cannot connect.
        String url = ApiConfig.BASE_URL;
        TestSupport.stop();
        TestSupport.start("{}");
        ApiConfig.setServer(url);
        // A connection failure reaches onFail with the fixed message 网络连接失败.
        assertEquals(Arrays.asList("fail 网络连接失败", "after"), run());
    }

    @Test
    public void nothingIsCalledBackOnceTheOwnerIsGone() throws Exception {
        TestSupport.start("{'grades':[{'grade_name':'一年级'}]}");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Destroying the owner right after the request is sent means not even onAfter runs, so the
        // log stays empty.
        assertEquals(new ArrayList<String>(), run(controller.get(), controller::destroy));
    }
}
