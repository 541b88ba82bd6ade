/*
 * Checks the student screen's grade and class list under Robolectric: open starts a data set
 * through TestSupport for signed-in user 7 and hosts the fragment in a bare activity, settle lets
 * it load, and the tests then read the list, the state view, the grade cache and any started
 * activity.
 */
package com.elretra.manager.teachermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;

import com.elretra.manager.TestSupport;
import com.elretra.manager.commonmodule.utils.CacheUtils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.activity.ClassStudentActivity;
import com.elretra.manager.teachermodule.fragment.HomeStudentFragment;
import com.elretra.manager.teachermodule.response.GradeClassModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeStudentFragmentTest {
    /**
     * Two grades: the first holds classes 101 and 102, the second holds class 201; the row
     * positions and texts checked below follow this order.
     */
    private static final String GRADES = "[{'grade_name':'一年级','class':[{'class_id':101,'class_name':'1班'},"
            + "{'class_id':102,'class_name':'2班'}]},{'grade_name':'二年级','class':[{'class_id':201,'class_name':'1班'}]}]";
    private final Context app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private HomeStudentFragment fragment;

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** Signs user 7 in with the server's data, then hosts the screen without letting it load. */
    private void open(String data) throws Exception {
        TestSupport.start("{'account':{'user':{'user_id':7}}," + data + "}");
        TestSupport.signIn();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = HomeStudentFragment.newInstance();
        // commitNow adds the fragment at once, so its view can be searched as soon as open
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private ExpandableListView list() {
        return fragment.getView().findViewById(R.id.grade_class_ex_listview);
    }

    private MultiStateView.ViewState state() {
        return ((MultiStateView) fragment.getView().findViewById(R.id.grade_class_mv)).getViewState();
    }

    @SuppressWarnings("unchecked")
    private List<GradeClassModel.ListEntity> cached() {
        return (List<GradeClassModel.ListEntity>) CacheUtils.getObject(app, "STUDENT_GRADE_LIST7");
    }

    @Test
    public void cachedClassesShowAtOnceThenTheServersReplaceThemAllExpandedAndCached() throws Exception {
        // Seeded before open with one old grade that has no classes; the single quotes become
        // double ones before Gson reads the text.
        CacheUtils.putObject(app, "STUDENT_GRADE_LIST7",
                new Gson().fromJson("{'list':[{'grade_name':'旧年级','class':[]}]}".replace('\'', '"'), GradeClassModel.class).getList());
        open("'grades':" + GRADES);
        // Nothing has settled yet, so this grade and the CONTENT state can only have come from the
        // cache.
        assertEquals("旧年级", ((GradeClassModel.ListEntity) list().getExpandableListAdapter().getGroup(0)).getGrade_name());
        assertEquals(MultiStateView.ViewState.CONTENT, state());

        TestSupport.settle();
        // Every class name is among the texts, so all grades are expanded and the old cached grade
        // is gone.
        assertEquals(Arrays.asList("学生", "一年级", "1班", "2班", "二年级", "1班"), TestSupport.texts(fragment.getView()));
        // Entry 1 of the rewritten cache is the second grade with its one class, 201.
        assertEquals("二年级", cached().get(1).getGrade_name());
        assertEquals(1, cached().get(1).getClassX().size());
    }

    @Test
    public void failureAndNoDataShowEmpty() throws Exception {
        open("'fail':{'school_public/grade_class_power_merge':'服务器忙'}");
        TestSupport.settle();
        assertEquals(MultiStateView.ViewState.EMPTY, state());
        // The run is stopped because open starts a new one; this second data set has no grades
        // entry at all.
        TestSupport.stop();
        open("'teachers':[]");
        TestSupport.settle();
        assertEquals(MultiStateView.ViewState.EMPTY, state());
    }

    @Test
    public void tappingAClassOpensItsStudentsWhileGradesStayOpen() throws Exception {
        // A cached value of the wrong type; the server's grades must still load and work as usual.
        CacheUtils.putObject(app, "STUDENT_GRADE_LIST7", "not a list");
        open("'grades':" + GRADES);
        TestSupport.settle();
        ExpandableListView list = list();
        // Position 0 is the first grade's header: tapping it keeps the group expanded and starts
        // no activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Child 2 is class 102 (0 is the header and 1 is class 101); its id goes as text, and its
        // name as the grade name followed by the class name.
        list.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassStudentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getStringExtra("class_id"));
        assertEquals("一年级2班", started.getStringExtra("class_name"));
    }
}
