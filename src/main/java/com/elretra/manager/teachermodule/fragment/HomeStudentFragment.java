/*
 * Shows the signed-in teacher's grades and their classes as a list whose groups are always
 * expanded, and opens the student screen for a class when its row is tapped. loadGradeClasses
 * first reads a per-user cache and shows any cached entries at once. It then runs the network
 * request inside an RxJava Single that completes only when the callback answers.
 * handleGradeClasses replaces the shared gradeClasses list, rewrites the cache and redraws through
 * showGradeClasses. The adapter holds that same list instance, so later updates change it with
 * clear and addAll instead of assigning a new list.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.CacheUtils;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.activity.ClassStudentActivity;
import com.elretra.manager.teachermodule.adapter.GradeClassAdapter;
import com.elretra.manager.teachermodule.response.GradeClassModel;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeStudentFragment extends BaseFragment {
    ExpandableListView expandableListView;
    MultiStateView multiStateView;

    private IconTextView backButton;
    private TextView titleView;

    /**
     * Shared by the cache load, the network result and the adapter, and row clicks index into it
     * by group and child position.
     */
    private List<GradeClassModel.ListEntity> gradeClasses = new ArrayList<>();
    private GradeClassAdapter adapter;

    public static HomeStudentFragment newInstance() {
        HomeStudentFragment fragment = new HomeStudentFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return com.elretra.manager.teachermodule.R.layout.activity_grade_class;
    }

    @Override
    public void initViews(View view) {
        expandableListView = (ExpandableListView) findView(view, com.elretra.manager.teachermodule.R.id.grade_class_ex_listview);
        multiStateView = (MultiStateView) findView(view, com.elretra.manager.teachermodule.R.id.grade_class_mv);

        backButton = (IconTextView) findView(view, com.elretra.manager.teachermodule.R.id.normal_topbar_back);
        titleView = (TextView) findView(view, com.elretra.manager.teachermodule.R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        // Hides the back button and sets the tab title, then starts the cache-then-network load.
        backButton.setVisibility(View.GONE);
        titleView.setText("学生");
        loadGradeClasses();
    }

    private void loadGradeClasses() {
        try {
            // The cache key is the prefix followed by the current user's id, so each user reads
            // only their own grade list. Any exception here, such as a cast failure, is printed
            // and gradeClasses keeps its previous value.
            gradeClasses = (List<GradeClassModel.ListEntity>) CacheUtils.getObject(getActivity(), "STUDENT_GRADE_LIST" + UserManager.getInstance().getUser(getActivity()).getUser_id());
            // A null or empty cache gets a fresh list and nothing is shown yet, so the state view
            // keeps its current state until the request answers.
            if (gradeClasses == null||gradeClasses.size()==0) {
                gradeClasses = new ArrayList<>();
            } else {
                showGradeClasses();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback-style request is wrapped in a Single so it can be tied to the fragment
        // lifecycle. bindUntilEvent(DESTROY) drops the result if the fragment is destroyed first,
        // and observeOn delivers the result on the main thread for view updates.
        Single.create(new SingleOnSubscribe<GradeClassModel>() {
            @Override
            public void subscribe(final SingleEmitter<GradeClassModel> emitter) {

                HttpUtils2.request(getActivity(), "school_public/grade_class_power_merge")
                        .with(HomeStudentFragment.this)
                        .addHeader("k12av", "1.1")
                        .build()
                        .execute(new ResponseCallback<BaseModel<GradeClassModel>>() {
                            @Override
                            public void onSuccess(BaseModel<GradeClassModel> result) {
                                onResult(result);
                            }

                            @Override
                            public void onFail(ws_ret wsRet) {
                                // Failure emits an empty GradeClassModel instead of an error, so
                                // it reaches handleGradeClasses rather than onError.
                                emitter.onSuccess(new GradeClassModel());
                            }

                            public void onResult(BaseModel<GradeClassModel> result) {
                                emitter.onSuccess(result.getData());
                            }

                            @Override
                            public void onNoData(ws_ret result) {
                                // No data is handled the same way as failure, with an empty model.
                                emitter.onSuccess(new GradeClassModel());
                            }
                        });
            }
        }).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<GradeClassModel>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(GradeClassModel value) {
                handleGradeClasses(value);
            }

            public void handleGradeClasses(GradeClassModel gradeClassModel) {
                // A null model or null list shows the empty state and leaves both the current list
                // and the cache untouched. An empty but non-null list still replaces the cache and
                // shows content.
                if (gradeClassModel == null || gradeClassModel.getList() == null) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    gradeClasses.clear();
                    gradeClasses.addAll(gradeClassModel.getList());
                    // Rewritten under the same per-user key that loadGradeClasses reads.
                    CacheUtils.putObject(getActivity(), "STUDENT_GRADE_LIST" + UserManager.getInstance().getUser(getActivity()).getUser_id(), gradeClasses);
                    showGradeClasses();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached for errors that are not turned into emissions above, such as an
                // exception thrown inside subscribe while the request is being started.
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                showToast(e.getMessage());
            }
        });
    }

    /**
     * The first call builds the adapter over gradeClasses and wires its listeners, and later calls
     * only notify it, which works because the list is changed in place. Every group is then
     * expanded. The group click listener returns true, so groups cannot be collapsed by tapping.
     */
    private void showGradeClasses() {
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        if (adapter == null) {
            expandableListView.setGroupIndicator(null);
            expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
            adapter = new GradeClassAdapter(getActivity(), gradeClasses);
            // A tap on (group, child) passes the class id as a string and a display name made by
            // joining the grade and class names. For example, grade "G1" and class "C2" give
            // "G1C2".
            adapter.setOnItemClickListener((int groupPosition,int childPosition)-> {
                int classId = gradeClasses.get(groupPosition).getClassX().get(childPosition).getClass_id();
                String gradeName = gradeClasses.get(groupPosition).getGrade_name();
                String className = gradeClasses.get(groupPosition).getClassX().get(childPosition).getClass_name();
                openActivity(createIntent(ClassStudentActivity.class)
                        .putExtra("class_id", classId + "").putExtra("class_name", gradeName + className));
            });
            expandableListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        for (int i = 0; i < gradeClasses.size(); i++)
            expandableListView.expandGroup(i);
    }
}
