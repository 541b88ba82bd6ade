/*
 * Checks the home-school notice feed under Robolectric. item and serve build feed data as JSON
 * text for TestSupport, and open hosts the fragment in a fresh activity. loadMore and post drive
 * paging, refreshes and count changes, and the tests read the rows, the state view, the cache and
 * the requests the feed call received. serve restarts the run and open replaces the screen before
 * each new step, and tearDown destroys the last host before stopping the run.
 */
package com.elretra.manager.teachermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.TestSupport;
import com.elretra.manager.commonmodule.event.BusEvent;
import com.elretra.manager.commonmodule.utils.CacheUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.activity.JiaXiaoDetailsActivity;
import com.elretra.manager.teachermodule.fragment.JiaXiaoIndexFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JiaXiaoIndexFragmentTest {
    private static final String FEED = "pm_new/list_app_v5_1";
    /**
     * The expected time text, made by the same formatter from the create value that every item
     * carries.
     */
    private static final String TIME = Utils.formatTime("1714550400");
    private ActivityController<FragmentActivity> host;
    private JiaXiaoIndexFragment fragment;

    @After
    public void tearDown() {
        host.destroy();
        TestSupport.stop();
    }

    /** A notice from teacher T<id>, noticep 500 + id; thum null gives it an empty detail. */
    private static String item(int id, String thum, int voice, int vote, int zan, int comment) {
        // detail and parameter are JSON held inside JSON strings, so their quotes are escaped. An
        // empty thum gives a detail with no image, and a comment count of -1 leaves the row
        // without its comment count.
        String detail = thum == null ? "" : ("{'content':'<p>公告" + id + "</p>','thum':'" + thum + "','exist_voice':" + voice
                + ",'exist_vote':" + vote + ",'object':'一年级','zan_num':" + zan + ",'comment_num':" + comment + "}").replace("'", "\\'");
        return "{'id':" + id + ",'teacher_name':'T" + id + "','sex':1,'avatar':'','create':1714550400,'function_name':'家校公告',"
                + "'parameter':'{\\'noticep\\':" + (500 + id) + "}','detail':'" + detail + "'}";
    }

    /** Serves notices 1..n with plain details (a failure message instead when fail is set). */
    private static void serve(int n, String fail) throws Exception {
        List<String> items = new ArrayList<>();
        for (int id = 1; id <= n; id++) {
            items.add(item(id, "", 0, 0, 0, 0));
        }
        // Stopping the run before restarts the request log: after serve, requests(FEED).get(0) is
        // the first call to the new data set.
        TestSupport.stop();
        TestSupport.start("{'feeds':{'1':[" + String.join(",", items) + "]}" + (fail == null ? "" : ",'fail':{'" + FEED + "':'" + fail + "'}") + "}");
    }

    /** Opens the screen (closing the one before); settle lets it load. */
    private void open(boolean settle) {
        if (host != null) {
            host.destroy();
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = JiaXiaoIndexFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        if (settle) {
            TestSupport.settle();
        }
    }

    private <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    private RecyclerView list() {
        return view(R.id.jiaxiao_index_rv);
    }

    private MultiStateView.ViewState state() {
        return ((MultiStateView) view(R.id.jiaxiao_index_mv)).getViewState();
    }

    private List<String> row(int position) {
        return TestSupport.texts(list().getChildAt(position));
    }

    private int cachedCount() {
        return ((List<?>) CacheUtils.getObject(RuntimeEnvironment.getApplication(), "jiaxiao_list_v5")).size();
    }

    /** Scrolls to the end of the list and pushes up there: the gestures that ask for more. */
    private void loadMore() {
        // Scrolls past the last row, then sends a touch on the refresh layout that moves up from y
        // 400 to y 10, a pull-up at the end of the list.
        list().scrollBy(0, 100000);
        View layout = view(R.id.jiaxiao_index_refresh);
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.settle();
    }

    /**
     * Types 203 and 204 carry a notice's noticep as id and the new count, as the last test shows;
     * type 200 is sent with zeros.
     */
    private static void post(int type, int id, int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("count", count);
        EventBus.getDefault().post(new BusEvent(type, bundle));
    }

    @Test
    public void firstPageLoadsByItselfShowsEachRowAndIsCachedForTheNextOpen() throws Exception {
        TestSupport.start("{'feeds':{'1':[" + item(1, "t.jpg", 1, 0, 3, 2) + "," + item(2, null, 0, 0, 0, 0) + ","
                + item(3, "", 0, 1, 0, -1) + "]}}");
        open(true);
        // The first call asks for function 1 from the start, with last_id 0.
        assertEquals("0", TestSupport.requests(FEED).get(0).get("last_id"));
        assertEquals("1", TestSupport.requests(FEED).get(0).get("function_id"));
        // Three items were served, but notice 2 has an empty detail and gets no row.
        assertEquals(2, list().getAdapter().getItemCount());
        // Notice 1 shows its 语音 text, its object and both counts; notice 3 shows 投票 but, with
        // comment -1, no comment count.
        assertEquals(Arrays.asList("T1", TIME, "家校公告", "公告1", "语音", "一年级", "赞 ", "3", "评论 ", "2"), row(0));
        assertEquals(Arrays.asList("T3", TIME, "家校公告", "公告3", "投票", "一年级", "赞 ", "0"), row(1));
        View first = list().getChildAt(0);
        View second = list().getChildAt(1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_xiaonei_index_body_img).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.item_xiaonei_index_body_img).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.item_jiaxiao_index_buttom_comment).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.vRead).getVisibility());
        assertTrue(((SimpleDraweeView) first.findViewById(R.id.item_xiaonei_index_icon)).getHierarchy().hasPlaceholderImage());
        assertEquals(0xFFD63E3E, ((TextView) first.findViewById(R.id.item_xiaonei_index_type)).getCurrentTextColor());
        // The cache holds the two rows shown, not all three items served.
        assertEquals(2, cachedCount());

        open(false);
        // Opened without settle: the rows come from the cache, and the feed has still had only its
        // one call.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(1, TestSupport.requests(FEED).size());
    }

    @Test
    public void aFailedRefreshShowsErrorWithTheListEmptiedAndNoDataShowsEmpty() throws Exception {
        serve(1, null);
        open(true);
        serve(1, "服务器忙");
        post(200, 0, 0);
        TestSupport.settle();
        assertEquals(MultiStateView.ViewState.ERROR, state());
        assertEquals(0, list().getAdapter().getItemCount());
        // The failed refresh empties the list and shows ERROR, but the cache keeps the notice from
        // the first load.
        assertEquals(1, cachedCount());

        TestSupport.stop();
        // No feeds at all: the refresh gets no data, and the EMPTY state shows its two texts.
        TestSupport.start("{}");
        post(200, 0, 0);
        TestSupport.settle();
        assertEquals(MultiStateView.ViewState.EMPTY, state());
        assertEquals(Arrays.asList("无公告", "暂无家校公告"), TestSupport.texts(view(R.id.jiaxiao_index_mv)));
    }

    @Test
    public void loadMoreAppendsTheNextPageUntilNoDataAndAFailureKeepsTheRows() throws Exception {
        serve(7, null);
        open(true);
        loadMore();
        // Seven notices in pages of three: the second call starts after notice 3, the last one
        // shown, and adds notices 4 to 6.
        assertEquals("3", TestSupport.requests(FEED).get(1).get("last_id"));
        assertEquals(6, list().getAdapter().getItemCount());
        // Only the first page, three notices, stays cached.
        assertEquals(3, cachedCount());

        serve(7, "服务器忙");
        loadMore();
        // The new run's first call resumes after notice 6; its failure message is toasted and the
        // six rows stay.
        assertEquals("6", TestSupport.requests(FEED).get(0).get("last_id"));
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        assertEquals(6, list().getAdapter().getItemCount());

        serve(6, null);
        loadMore();
        assertEquals(6, list().getAdapter().getItemCount());
        loadMore();
        // This gesture sends no request, so once a page comes back with no data the screen stops
        // asking.
        assertEquals(1, TestSupport.requests(FEED).size());
    }

    @Test
    public void tappingARowOpensItsDetails() throws Exception {
        serve(2, null);
        open(true);
        // Detaching and attaching rebuilds the fragment's view; the rows must come back and still
        // open their details.
        host.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestSupport.settle();
        list().getChildAt(1).performClick();
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(JiaXiaoDetailsActivity.class.getName(), started.getComponent().getClassName());
        // Row 1 is notice 2, so its noticep, 502, is the id that is sent.
        assertEquals(502, started.getIntExtra("id", 0));
    }

    @Test
    public void busEventsSetCountsOfTheMatchingNoticeAnd200RefreshesFromTheStart() throws Exception {
        TestSupport.start("{'feeds':{'1':[" + item(1, "", 0, 0, 0, 0) + "," + item(2, "", 0, 0, 0, -1) + "]}}");
        open(true);
        // 203 sets the comment count of notice 502 (row 1) to 9, and 204 sets the like count of
        // notice 501 (row 0) to 8.
        post(203, 502, 9);
        post(204, 501, 8);
        TestSupport.settle();
        assertEquals(Arrays.asList("T1", TIME, "家校公告", "公告1", "一年级", "赞 ", "8", "评论 ", "0"), row(0));
        assertEquals(Arrays.asList("T2", TIME, "家校公告", "公告2", "一年级", "赞 ", "0", "评论 ", "9"), row(1));

        post(200, 0, 0);
        TestSupport.settle();
        // The refresh asks from the start again, and the two rows are replaced, not added to.
        assertEquals("0", TestSupport.requests(FEED).get(1).get("last_id"));
        assertEquals(2, list().getAdapter().getItemCount());
    }
}
