/*
 * Robolectric tests for three parent-side fragments: the teacher contact list, the growth-record
 * menu and the study-space menu. Each test serves canned JSON through TestSupport and signs in
 * when the data holds an account. It then hosts a fragment and reads what it shows, either rows as
 * compact text or the intent a tapped row starts, reduced to a short class name, flags and sorted
 * extras. CacheUtils entries are written before hosting to check what shows before the server
 * answers, and read afterwards to check what was stored. reload swaps the served data and triggers
 * the menu's swipe refresh with synthetic touches through the window.
 */
package com.elretra.manager.parentmodule.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elretra.manager.TestSupport;
import com.elretra.manager.commonmodule.api.ApiConfig;
import com.elretra.manager.commonmodule.utils.CacheUtils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.StudentMenuModel;
import com.elretra.manager.parentmodule.response.TeacherPhoneModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ParentTabsTest {
    /**
     * Child user id 5 feeds the teacher cache key teacher_phone5; student 1024 and its name appear
     * in the card and schedule URLs. The trailing comma lets more keys follow inside the braces.
     */
    private static final String ACCOUNT = "'account':{'user':{'child_list':{'user_id':5}},"
            + "'user_info':{'details':{'student_id':1024,'name':'小明'}}},";
    /**
     * Request paths, used both as keys of a served 'fail' map and for TestSupport.requests.
     */
    private static final String TEACHERS = "3in1/phone_book/teacher_by_child";
    private static final String GROWTH = "school_public/2c_app_growth_menu";
    private static final String STUDY = "school_public/2c_app_studies_menu";
    private static final MultiStateView.ViewState CONTENT = MultiStateView.ViewState.CONTENT;
    private static final MultiStateView.ViewState ERROR = MultiStateView.ViewState.ERROR;

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** A menu entry as both menus send it; more adds fields. */
    private static String item(int id, String event, String name, String url, String more) {
        // Every item has the same icon and colour, so each row in rows() shows the same icon text
        // followed by ff47a8e1, which is #47A8E1 with full alpha as Integer.toHexString prints it.
        return "{'function_id':" + id + ",'event':'" + event + "','function_name':'" + name + "','url':'" + url
                + "','icon':'2605','colour':'#47A8E1'" + more + "}";
    }

    private static String item(int id, String event, String name) {
        return item(id, event, name, "", "");
    }

    private static String app(String pkg, String params) {
        // The parameters are JSON-like text inside a single-quoted value, so their quotes are
        // escaped: app("com.a", "{'k':'v'}") gives
        // ,'android_package':'com.a','package_parameter':'{\'k\':\'v\'}'.
        return ",'android_package':'" + pkg + "','package_parameter':'" + params.replace("'", "\\'") + "'";
    }

    /** Serves data (signing in when it holds an account) and shows fragment loaded. */
    private static FragmentActivity open(Fragment fragment, String data) throws Exception {
        TestSupport.start("{" + data + "}");
        // Only data holding an account signs in; tests such as growthMenuLoadsByItself serve menus
        // with no signed-in user.
        if (data.contains("'account'")) {
            TestSupport.signIn();
        }
        return TestSupport.show(fragment);
    }

    /** Hosts fragment without letting its request be answered. */
    private static FragmentActivity host(Fragment fragment) {
        // Unlike open, nothing settles here: commitNow attaches the fragment at once, but its
        // request stays unanswered until the test calls settle, so the cached rows can be checked
        // first.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return a;
    }

    private static void install(String pkg) throws Exception {
        // Registering pkg.Main with a MAIN/LAUNCHER filter gives the package a launch entry, so a
        // tap on its row starts "Main"; com.b is never installed, which leads to the download
        // toast.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static MultiStateView.ViewState state(FragmentActivity a, int id) {
        return ((MultiStateView) a.findViewById(id)).getViewState();
    }

    /** Serves json instead and refreshes the menu by a finger pull down through the window. */
    private static void reload(FragmentActivity a, String json) throws Exception {
        TestSupport.stop();
        // The new data is served before the pull, so the refresh request gets it.
        TestSupport.start(json);
        View refresh = a.findViewById(R.id.mNavigationRefresh);
        int[] at = new int[2];
        refresh.getLocationInWindow(at);
        // The pull is 100 dp in pixels; DOWN lands 5 px inside the view's top-left corner, and
        // MOVE and UP land the same point plus the pull further down.
        float pull = 100 * refresh.getResources().getDisplayMetrics().density;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float y = at[1] + 5 + (action == MotionEvent.ACTION_DOWN ? 0 : pull);
            // Dispatched through the activity so the touches go down the view tree as a real
            // finger's would; every event uses time 0.
            a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, y, 0));
        }
        TestSupport.settle();
    }

    /** Each menu row as icon, colour, name and | when its divider shows. */
    private static String rows(FragmentActivity a) {
        RecyclerView rv = a.findViewById(R.id.rlvXueYeMenu);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView icon = rv.getChildAt(i).findViewById(R.id.menu_icon);
            s.append(icon.getText()).append(Integer.toHexString(icon.getCurrentTextColor()))
                    .append(((TextView) rv.getChildAt(i).findViewById(R.id.menu_name)).getText())
                    .append(rv.getChildAt(i).findViewById(R.id.divider).getVisibility() == View.VISIBLE ? "| " : " ");
        }
        return s.toString();
    }

    /** Taps menu row pos; tells what it started: screen, flags, extras (lists by size, B/ = server). */
    private static String tap(FragmentActivity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.rlvXueYeMenu);
        // Scrolling and idling lay the row out; without them findViewHolderForAdapterPosition can
        // return null for an off-screen position.
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null) {
            return "none";
        }
        // The greedy ".*\." strips the package and "Activity" is removed, e.g.
        // com.x.WebViewNormalActivity becomes WebViewNormal.
        StringBuilder s = new StringBuilder(intent.getComponent().getClassName().replaceAll(".*\\.|Activity", ""));
        if (intent.getFlags() != 0) {
            // Flags print in hex; 10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
            s.append(" flags=").append(Integer.toHexString(intent.getFlags()));
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            // List extras print as their size, so course_list=2 means a two-course list was
            // passed.
            s.append(' ').append(key).append('=').append(value instanceof List ? ((List<?>) value).size() : value);
        }
        // ApiConfig.BASE_URL becomes "B/" so expected URLs stay short and independent of the
        // server address.
        return s.toString().replace(ApiConfig.BASE_URL, "B/");
    }

    /** Each teacher row as name(identity label), with the phone after an expanded one. */
    private static String teachers(FragmentActivity a) {
        ExpandableListView list = a.findViewById(R.id.address_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder s = new StringBuilder();
        // With no adapter set yet, the result is the empty string; every group row is built afresh
        // with no view to recycle.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            s.append(((TextView) row.findViewById(R.id.teacher_name)).getText()).append('(')
                    .append(((TextView) row.findViewById(R.id.teacher_identity)).getText()).append(')');
            if (list.isGroupExpanded(i)) {
                // Only an expanded group's first child is read, so a phone shows only for expanded
                // teachers.
                s.append(((TextView) adapter.getChildView(i, 0, true, null, list).findViewById(R.id.teacher_phone)).getText());
            }
        }
        return s.toString();
    }

    private static void cacheTeachers(String key, String json) {
        // The single quotes are turned into double quotes so Gson can parse the JSON into the
        // TeacherPhoneModel stored under key.
        CacheUtils.putObject(RuntimeEnvironment.getApplication(), key,
                new Gson().fromJson(json.replace('\'', '"'), TeacherPhoneModel.class));
    }

    @Test
    public void contactsShowCachedThenServerTeachersExpandAndRefresh() throws Exception {
        // Wang's identity shows as the groups each followed by a space ("head art "), and Li's
        // empty group list as "()".
        TestSupport.start("{" + ACCOUNT + "'teachers':[{'name':'Wang','phone':'138','group':['head','art']},"
                + "{'name':'Li','phone':'139','group':[]}]}");
        TestSupport.signIn();
        cacheTeachers("teacher_phone5", "{'teacher':[{'name':'Old','identity':'math '}]}");
        FragmentActivity a = host(new AddressFragment());
        // Before settle only the cache for child 5 shows; after settle the served teachers replace
        // it and are cached too.
        assertEquals("Old(math )", teachers(a));
        TestSupport.settle();
        assertEquals("Wang(head art )Li()", teachers(a));
        assertEquals(2, ((TeacherPhoneModel) CacheUtils.getObject(a, "teacher_phone5")).getTeacher().size());

        ExpandableListView list = a.findViewById(R.id.address_listview);
        // A click on group 0 expands Wang and shows the phone, and a second click collapses it
        // again.
        list.performItemClick(null, 0, 0);
        assertEquals("Wang(head art )138Li()", teachers(a));
        list.performItemClick(null, 0, 0);
        assertEquals("Wang(head art )Li()", teachers(a));

        SwipeRefreshLayout refresh = a.findViewById(R.id.refresh);
        // The refresh listener is private, so reflection reads it to call onRefresh directly; the
        // test then expects a second teacher request and the spinner stopped.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestSupport.settle();
        assertEquals(2, TestSupport.requests(TEACHERS).size());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void contactsFailureOrNoDataShowsEmpty() throws Exception {
        TestSupport.start("{" + ACCOUNT + "'fail':{'" + TEACHERS + "':'x'}}");
        TestSupport.signIn();
        cacheTeachers("teacher_phone5", "{'teacher':[{'name':'Old','identity':''}]}");
        // A failed request shows EMPTY even though a cached teacher exists.
        assertEquals(MultiStateView.ViewState.EMPTY, state(TestSupport.show(new AddressFragment()), R.id.address_mv));
        TestSupport.stop();
        TestSupport.start("{" + ACCOUNT + "'teachers':null}");
        // A null teacher list with no cache also ends in EMPTY.
        CacheUtils.putObject(RuntimeEnvironment.getApplication(), "teacher_phone5", null);
        assertEquals(MultiStateView.ViewState.EMPTY, state(TestSupport.show(new AddressFragment()), R.id.address_mv));
    }

    @Test
    public void contactsCacheIsPerChildAndSkipsEmptyLists() throws Exception {
        TestSupport.start("{" + ACCOUNT + "'teachers':[{'name':'Zhao','group':[]}]}");
        TestSupport.signIn();
        // An entry cached for another child (6) is not shown for child 5.
        cacheTeachers("teacher_phone6", "{'teacher':[{'name':'Other'}]}");
        assertEquals("", teachers(host(new AddressFragment())));
        // Each settle lets the hosted fragment's request finish before the next fragment is
        // hosted.
        TestSupport.settle();
        // An empty cached list shows no rows before the server answers.
        cacheTeachers("teacher_phone5", "{'teacher':[]}");
        assertEquals("", teachers(host(new AddressFragment())));
        TestSupport.settle();
    }

    @Test
    public void growthMenuLoadsByItself() throws Exception {
        FragmentActivity a = open(new StuGrowthRecordFragment(),
                "'growth_menu':[" + item(21, "4", "P") + "," + item(9, "1", "Q", "u", "") + "]");
        assertEquals("★ff47a8e1P| ★ff47a8e1Q ", rows(a));
    }

    @Test
    public void growthTapsOpenByEventAndFunction() throws Exception {
        install("com.a");
        FragmentActivity a = open(new StuGrowthRecordFragment(), ACCOUNT + "'growth_menu':[" + String.join(",",
                item(1, "2", "A", "", app("com.a", "{'k':'v'}")), item(2, "2", "B", "", app("com.b", "")),
                item(5, "3", "C", "c", ""), item(7, "3", "D", "d", ""), item(21, "4", "E"), item(22, "4", "F"),
                item(23, "4", "G"), item(26, "4", "H"), item(9, "4", "I", "http://i", ""),
                item(9, "1", "J", "http://j", "")) + "]");
        // Event 2 launches the installed package with its parsed parameters as extras, and an
        // uninstalled one only shows a toast.
        assertEquals("Main flags=10000000 k=v", tap(a, 0));
        assertEquals("none", tap(a, 1));
        assertEquals("请先下载应用B", ShadowToast.getTextOfLatestToast());
        // Event 3 opens url under the base URL; function 7 opens a list screen with Active_Type=2
        // instead of the plain web view.
        assertEquals("WebViewNormal url=B/c", tap(a, 2));
        assertEquals("ActiveList Active_Type=2 url=B/d", tap(a, 3));
        assertEquals("GrowthDetail", tap(a, 4));
        assertEquals("ChengzhangIndex", tap(a, 5));
        // Function 23 opens the student's card page with the student's name in the title.
        assertEquals("WebView title=小明的学籍卡 url=B/app/archives/app_archives/cards?student_id=1024", tap(a, 6));
        assertEquals("SuZhiBaoGao", tap(a, 7));
        // Function 9 opens its url unchanged, with the name as title only when the event is 1.
        assertEquals("WebViewNormal url=http://i", tap(a, 8));
        assertEquals("WebViewNormal title=J url=http://j", tap(a, 9));
    }

    /** package_parameter: braces cut, split at commas, quotes cut by place, the first colon splits. */
    @Test
    public void growthFailsThenRecoversParsesParametersAndNeedsAStudentForTheCard() throws Exception {
        install("com.a");
        FragmentActivity a = open(new StuGrowthRecordFragment(), "'fail':{'" + GROWTH + "':'down'}");
        // A failed growth menu shows ERROR and toasts the served message; the later pull loads
        // three rows and caches them under record_index.
        assertEquals(ERROR, state(a, R.id.multiStateView));
        assertEquals("down", ShadowToast.getTextOfLatestToast());
        reload(a, "{'growth_menu':[" + item(1, "2", "A", "", app("com.a", "{'u':'http://h/p','id':'7','e':''}"))
                + "," + item(23, "4", "G") + "," + item(3, "2", "Z", "", app("com.a", "{}")) + "]}");
        assertEquals(CONTENT, state(a, R.id.multiStateView));
        assertEquals(3, ((List<?>) CacheUtils.getObject(a, "record_index")).size());
        // The first colon splits each pair, so the url keeps its own colon; an empty value gives
        // e=, and "{}" gives no extras.
        assertEquals("Main flags=10000000 e= id=7 u=http://h/p", tap(a, 0));
        // Row 1 is function 23 with no signed-in student, so nothing starts.
        assertEquals("none", tap(a, 1));
        assertEquals("Main flags=10000000", tap(a, 2));
    }

    @Test
    public void studyMenuFlattensGroupsAndCachesOrIsEmpty() throws Exception {
        FragmentActivity a = open(new StudySpaceFragment(), "'studies':{'function':[{'list':["
                + item(1, "1", "A") + "," + item(2, "1", "B") + "]},{'list':[" + item(3, "1", "C") + "]}]}");
        // The groups' items are flattened into one list; the dividers follow the group boundaries,
        // with A and C, the first of each group, showing one.
        assertEquals("★ff47a8e1A| ★ff47a8e1B ★ff47a8e1C| ", rows(a));
        StudentMenuModel.StudiesEntity cached = (StudentMenuModel.StudiesEntity) CacheUtils.getObject(a, "study_index");
        // The cache marks the second group's first item as a header.
        assertEquals(true, cached.getFunction().get(1).getList().get(0).isHeader());
        TestSupport.stop();
        // No served studies data leaves the menu EMPTY with the no-data text and the empty icon
        // text hidden.
        a = open(new StudySpaceFragment(), "");
        assertEquals(MultiStateView.ViewState.EMPTY, state(a, R.id.multiStateView));
        assertEquals("暂无数据", a.<TextView>findViewById(R.id.empty_text).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.empty_icon_text).getVisibility());
    }

    @Test
    public void studyTapsOpenByEventAndFunction() throws Exception {
        install("com.a");
        FragmentActivity a = open(new StudySpaceFragment(), ACCOUNT + "'studies':{'function':[{'list':["
                + String.join(",", item(1, "2", "A", "", app("com.a", "{'k':'v'}")), item(2, "2", "B", "", app("com.b", "")),
                item(7, "3", "C", "c", ""), item(11, "3", "D"), item(30, "3", "E"), item(5, "3", "F", "f", ""),
                item(10, "4", "G"), item(24, "4", "H"), item(13, "4", "I"),
                item(30, "4", "J"), item(11, "4", "K"), item(46, "4", "L"), item(62, "4", "M"),
                item(48, "4", "N"), item(34, "4", "O"), item(50, "4", "P", "p", ""), item(9, "1", "Q", "http://q", ""), item(3, "2", "Z", "", app("com.a", "{}")))
                + "]}],'course':[{'course_id':1}],'exercise_course':[{'course_id':1},{'course_id':2}]}");
        // Expected results in row order; function ids 11 and 30 open a web page under event 3 and
        // ExamIndex under event 4.
        String[] opened = {"Main flags=10000000 k=v", "none", "ActiveList Active_Type=2 url=B/c",
                "WebView function_id=11 url=B/app/exam_primary/app_exam_list/index",
                "WebView function_id=30 url=B/app/test/test_app_primary/index", "WebViewNormal url=B/web/f",
                "LianxiNewIndex course_list=2 function_name=G", "KeTang course_list=1 function_name=H",
                "DaoXue function_name=I", "ExamIndex function_id=30 function_name=J",
                "ExamIndex function_id=11 function_name=K", "KeTangLianxi course_list=1 function_name=L",
                "KetangFenxi course_list=1", "WrongCourseList course_list=2 function_name=N",
                "WebView title=O url=B/app/schedule/app_schedule/index?student_id=1024&student_name=小明",
                "WebView title=P url=B/p", "WebViewNormal title=Q url=http://q", "Main flags=10000000"};
        for (int i = 0; i < opened.length; i++) {
            assertEquals(opened[i], tap(a, i));
        }
        // The toast is left by row 1, whose package com.b is not installed.
        assertEquals("请先下载应用B", ShadowToast.getTextOfLatestToast());
    }

    /** A later answer clears ERROR; one without groups changes no rows and caches nothing. */
    @Test
    public void studyFailsThenRecoversAndIgnoresAnswersWithoutGroups() throws Exception {
        FragmentActivity a = open(new StudySpaceFragment(), "'fail':{'" + STUDY + "':'down'}");
        assertEquals(ERROR, state(a, R.id.multiStateView));
        assertEquals("down", ShadowToast.getTextOfLatestToast());
        // An answer with no groups clears ERROR but shows no rows and stores no study_index.
        reload(a, "{'studies':{'function':[]}}");
        assertEquals(CONTENT, state(a, R.id.multiStateView));
        assertEquals("", rows(a));
        assertNull(CacheUtils.getObject(a, "study_index"));
        reload(a, "{'studies':{'function':[{'list':[" + item(1, "1", "X") + "]}]}}");
        assertEquals("★ff47a8e1X| ", rows(a));
    }
}
