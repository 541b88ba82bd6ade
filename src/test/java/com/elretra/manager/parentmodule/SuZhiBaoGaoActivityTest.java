/*
 * Robolectric tests for SuZhiBaoGaoActivity. Each test serves a canned account, grade options and
 * per-term semester lists through TestSupport, signs in, sets up the activity and lets pending
 * work finish. It then checks the report URL last loaded into the web view, the two semester
 * buttons, the top-bar add button and the grade rows in the end-side drawer. The open helper
 * records the stage in a field, so assertReport can rebuild the exact URL the activity should
 * request. The served data is stopped before every start and after every test, so a test may open
 * the activity several times.
 */
package com.elretra.manager.parentmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elretra.manager.R;
import com.elretra.manager.TestSupport;
import com.elretra.manager.commonmodule.api.ApiConfig;
import com.elretra.manager.parentmodule.activity.SuZhiBaoGaoActivity;
import com.elretra.manager.parentmodule.activity.SuZhiBaoGaoAddPingYuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SuZhiBaoGaoActivityTest {
    /**
     * Colours the tests compare: RED marks the selected semester button and GREY the other one,
     * while WHITE marks the highlighted drawer row and TAB a plain one.
     */
    private static final int RED = 0xFFD63E3E, GREY = 0xFF9B9B9B, WHITE = 0xFFFFFFFF, TAB = 0xFF4A4A4A;
    private ActivityController<SuZhiBaoGaoActivity> controller;
    /**
     * Written by open before the activity starts; assertReport reads it, so it is only meaningful
     * after an open call.
     */
    private int stage;

    @After
    public void tearDown() {
        // Stops the data served by the last open; open also stops before starting, because tests
        // such as semesterButtonRules open more than once.
        TestSupport.stop();
    }

    /** Semesters by code: '1' / '2' a visible first / second one, 'b' a hidden second one. */
    private static String sems(String code) {
        StringBuilder s = new StringBuilder();
        for (char c : code.toCharArray()) {
            // Any code other than '1' gives semester 2, and only 'b' gives visible 0, so '2' is a
            // visible second semester; for example "1b" yields a visible semester 1 followed by a
            // hidden semester 2.
            boolean second = c != '1';
            // The comma goes before every entry but the first, since the builder is empty only on
            // the first pass.
            s.append(s.length() > 0 ? "," : "").append("{'semester':").append(second ? 2 : 1)
                    .append(",'semester_name':'").append(second ? "第二学期" : "第一学期")
                    .append("','visible':").append(c == 'b' ? 0 : 1).append('}');
        }
        return "[" + s + "]";
    }

    /**
     * Student 5 (grade 7, class 3, user 9) of school S1 in term 3 at the given stage; grades
     * 一年级 (7, term 3) and 二年级 (8, term 4); grade 7's term list: term 3 then term 4.
     */
    private SuZhiBaoGaoActivity open(int stage, String term3, String term4, String extra) throws Exception {
        // Set before the activity is built so the expected URL uses the same stage that the
        // account and school carry.
        this.stage = stage;
        TestSupport.stop();
        // Grade options and terms are keyed by student 5, and terms then by grade 7, so only grade
        // 7 has a term list. extra is appended inside the outer object and must start with a
        // comma, e.g. ",'fail':{...}" to make a request fail.
        TestSupport.start("{'account':{'user':{'user_id':9,'stage':" + stage + "},'user_info':{'user_id':9,"
                + "'details':{'student_id':5,'name':'小明','grade_id':7,'class_id':3}},'school_info':{'term_id':3,"
                + "'school_code':'S1','school_name':'一小','stage':" + stage + "}},"
                + "'grade_options':{'5':[{'name':'一年级','grade_id':7,'term_id':3},{'name':'二年级','grade_id':8,'term_id':4}]},"
                + "'terms':{'5':{'7':[{'term_id':3,'semester_list':" + sems(term3) + "},"
                + "{'term_id':4,'semester_list':" + sems(term4) + "}]}}" + extra + "}");
        TestSupport.signIn();
        // setup() drives the activity through create, start and resume; settle then lets the
        // served requests answer before anything is checked.
        controller = Robolectric.buildActivity(SuZhiBaoGaoActivity.class).setup();
        TestSupport.settle();
        return controller.get();
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast; a mismatched type
     * fails with ClassCastException at the call site.
     */
    private static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    private void assertReport(Activity a, int term, int semester, int grade) {
        // Compared as one string, so parameter order matters as well as values; phone_type 2 and
        // user 9 are fixed, and stage comes from the last open.
        assertEquals(ApiConfig.BASE_URL + "app/archives/app_archives/quality_report?student_id=5&term_id=" + term
                + "&semester=" + semester + "&grade_id=" + grade + "&school_code=S1&class_id=3&stage=" + stage
                + "&phone_type=2&user_id=9", shadowOf((WebView) view(a, R.id.webView)).getLastLoadedUrl());
    }

    private static void click(Activity a, int id) {
        view(a, id).performClick();
        // Settling after the click lets any request or posted work the click starts finish before
        // the caller asserts.
        TestSupport.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return view(a, id).getVisibility();
    }

    /** Whether the drawer is open once its slide is over (the frames drawn meanwhile move it). */
    private static boolean drawerOpen(Activity a) {
        DrawerLayout drawer = view(a, R.id.drawerLayout);
        // The drawer slides over time: idling 600 ms runs the animation frames, computeScroll
        // applies the scroller's last position, and the second idle runs whatever that posts, so
        // isDrawerOpen reflects the finished slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer.isDrawerOpen(GravityCompat.END);
    }

    /** The drawer's rows in order, a highlighted one marked *. */
    private static String rows(Activity a) {
        RecyclerView list = view(a, R.id.suzhi_recycler);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.item_tv);
            // Any colour other than WHITE or TAB is marked "?", so an unexpected row colour shows
            // up in the failed comparison.
            s.append(row.getText()).append(row.getCurrentTextColor() == WHITE ? "*" : row.getCurrentTextColor() == TAB ? "" : "?").append(' ');
        }
        return s.toString().trim();
    }

    private static void pickGrade(Activity a, int row) {
        ((RecyclerView) view(a, R.id.suzhi_recycler)).getChildAt(row).performClick();
        TestSupport.settle();
    }

    /** The extras of the screen a started intent opens, as text. */
    private static String extras(Intent intent) {
        // Fails unless the intent opens SuZhiBaoGaoAddPingYuActivity; the TreeSet sorts keys, so
        // term_id comes last, e.g. "semester_id=2 semester_id_local=2 stage=2 student_id=5
        // term_id=3".
        assertEquals(SuZhiBaoGaoAddPingYuActivity.class.getName(), intent.getComponent().getClassName());
        Bundle b = intent.getExtras();
        StringBuilder s = new StringBuilder();
        for (String key : new TreeSet<>(b.keySet())) {
            s.append(key).append('=').append(b.get(key)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void openShowsFirstGradeTheReportAndItsSemesters() throws Exception {
        // Term 3 has semesters 1 and 2 and term 4 only semester 2; at stage 1 the first grade
        // opens on term 3, semester 1.
        SuZhiBaoGaoActivity a = open(1, "12", "2", "");
        assertEquals("5", TestSupport.requests("record/grade_option").get(0).get("student_id"));
        assertEquals("[{grade_id=7, student_id=5}]", TestSupport.requests("record/archives_diathesis/term_list").toString());
        // The latest dialog is a ProgressDialog that is no longer showing, i.e. the loading
        // indicator was shown and closed once both requests answered.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("一年级* 二年级", rows(a));
        assertEquals("一年级", text(a, R.id.normal_topbar_title));
        WebView web = view(a, R.id.webView);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("addmsg") instanceof SuZhiBaoGaoActivity.SuZhiBaoGaoJsBridge);
        assertReport(a, 3, 1, 7);
        assertEquals(View.VISIBLE, shown(a, R.id.left_term));
        assertEquals(View.VISIBLE, shown(a, R.id.right_term));
        assertEquals(View.GONE, shown(a, R.id.content));
        assertEquals(View.VISIBLE, shown(a, R.id.normal_topbar_right1));
        assertEquals("添加", text(a, R.id.normal_topbar_right1));
        assertEquals("菜单", text(a, R.id.normal_topbar_right2));
    }

    @Test
    public void pickingAGradeInTheDrawerFollowsIt() throws Exception {
        SuZhiBaoGaoActivity a = open(1, "12", "2", "");
        click(a, R.id.normal_topbar_right2);
        assertTrue(drawerOpen(a));
        // Row 1 is the second grade (grade 8, term 4); the report follows it with semester 1, the
        // left button is hidden, and the drawer closes.
        pickGrade(a, 1);
        assertEquals("二年级", text(a, R.id.normal_topbar_title));
        assertEquals("一年级 二年级*", rows(a));
        assertEquals(View.GONE, shown(a, R.id.left_term));
        assertEquals(View.VISIBLE, shown(a, R.id.right_term));
        assertReport(a, 4, 1, 8);
        assertFalse(drawerOpen(a));
    }

    @Test
    public void buttonsSwitchSemesterOpenTheEditorTheDrawerAndClose() throws Exception {
        // At stage 2 the add button is hidden on semester 1 and shows "发布" on semester 2, where it
        // opens the editor with request code 100.
        SuZhiBaoGaoActivity a = open(2, "12", "2", "");
        assertEquals(View.GONE, shown(a, R.id.normal_topbar_right1));
        click(a, R.id.right_term);
        assertReport(a, 3, 2, 7);
        assertEquals(GREY, ((TextView) view(a, R.id.left_term)).getCurrentTextColor());
        assertEquals(RED, ((TextView) view(a, R.id.right_term)).getCurrentTextColor());
        assertEquals(View.VISIBLE, shown(a, R.id.normal_topbar_right1));
        assertEquals("发布", text(a, R.id.normal_topbar_right1));
        click(a, R.id.normal_topbar_right1);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals("semester_id=2 semester_id_local=2 stage=2 student_id=5 term_id=3", extras(started.intent));
        click(a, R.id.left_term);
        assertReport(a, 3, 1, 7);
        assertEquals(RED, ((TextView) view(a, R.id.left_term)).getCurrentTextColor());
        assertEquals(GREY, ((TextView) view(a, R.id.right_term)).getCurrentTextColor());
        assertEquals(View.GONE, shown(a, R.id.normal_topbar_right1));
        // The same top-bar button toggles the drawer: the first click opens it, the second closes
        // it.
        click(a, R.id.normal_topbar_right2);
        assertTrue(drawerOpen(a));
        click(a, R.id.normal_topbar_right2);
        assertFalse(drawerOpen(a));
        click(a, R.id.normal_topbar_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageBridgeOpensTheEditorAndResultsOrReturnsReload() throws Exception {
        SuZhiBaoGaoActivity a = open(1, "12", "2", "");
        WebView web = view(a, R.id.webView);
        ((SuZhiBaoGaoActivity.SuZhiBaoGaoJsBridge) shadowOf(web).getJavascriptInterface("addmsg")).hello("");
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(-1, started.requestCode);
        assertEquals("semester_id=1 student_id=5 term_id=3", extras(started.intent));
        click(a, R.id.normal_topbar_right1);
        Intent editor = shadowOf(a).getNextStartedActivity();
        // Only RESULT_OK from the editor reloads the page; a cancelled result leaves the reload
        // count at zero.
        shadowOf(a).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertEquals(0, shadowOf(web).getReloadInvocations());
        shadowOf(a).receiveResult(editor, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Blanking the page and cycling through restart shows the report URL loaded again when the
        // activity comes back.
        web.loadUrl("about:blank");
        controller.pause().stop().restart().start().resume();
        assertReport(a, 3, 1, 7);
    }

    @Test
    public void semesterButtonRules() throws Exception {
        // one visible first semester: its button only, the editor gets local semester 1
        SuZhiBaoGaoActivity a = open(1, "1", "12", "");
        assertEquals(View.VISIBLE, shown(a, R.id.left_term));
        assertEquals(View.GONE, shown(a, R.id.right_term));
        click(a, R.id.normal_topbar_right1);
        assertEquals("semester_id=1 semester_id_local=1 stage=1 student_id=5 term_id=3",
                extras(shadowOf(a).getNextStartedActivity()));
        click(a, R.id.left_term);
        assertEquals(View.VISIBLE, shown(a, R.id.normal_topbar_right1));
        // the first term starting with semester 2 selects the right button (stage 2: add shown)
        a = open(2, "2", "12", "");
        assertReport(a, 3, 2, 7);
        assertEquals(RED, ((TextView) view(a, R.id.right_term)).getCurrentTextColor());
        assertEquals(View.VISIBLE, shown(a, R.id.normal_topbar_right1));
        assertEquals("添加", text(a, R.id.normal_topbar_right1));
        // a hidden semester: the "no report" text, and add only says so
        a = open(1, "1b", "12", "");
        assertEquals(View.VISIBLE, shown(a, R.id.content));
        assertEquals(View.GONE, shown(a, R.id.left_term));
        assertEquals(View.GONE, shown(a, R.id.right_term));
        click(a, R.id.normal_topbar_right1);
        assertEquals("暂无素质报告单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // then a grade whose term has reports: the text goes, add opens the editor
        pickGrade(a, 1);
        assertEquals(View.GONE, shown(a, R.id.content));
        click(a, R.id.normal_topbar_right1);
        // endsWith works because extras sorts keys and term_id sorts last; term 4 comes from the
        // second grade's option.
        assertTrue(extras(shadowOf(a).getNextStartedActivity()).endsWith("term_id=4"));
    }

    @Test
    public void addButtonHiddenInOtherStagesEvenOnTheRightSemester() throws Exception {
        // Stage 3 keeps the add button hidden on both semesters, unlike stages 1 and 2.
        SuZhiBaoGaoActivity a = open(3, "12", "2", "");
        assertEquals(View.GONE, shown(a, R.id.normal_topbar_right1));
        click(a, R.id.right_term);
        assertReport(a, 3, 2, 7);
        assertEquals(View.GONE, shown(a, R.id.normal_topbar_right1));
    }

    @Test
    public void failedRequests() throws Exception {
        // grade options fail: their message, no grades nor report, the term list still asked
        SuZhiBaoGaoActivity a = open(1, "12", "2", ",'fail':{'record/grade_option':'服务忙'}");
        assertEquals("服务忙", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(a) + text(a, R.id.normal_topbar_title));
        assertNull(shadowOf((WebView) view(a, R.id.webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, shown(a, R.id.right_term));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the term list fails: no semester buttons, the indicator still closes
        a = open(2, "2", "2", ",'fail':{'record/archives_diathesis/term_list':'x'}");
        assertReport(a, 3, 1, 7);
        assertEquals(View.GONE, shown(a, R.id.right_term));
        assertEquals(View.GONE, shown(a, R.id.normal_topbar_right1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pickGrade(a, 1);
        assertReport(a, 4, 1, 8);
        // an empty term list: the report of the first grade only
        a = open(1, "12", "2", ",'terms':{'5':{'7':[]}}");
        assertReport(a, 3, 1, 7);
    }
}
