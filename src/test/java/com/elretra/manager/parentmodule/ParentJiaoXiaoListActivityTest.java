/*
 * Tests the parent home-school feed screen against the local test server: open builds the served
 * feed from compact row strings, signs in and launches the activity, and helpers read back row
 * texts, colours, backgrounds and the screen each tap starts. The tests cover paging and refresh,
 * taps per row kind, bus-event counts, exam, test and leave styling, and failed or empty loads.
 */
package com.elretra.manager.parentmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elretra.manager.parentmodule.R.id.*;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretra.manager.TestSupport;
import com.elretra.manager.commonmodule.api.ApiConfig;
import com.elretra.manager.commonmodule.event.BusEvent;
import com.elretra.manager.parentmodule.activity.ParentJiaoXiaoListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

/** The home-school feed on a tall screen, so that every row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h5000dp")
public class ParentJiaoXiaoListActivityTest {
    private ParentJiaoXiaoListActivity activity;
    private RecyclerView list;
    private SwipeRefreshLayout spinner;

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** Serves rows "function_id;detail;more fields" (` quotes inside JSON text) as feed 1, signs in at stage, opens the list. */
    private void open(int stage, String rest, String... rows) throws Exception {
        String feed = "";
        for (int i = 0; i < rows.length; i++) {
            // Appending ";;" and splitting with limit -1 guarantees at least three parts: "10"
            // gives ["10","",""] and, having no ';', gets no detail key, while "11;" gets detail
            // '{}'.
            String[] r = (rows[i] + ";;").split(";", -1);
            // Ids count from 1 and every row gets the same teacher and create time; r[2] is
            // spliced in raw, so it must start with a comma.
            feed += ",{'id':" + (i + 1) + ",'function_id':" + r[0] + ",'teacher_name':'Li','create':1700049600"
                    + (rows[i].contains(";") ? ",'detail':'{" + r[1] + "}'" : "") + r[2] + "}";
        }
        TestSupport.stop();
        // Backticks become \' here and start then turns every ' into ", so a backtick ends up as
        // an escaped quote inside the detail string; replaceFirst drops the first row's leading
        // comma.
        TestSupport.start(("{'account':{'user':{'user_id':1,'stage':" + stage + "}},'feeds':{'1':["
                + feed.replaceFirst(",", "") + "]}" + rest + "}").replace("`", "\\'"));
        TestSupport.signIn();
        launch();
        TestSupport.settle();
    }

    private void launch() {
        activity = Robolectric.buildActivity(ParentJiaoXiaoListActivity.class).setup().get();
        list = activity.findViewById(recyclerview);
        spinner = activity.findViewById(refresh_layout);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the row's views ids. */
    private String text(int position, int... ids) {
        String s = "";
        for (int id : ids) {
            s += " " + ((TextView) row(position).findViewById(id)).getText();
        }
        return s.substring(1);
    }

    /** A text view: "gone", or its text, text colour and background (colour or drawable). */
    private String look(View parent, int id) {
        TextView v = parent.findViewById(id);
        Drawable d = v.getBackground();
        // isShown also checks ancestors, so a view inside a hidden parent reads "gone"; a resource
        // drawable is named by the entry it was created from, e.g. kaoshi_bg_01.
        return !v.isShown() ? "gone" : v.getText() + " " + rgb(v.getCurrentTextColor()) + (d == null ? ""
                : " " + (d instanceof ColorDrawable ? rgb(((ColorDrawable) d).getColor())
                : activity.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId())));
    }

    private static String rgb(int color) {
        // Keeps only the RGB bits: 0xff4a4a4a gives "4a4a4a", while a colour of 0 gives "none".
        return String.format(color == 0 ? "none" : "%06x", color & 0xffffff);
    }

    /** Clicks v and names the screen it opened (#request code) with its extras, or null. */
    private String tap(View v) {
        v.performClick();
        TestSupport.settle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        // Keeps the simple class name and appends the request code only when positive, so a plain
        // start reads like "QingjiaIndexActivity".
        String s = started.intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                + (started.requestCode > 0 ? "#" + started.requestCode : "");
        Bundle extras = started.intent.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            s += " " + key + "=" + extras.get(key);
        }
        return s;
    }

    /** function_id:last_id of each feed request. */
    private String lastIds() {
        return TestSupport.requests("pm_new/list_app_v5_1").stream().map(p -> p.get("function_id") + ":" + p.get("last_id"))
                .collect(Collectors.toList()).toString();
    }

    @Test
    public void listLoadsPagesBindsEachKindAndRefreshes() throws Exception {
        open(2, "", "1;`content`:`<p>Meet</p>`,`zan_num`:3,`comment_num`:2;,'function_name':'Notice'",
                "13;`course_name`:`Math`,`curricula_hour`:3,`curricula_name`:`Add`,`curricula_question_num`:5",
                "13;`guiding_type`:2,`curricula_num`:6",
                "10;`course_name`:`Lit`,`start_time`:`1700049600`,`end_time`:`1700654400`",
                "6;`subclass_name`:`Aid`,`title`:`Clean`",
                "19;`student_leave_id`:9,`remark`:`flu`",
                "24;`course_name`:`Eng`,`name`:`Unit 3`",
                "11;`name`:`Mid`,`course`:[{`course_name`:`Lit`},{`course_name`:`Math`}]",
                "30;`attend`:1,`score`:`88.0`,`class_avg_score`:`81.50`");
        // The feed was requested three times, with last_id 0, 3 and 6, and loading is over.
        assertFalse(spinner.isRefreshing());
        assertEquals("[1:0, 1:3, 1:6]", lastIds());
        assertEquals("Notice Meet 3 2", text(0, tvType, tvContent, tvPraiseNum, tvConnNum));
        // A guide without guiding_type hides tvDaoxueNum; with guiding_type 2 (row 2) that count
        // shows in grey 9b9b9b and tvDaoxueKe is hidden.
        assertEquals("Math导学 第3课  Add 共5题 gone", text(1, tvDaoxueType, tvDaoxueKe, tvDaoxueTi) + " " + look(row(1), tvDaoxueNum));
        assertEquals("共6课 9b9b9b|gone", look(row(2), tvDaoxueNum) + "|" + look(row(2), tvDaoxueKe));
        assertEquals("Lit练习 2023.11.15 - 2023.11.22", text(3, tvType, tvDataRange));
        assertEquals("Aid活动 Clean", text(4, tvType, tvContent));
        assertEquals("Eng课堂 Unit 3 星期三", text(6, tvType, tvContent, ketang_week));
        ViewGroup grid = row(7).findViewById(rlvScore);
        assertEquals("Mid 2 - 4a4a4a", text(7, tvContent) + " " + grid.getChildCount() + " " + look(grid.getChildAt(0), tvCourseScore));
        // Position 9, after the nine rows, is the footer with the no-more text.
        assertEquals("没有更多了", ((TextView) row(9)).getText());

        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // mListener and calls onRefresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(spinner)).onRefresh();
        TestSupport.settle();
        // A refresh starts again from last_id 0, and the count of 10, nine rows plus the footer,
        // shows the new pages replaced the old ones rather than adding to them.
        assertEquals("[1:0, 1:3, 1:6, 1:0, 1:3, 1:6]", lastIds());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void tapsOpenTheScreenOfTheirKind() throws Exception {
        // guides with status / finish / correct, each to the type it maps to
        int[][] guides = {{0, 0, 0, 0}, {1, 0, 0, 2}, {1, 1, 0, 1}, {1, 1, 1, 3}, {1, 1, 2, -1}, {1, 2, 0, -1}, {2, 0, 0, 5}, {3, 0, 0, -1}};
        // Each guides entry becomes a guide row with curricula_id i and a curricula_status entry
        // with the same id; rows 0 to 7 are these guides, and later rows follow in list order.
        List<String> rows = new ArrayList<>();
        String status = "";
        for (int i = 0; i < guides.length; i++) {
            rows.add("13;`course_name`:`Math`,`special_name`:`Frac`,`is_toa`:1,`class_id`:7,`curricula_id`:" + i);
            status += ",{'curricula_id':" + i + ",'is_toa':1,'class_id':7,'exist_subject':1,'status':" + guides[i][0]
                    + ",'finish':" + guides[i][1] + ",'correct':" + guides[i][2] + "}";
        }
        rows.addAll(Arrays.asList("1;`questionnaire_start_time`:`s`,`questionnaire_end_time`:`e`;,'parameter':'{`noticep`:101}'",
                "19;`student_leave_id`:9", "19;`student_leave_id`:0",
                "13;`guiding_type`:1,`course_name`:`Math`,`special_name`:`Frac`,`course_id`:2,`special_id`:31",
                "7;`class_id`:7,`type_name`:`Moral`,`comment_index_id`:12;,'parameter':'{`activity`:45}','url':'web/a'",
                "10", "10;;,'parameter':'{`exercise`:88}'", "24;`course_name`:`Eng`,`lession_id`:77",
                "11;`course`:[{}];,'url':'web/e'", "11;", "30;`mode`:1;,'url':'web/t'", "30;;,'url':'web/t'"));
        open(2, ",'curricula_status':[" + status.substring(1) + "]", rows.toArray(new String[0]));
        assertEquals("DaoXueClassActivity class_id=7 course_id=0 exist_subject=1 is_toa=1 toolbar_title=Math Frac type=0", tap(row(0)));
        for (int i = 1; i < guides.length; i++) {
            // Guides 1 to 7 are checked only for their type extra, -1 included.
            assertTrue(tap(row(i)).endsWith(" type=" + guides[i][3]));
        }
        assertEquals("AnnouncementDetailActivity endTime=e function_id=1 noticep_id=101 startTime=s", tap(row(8)));
        // A leave row with an id opens the leave screen; with id 0 (row 10) the tap starts
        // nothing.
        assertEquals("QingjiaIndexActivity", tap(row(9)));
        assertNull(tap(row(10)));
        assertEquals("DaoXueListActivity course_id=2 course_name=Math is_toa=0 name=Frac special_id=31", tap(row(11)));
        assertEquals("ActiveMainActivity activity_id=45 class_id=7 comment_index_id=12 type_name=Moral url=web/a", tap(row(12)));
        // A function 10 row without detail starts nothing and shows an alert instead.
        assertNull(tap(row(13)));
        assertEquals("该练习被取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("LianxiNewDetailActivity#666 exercise_id=88 from_type=1", tap(row(14)));
        assertEquals("KeTangDetailActivity lesson_id=77 title=Eng", tap(row(15)));
        String web = "RefreshWebActivity url=" + ApiConfig.BASE_URL;
        assertEquals(web + "web/e", tap(row(16)));
        assertEquals(web + "web/e", tap(((ViewGroup) row(16).findViewById(rlvScore)).getChildAt(0)));
        // An exam row with no fields and no url, and a test row with mode 1, start nothing, even
        // though row 18 has a url.
        assertNull(tap(row(17)));
        assertNull(tap(row(18)));
        assertEquals(web + "web/t", tap(row(19)));
    }

    @Test
    public void likeAndCommentEventsCountOnTheTappedRow() throws Exception {
        open(2, "", "1;`zan_num`:3,`comment_num`:2", "1;`zan_num`:3,`comment_num`:2");
        tap(row(1));
        for (int zan : new int[] {0, 0, 1}) {
            Bundle bundle = new Bundle();
            bundle.putInt("zan_value", zan);
            EventBus.getDefault().post(new BusEvent(100004, bundle));
        }
        EventBus.getDefault().post(new BusEvent(100005, null));
        TestSupport.settle();
        // Three zan_value posts of 0, 0 and 1 take the tapped row 1's likes from 3 to 2 and one
        // 100005 post takes its comments from 2 to 3; untapped row 0 keeps 3 2.
        assertEquals("3 2 2 3", text(0, tvPraiseNum, tvConnNum) + " " + text(1, tvPraiseNum, tvConnNum));
    }

    /** An exam row showing its total, with its push type, exam mode, line count, id and name. */
    private static String exam(int push, String mode, int lines, int lineId, String line, String... courses) {
        // Every exam row shows a total of 300 and marks the student as attending; courses are
        // joined into the course array.
        return "11;`show_total_score`:1,`push_type`:" + push + ",`exam_mode`:`" + mode + "`,`line_num`:" + lines + ",`line_id`:" + lineId
                + ",`line_name`:`" + line + "`,`attend`:1,`total_score`:`300`,`course`:[" + String.join(",", courses) + "]";
    }

    private static String course(String courseId, int typeId, String typeName) {
        return "{`course_id`:`" + courseId + "`,`attend`:1,`score`:`90`,`type_id`:" + typeId + ",`type_name`:`" + typeName + "`}";
    }

    @Test
    public void examLinesAndCourseLabelsAreStyledByModeAndPushType() throws Exception {
        // Rows 0 to 5 use push type 2, row 6 push type 1 with the total emptied and a course
        // without course_id, rows 7 and 8 push type 3, and the last two rows have show_total_score
        // 0 and 1 with no total.
        open(2, "", exam(2, "0", 4, 2, "B", course("1", 1, "A"), course("2", 5, "E"), course("3", 1, "")),
                exam(2, "0", 9, 9, "I", course("1", 6, "F"), course("1", 9, "I")),
                exam(2, "0", 10, 9, "I"),
                exam(2, "1", 0, 0, "C", course("11", 3, "C"), course("5", 3, "C")),
                exam(2, "2", 0, 0, "Z", course("5", 7, "D"), course("2", 1, "A")),
                exam(2, "0", 0, 0, ""),
                exam(1, "0", 0, 0, "", course("1", 1, "A"), "{`attend`:1}").replace("300", ""),
                exam(3, "0", 4, 1, "A", course("11", 1, "A"), course("3", 4, "D"), course("2", 1, "")),
                exam(3, "2", 0, 0, "A", course("2", 1, "A").replace("attend`:1", "attend`:0")),
                "11;`show_total_score`:0,`push_type`:3", "11;`show_total_score`:1,`push_type`:3");
        // Each entry is tvTotalScore|tvTotalScore1, then tvCourseScore,tvCourseScore1 per grid
        // cell; e.g. row 0 hides the total, shows line B in white on 1565c0, and course 3 with an
        // empty type name shows "-" in 4a4a4a.
        String[] shown = {
                "gone|B ffffff 1565c0|gone,A 2e7d32 kaoshi_bg_01|gone,E 616161 kaoshi_bg_10|gone,- 4a4a4a",
                "gone|I ffffff 6a1b9a|gone,F ffa726 kaoshi_bg_06|gone,I 6a1b9a kaoshi_bg_09",
                "gone|I ffffff 616161",
                "gone|C ffffff f9a454|gone,- 4a4a4a|gone,C f9a454 index_dynamic_exam_c_hollow",
                "gone|Z ffffff 7cd500|gone,D f15c80 index_dynamic_exam_d_hollow|gone,- 4a4a4a",
                "gone|- 4a4a4a",
                "- 000000 ffffff|gone|90 4a4a4a,gone|- 4a4a4a,gone",
                "300 000000 ffffff|A ffffff 2e7d32|90 4a4a4a,gone|90 4a4a4a,D c62828 kaoshi_bg_07|90 4a4a4a,- 4a4a4a",
                "300 000000 ffffff|gone|- 4a4a4a, 000000",
                "gone|gone", "- 000000 ffffff|- 4a4a4a"};
        // Rows 1 and 2 share line_id 9 but have line_num 9 and 10, and their line colours differ
        // (6a1b9a against 616161), so the colour depends on both.
        for (int i = 0; i < shown.length; i++) {
            View r = row(i);
            String s = look(r, tvTotalScore) + "|" + look(r, tvTotalScore1);
            ViewGroup grid = r.findViewById(rlvScore);
            for (int c = 0; c < grid.getChildCount(); c++) {
                s += "|" + look(grid.getChildAt(c), tvCourseScore) + "," + look(grid.getChildAt(c), tvCourseScore1);
            }
            assertEquals(shown[i], s);
        }
    }

    /** The score of the test row at position (square or not) and the class average. */
    private String score(int position) {
        View score = row(position).findViewById(tvTotalScore);
        return look(row(position), tvTotalScore) + (score.getWidth() == score.getHeight() ? " square" : "")
                + "|" + look(row(position), tvClassAvgScore);
    }

    @Test
    public void testScoresDependOnAttendanceAndStage() throws Exception {
        // At stage 1: absent with mode 0 shows the class average 81.50 as 81.5, absent with mode 1
        // hides it, and an attending student sees line name B as a square hollow badge, or "-" on
        // a transparent background when the name is empty.
        open(1, "", "30;`attend`:0,`mode`:0,`class_avg_score`:`81.50`", "30;`attend`:0,`mode`:1", "30;`attend`:1,`line_name`:`B`,`line_id`:2",
                "30;`attend`:1,`line_name`:``");
        String[] shown = {"- 4a4a4a|81.5 4a4a4a", "- 4a4a4a|gone", "B 7cb5ec index_dynamic_exam_b_hollow square|gone",
                "- 4a4a4a none|gone"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], score(i));
        }
        // At stage 2 the same kind of attending row shows the score 88.50 as 88.5 and the average
        // 80, not the line name.
        open(2, "", "30;`attend`:1,`line_name`:`B`,`score`:`88.50`,`class_avg_score`:`80`");
        assertEquals("88.5 4a4a4a|80 4a4a4a", score(0));
    }

    @Test
    public void leaveRowsShowTheirStatus() throws Exception {
        open(2, "", "19;`student_leave_id`:9,`status`:0,`remark`:`flu`", "19;`student_leave_id`:9,`status`:1",
                "19;`student_leave_id`:9,`status`:2", "19;`student_leave_id`:0,`remark`:`note`");
        // Status 0 reads 待确认 on qingjia_daiqueren with the remark after a 请假事由： prefix; status 1
        // reads 已确认, status 2 hides the label, and a row with leave id 0 hides the date and shows
        // the remark bare.
        assertEquals("待确认 47a8e1 qingjia_daiqueren|请假事由：flu 9b9b9b", look(row(0), tvQingStatus) + "|" + look(row(0), tvQingShiyou));
        assertEquals("已确认 ffffff qingjia_yiqueren", look(row(1), tvQingStatus));
        assertEquals("gone", look(row(2), tvQingStatus));
        assertEquals("gone|note 4a4a4a", look(row(3), tvQingDate) + "|" + look(row(3), tvQingShiyou));
    }

    @Test
    public void errorsAndEmptyFeedsStopTheSpinner() throws Exception {
        // A server must run even here because settle polls its request count.
        TestSupport.start("{}");
        // The socket is bound but never accepts, so the feed request waits and the spinner keeps
        // spinning while it is open; closing it makes the call fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            ApiConfig.setServer("http://127.0.0.1:" + silent.getLocalPort() + "/");
            launch();
            assertTrue(spinner.isRefreshing());
        }
        TestSupport.settle();
        assertFalse(spinner.isRefreshing());
        assertNull(list.getAdapter());

        open(2, "");
        assertFalse(spinner.isRefreshing());
        assertNull(list.getAdapter());

        // A failing curricula_status request, made when a guide row is tapped, starts nothing and
        // shows the server's message as a toast.
        open(2, ",'fail':{'guiding_new/student/curricula_status':'closed'}", "13;`class_id`:7");
        assertNull(tap(row(0)));
        assertEquals("closed", ShadowToast.getTextOfLatestToast());
    }
}
