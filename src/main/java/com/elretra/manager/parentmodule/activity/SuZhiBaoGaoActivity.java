/*
 * Shows a student's quality report in a WebView, with a right-side drawer listing grades and two
 * semester buttons that pick which report is loaded. `initData` reads the student, school and
 * class ids from `UserManager`, then `loadGradeOptions` fills the drawer, sets up the WebView and
 * loads the first report. The grade request's `onAfter` then starts `loadTermList`, which may
 * switch to semester 2 and decides which semester buttons and add button show. `loadReport` builds
 * its URL from the shared fields `termId`, `gradeId` and `semester`, while `hasReport` and
 * `localSemesterId` gate and feed the add-comment screen opened from the top bar.
 */
package com.elretra.manager.parentmodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.OnItemClickListener;
import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.GradeOptonModel;
import com.elretra.manager.parentmodule.response.StudentXueNian;

import java.util.ArrayList;
import java.util.List;

/**
 * One `onClick` serves the drawer toggle, both semester buttons, the add button and back,
 * dispatching on the clicked view's id.
 */
public class SuZhiBaoGaoActivity extends BaseActivity implements View.OnClickListener {


    MarqueeTextView titleView;
    IconTextView backButton;
    IconTextView addButton;
    IconTextView menuButton;
    DrawerLayout drawerLayout;
    TextView leftTermView;
    TextView rightTermView;
    TextView contentView;
    RecyclerView suZhiRecyclerView;
    WebView webView;
    /**
     * Response of `loadTermList`; stays null until that request succeeds, and
     * `updateSemesterButtons` does nothing while it is null.
     */
    private StudentXueNian studentTermData;
    // false when the selected term has no visible report
    private boolean hasReport = true;
    /**
     * Set by `updateSemesterButtons` from the term's visible semesters and sent as
     * "semester_id_local"; unlike `semester`, it does not follow the button the user tapped.
     */
    int localSemesterId = 1;


    /**
     * These ids come from `UserManager` in `initData` and are reused as query parameters in every
     * request and report URL.
     */
    int studentId;
    /**
     * Starts as the school's current term and is replaced by the term of the grade tapped in the
     * drawer.
     */
    int termId;
    /**
     * Either 1 or 2; changed only by the semester buttons and `selectRightTerm`, and read by
     * `loadReport` and the add-button rules.
     */
    int semester;
    int gradeId;
    String schoolCode;
    int classId;
    int userId;
    String schoolName;
    /**
     * Compared against 1 and 2 to decide whether the add button shows and which icon it has.
     */
    int stage;
    BaseAdapter gradeAdapter;
    /**
     * Backing list for `gradeAdapter`, which reads it directly; the code selects the first item on
     * load and the tapped item on click, clearing the others.
     */
    private List<GradeOptonModel.ListBean> gradeOptions = new ArrayList<>();




    @Override
    public int getLayoutId() {
        return R.layout.activity_suzhi_baogao;
    }

    @Override
    public void initViews() {
        drawerLayout = (DrawerLayout) findView(R.id.drawerLayout);
        leftTermView = (TextView) findView(R.id.left_term);
        rightTermView = (TextView) findView(R.id.right_term);
        contentView = (TextView) findView(R.id.content);
        suZhiRecyclerView = (RecyclerView) findView(R.id.suzhi_recycler);
        webView = (WebView) findView(R.id.webView);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        addButton = (IconTextView) findView(R.id.normal_topbar_right1);
        menuButton = (IconTextView) findView(R.id.normal_topbar_right2);
    }

    @Override
    public void initData() {
        // Reads nested user and school objects with no null checks, so this needs a logged-in user
        // with stored school info.
        studentId = UserManager.getInstance().getUserInfo(this).getDetails().getStudent_id();
        termId = UserManager.getInstance().getSchoolInfo(this).getTerm_id();
        gradeId = UserManager.getInstance().getUserInfo(this).getDetails().getGrade_id();
        // Default first semester; `loadTermList` may switch it to 2 once the term list arrives.
        semester = 1;
        schoolCode      = UserManager.getInstance().getSchoolInfo(this).getSchool_code();
        schoolName = UserManager.getInstance().getSchoolInfo(this).getSchool_name();
        classId = UserManager.getInstance().getUserInfo(this).getDetails().getClass_id();
        stage = UserManager.getInstance().getSchoolInfo(this).getStage();
        userId = UserManager.getInstance().getUserInfo(this).getUser_id();

        // Both top-bar buttons are shown up front; `updateAddButtonVisibility` corrects the add
        // button after the term list loads.
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setText(getString(R.string.icon_physical_right_menu));
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.icon_add);


        menuButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        leftTermView.setOnClickListener(this);
        rightTermView.setOnClickListener(this);

        // Starts the request chain: grade options, then the term list, which hides the loading
        // indicator.
        loadGradeOptions();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches the add screen started from `onClick`; `reload` refetches the
        // current URL instead of rebuilding it from the fields.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            webView.reload();
        }
    }

    private void setupGradeList() {
        // The adapter and layout manager are created once; later calls only refresh rows for the
        // refilled `gradeOptions`.
        if (gradeAdapter == null) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
            // Lets the RecyclerView size itself to its rows inside the drawer.
            layoutManager.setAutoMeasureEnabled(true);
            suZhiRecyclerView.setLayoutManager(layoutManager);

            gradeAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView textView = (TextView) holder.getView(R.id.item_tv);
                    textView.setText(gradeOptions.get(position).getName());
                    // The selected grade gets the accent background with white text, and every
                    // other row gets a white background with tab-colored text.
                    if (gradeOptions.get(position).isSelected()) {
                        textView.setBackgroundResource(R.color.colorAccent);
                        textView.setTextColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color.white));
                    } else {
                        textView.setBackgroundColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color.white));
                        textView.setTextColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color.tab_text));
                    }
                }

                @Override
                protected int getItemLayoutId(int position) {
                    return R.layout.item_suzhi_baogao;
                }

                @Override
                public int getItemCount() {
                    return gradeOptions.size();
                }
            };
            suZhiRecyclerView.setAdapter(gradeAdapter);
        } else {
            gradeAdapter.notifyDataSetChanged();
        }
        // The click listener is set again on every call, not only when the adapter is created.
        gradeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                titleView.setText(gradeOptions.get(position).getName());
                // The tapped grade's `grade_id` and `term_id` replace the current ones, so later
                // reports and the add screen use them.
                gradeId = gradeOptions.get(position).getGrade_id();
                termId = gradeOptions.get(position).getTerm_id();
                // Re-checks the semester buttons for the new term against the already loaded
                // `studentTermData`.
                updateSemesterButtons(termId);
                // Clearing before marking the tapped item keeps exactly one row highlighted.
                clearGradeSelection();
                gradeOptions.get(position).setSelected(true);
                gradeAdapter.notifyDataSetChanged();

                // The drawer closes 500 ms after the tap, while the report load below starts at
                // once.
                suZhiRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(GravityCompat.END);
                    }
                }, 500);
                // Keeps the current `semester`, so switching grade does not reset the semester
                // button.
                loadReport(studentId, termId, semester, gradeId);
            }
        });
    }



    /**
     * Returns early on an empty list; otherwise sets every option unselected.
     */
    private void clearGradeSelection() {
        if (gradeOptions == null || gradeOptions.size() == 0) {
            return;
        }
        for (int i = 0; i < gradeOptions.size(); i++) {
            gradeOptions.get(i).setSelected(false);
        }
    }


    /**
     * Called after each successful grade response; page JavaScript can call `addmsg.hello(...)`
     * through the registered bridge.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new SuZhiBaoGaoJsBridge(), "addmsg");

    }


    /**
     * Fills nine positional slots; for example, student 7, term 3, semester 1 and grade 5 give
     * "student_id=7&term_id=3&semester=1&grade_id=5&...", with `phone_type` fixed at 2 and
     * `schoolCode` inserted unencoded.
     */
    private void loadReport(int studentId, int termId, int semester, int gradeId) {

        String url = String.format(Utils.getServerUrl() + "app/archives/app_archives/quality_report?student_id=%1$s&term_id=%2$s&semester=%3$s&grade_id=%4$s&school_code=%5$s&class_id=%6$s&stage=%7$s&phone_type=%8$s&user_id=%9$s", studentId, termId, semester, gradeId, schoolCode, classId, stage, 2, userId);
        webView.loadUrl(url);

    }


    /**
     * The loading indicator shown here is hidden only in the term-list callback, so it covers both
     * requests.
     */
    private void loadGradeOptions() {
        showLoading();
        HttpUtils2.request(this, "record/grade_option")
                .with(this)
                .addParams("student_id", String.valueOf(studentId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new ResponseCallback<BaseModel<GradeOptonModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GradeOptonModel> model) {
                        handleGradeOptions(model);
                    }

                    private void handleGradeOptions(BaseModel<GradeOptonModel> model) {
                        if (!gradeOptions.isEmpty()) {
                            gradeOptions.clear();
                        }
                        // With no grades, the drawer, WebView and report are left untouched,
                        // though `onAfter` still fetches the term list.
                        if (model.getData().getList() == null || model.getData().getList().size() == 0) {
                            return;
                        }
                        // Only the first option is marked and titled; the report still uses
                        // `gradeId` and `termId` from `initData`, not the first option's.
                        model.getData().getList().get(0).setSelected(true);
                        gradeOptions.addAll(model.getData().getList());
                        if (gradeOptions.size() != 0) {
                            titleView.setText(gradeOptions.get(0).getName());
                        }
                        setupGradeList();
                        setupWebView();
                        loadReport(studentId, termId, semester, gradeId);
                    }

                    @Override
                    public void onAfter() {
                        // Chains the term-list request from this callback.
                        loadTermList();

                    }

                    // Empty on purpose: no toast and no list change when the server reports no
                    // data.
                    @Override
                    public void onNoData(ws_ret ret) {
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On failure the drawer stays as it was and only the server message is
                        // shown.
                        ToastUtils.show(suZhiRecyclerView, ret.getMsg());
                    }
                });
    }


    /**
     * Uses the current `gradeId`, so the term list matches whatever grade was set before this
     * request started.
     */
    private void loadTermList() {
        HttpUtils2.request(this, "record/archives_diathesis/term_list")
                .with(this)
                .addParams("grade_id", String.valueOf(gradeId))
                .addParams("student_id", String.valueOf(studentId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new ResponseCallback<BaseModel<StudentXueNian>>() {
                    @Override
                    public void onSuccess(BaseModel<StudentXueNian> model) {
                        handleTermList(model);
                    }

                    private void handleTermList(BaseModel<StudentXueNian> model) {
                        studentTermData = model.getData();
                        // Looks only at the first term's first semester; if that is semester 2,
                        // the right button is selected and a second report load starts.
                        if (!studentTermData.getList().isEmpty() && studentTermData.getList().get(0).getSemester_list() != null && studentTermData.getList().get(0).getSemester_list().size() != 0) {
                            if (studentTermData.getList().get(0).getSemester_list().get(0).getSemester() == 2) {
                                selectRightTerm();
                            }
                        }
                        // Runs even when the branch above did nothing, so the buttons reflect
                        // `termId` once the data is present.
                        updateSemesterButtons(termId);

                    }

                    @Override
                    public void onAfter() {
                        // Runs after the term list request finishes, ending the loading shown in
                        // `loadGradeOptions`.
                        hideLoading();
                        updateAddButtonVisibility();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(suZhiRecyclerView, ret.getMsg());
                    }
                });
    }

    /**
     * Stage 1 always shows the add icon, and stage 2 shows it only in semester 2; for example,
     * stage 2 with semester 1 hides it, and any other stage always hides it.
     */
    private void updateAddButtonVisibility() {
        if (stage == 1 || (stage == 2 && semester == 2)) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(getResources().getText(R.string.icon_add));
        } else {
            addButton.setVisibility(View.GONE);
        }
    }



    /**
     * Shows the semester buttons for the term matching termId. One visible semester shows only its
     * own button, with localSemesterId 2 when its name is the second-semester label and 1
     * otherwise. Two visible semesters show both buttons with localSemesterId 2. Anything else
     * shows contentView and sets hasReport to false. This reads studentTermData, which is filled
     * only by loadTermList; before that, or after it failed, nothing changes.
     */
    private void updateSemesterButtons(int termId) {
        // The null check is in the loop condition; if no term matches `termId`, `hasReport` and
        // the views keep their previous state.
        for (int i = 0; studentTermData != null && i < studentTermData.getList().size(); i++) {
            if (termId == studentTermData.getList().get(i).getTerm_id()) {
                hasReport = true;
                contentView.setVisibility(View.GONE);
                // Only semesters whose `visible` value is 1 count; a single hidden semester falls
                // through to the no-report branch.
                if (studentTermData.getList().get(i).getSemester_list().size() == 1 && studentTermData.getList().get(i).getSemester_list().get(0).getVisible() == 1) {
                    if ("第二学期".equals(studentTermData.getList().get(i).getSemester_list().get(0).getSemester_name())) {
                        localSemesterId = 2;
                        leftTermView.setVisibility(View.GONE);
                        rightTermView.setVisibility(View.VISIBLE);
                    } else {
                        localSemesterId = 1;
                        leftTermView.setVisibility(View.VISIBLE);
                        rightTermView.setVisibility(View.GONE);
                    }
                } else if (studentTermData.getList().get(i).getSemester_list().size() == 2 && studentTermData.getList().get(i).getSemester_list().get(0).getVisible() == 1 && studentTermData.getList().get(i).getSemester_list().get(1).getVisible() == 1) {
                    localSemesterId = 2;
                    leftTermView.setVisibility(View.VISIBLE);
                    rightTermView.setVisibility(View.VISIBLE);
                } else {
                    // Covers empty lists, hidden semesters and lists with more than two entries,
                    // which all show the placeholder text and block the add button.
                    localSemesterId = 1;
                    contentView.setVisibility(View.VISIBLE);
                    hasReport = false;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The menu button toggles the end-side drawer that holds the grade list.
        if (id == R.id.normal_topbar_right2) {
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                drawerLayout.openDrawer(GravityCompat.END);
            }

        } else if (id == R.id.left_term) {
            // Choosing the first semester hides the add button, except in stage 1.
            leftTermView.setTextColor(getResources().getColor(R.color._D63E3E));
            rightTermView.setTextColor(getResources().getColor(R.color._9B9B9B));
            semester = 1;
            // Only the semester changes; the term and grade stay, so the same term's
            // first-semester report loads.
            loadReport(studentId, termId, semester, gradeId);
            addButton.setVisibility(stage == 1 ? View.VISIBLE : View.GONE);


        } else if (id == R.id.right_term) {
            // Shares the color, semester and report reload with the term-list handler; only stage
            // 2 also changes the add icon here.
            selectRightTerm();
            if (stage == 2) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setText(getResources().getText(R.string.icon_growth_publish));
            }

        } else if (id == R.id.normal_topbar_right1) {
            // `hasReport` comes from `updateSemesterButtons`; when false, a toast is shown instead
            // of opening the add screen.
            if (hasReport) {
                Intent intent = new Intent(this, SuZhiBaoGaoAddPingYuActivity.class);
                intent.putExtra("term_id", termId);
                intent.putExtra("semester_id_local", localSemesterId);
                intent.putExtra("student_id", studentId);
                intent.putExtra("semester_id", semester);
                intent.putExtra("stage", stage);
                // Code 100 makes `onActivityResult` reload the page when the add screen returns
                // `RESULT_OK`.
                startActivityForResult(intent, 100);
            } else {
                ToastUtils.show(leftTermView,"暂无素质报告单");
            }
        } else if (id == R.id.normal_topbar_back) {
            onBackPressed();
        }
    }

    /**
     * Sets `semester` to 2 and reloads the report immediately, whether called by a click or by the
     * term-list response.
     */
    private void selectRightTerm() {
        leftTermView.setTextColor(getResources().getColor(R.color._9B9B9B));
        rightTermView.setTextColor(getResources().getColor(R.color._D63E3E));
        semester = 2;
        loadReport(studentId, termId, semester, gradeId);
    }


    /**
     * The `hello` callback ignores its argument and opens the add screen without a request code,
     * and without the "semester_id_local" and "stage" extras that the top-bar button sends.
     */
    public class SuZhiBaoGaoJsBridge {
        @JavascriptInterface
        public void hello(String msg) {
            Intent intent = new Intent(SuZhiBaoGaoActivity.this, SuZhiBaoGaoAddPingYuActivity.class);
            intent.putExtra("student_id", studentId);
            intent.putExtra("term_id", termId);
            intent.putExtra("semester_id", semester);
            startActivity(intent);
        }

    }



    @Override
    protected void onRestart() {
        super.onRestart();
        loadReport(studentId,termId,semester,gradeId);
    }
}
