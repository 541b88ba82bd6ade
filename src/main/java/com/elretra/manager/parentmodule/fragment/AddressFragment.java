/*
 * Shows the teacher contact list for the current user's child. initData first shows a list cached
 * under a per-child key, if it holds any teachers, and then requests fresh data over HTTP.
 * fetchTeachers wraps the callback-based request in an RxJava Single that is subscribed on the io
 * scheduler, bound to the fragment's DESTROY event and observed on the main thread. On success the
 * result is cached and passed to showTeachers. Swipe-to-refresh reruns the fetch after one second
 * through the shared Handler, and the teacherPhoneModel field carries the list from both the cache
 * and the network to showTeachers.
 */
package com.elretra.manager.parentmodule.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.CacheUtils;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.adapter.TeacherAddressAdapter;
import com.elretra.manager.parentmodule.response.TeacherPhoneModel;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddressFragment extends BaseFragment {


    public static final String TAG = "AddressFragment";

    private MarqueeTextView titleView;
    private IconTextView backView;
    private MultiStateView multiStateView;
    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView listView;

    /**
     * Set by loadCachedTeachers and by the network handler; showTeachers reads only this field, so
     * it must be assigned before showTeachers runs.
     */
    private TeacherPhoneModel teacherPhoneModel;
    private TeacherAddressAdapter adapter;
    /**
     * Posts the delayed refresh; onDestroy clears its queue so a pending fetch does not start
     * after the fragment is destroyed.
     */
    private Handler handler = new Handler();

    public static AddressFragment newInstance() {
        AddressFragment fragment = new AddressFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_address;
    }

    @Override
    public void initViews(View contentView) {
        // initData and the fetch callbacks dereference these fields, so they must be assigned
        // before initData runs.
        titleView = (MarqueeTextView) findView(contentView, R.id.normal_topbar_title);
        backView = (IconTextView) findView(contentView, R.id.normal_topbar_back);
        multiStateView = (MultiStateView) findView(contentView, R.id.address_mv);
        listView = (ExpandableListView) findView(contentView, R.id.address_listview);
        refreshLayout = (SwipeRefreshLayout) findView(contentView, R.id.refresh);
    }

    @Override
    public void initData() {
        backView.setVisibility(View.GONE);
        titleView.setText("通讯录");

        // The cached list is shown first so the screen has content while the request runs; a
        // successful fetch then replaces it with a new adapter.
        initRefresh();

        loadCachedTeachers();

        fetchTeachers();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch starts 1000 ms after the swipe, and the spinner stays on until
                // onTeachersLoaded or onError calls setRefreshing(false).
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchTeachers();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, including a queued refresh.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the teacher list cached for the current child, if any.
     */
    private void loadCachedTeachers() {
        try {
            // The key is "teacher_phone" plus the child's user id, the same key onTeachersLoaded
            // writes. Any exception here, such as a missing user or child list, is printed and
            // skipped, so the network fetch still runs.
            teacherPhoneModel = (TeacherPhoneModel) CacheUtils.getObject(getActivity(), "teacher_phone" +
                    UserManager.getInstance().getUser(getActivity()).getChild_list().getUser_id());

            // A null or empty cached list leaves the view state unchanged.
            if (teacherPhoneModel != null && teacherPhoneModel.getTeacher().size() > 0) {
                showTeachers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void fetchTeachers(){
        Single.create(new SingleOnSubscribe<TeacherPhoneModel>() {
            @Override
            public void subscribe(final SingleEmitter<TeacherPhoneModel> e) throws Exception {
                HttpUtils2.request(getActivity(), "3in1/phone_book/teacher_by_child")
                        .addHeader("k12av", "1.1")
                        .build()
                        .execute(new ResponseCallback<BaseModel<TeacherPhoneModel>>() {
                            @Override
                            public void onSuccess(BaseModel<TeacherPhoneModel> baseModel) {
                                handleResponse(baseModel);
                            }

                            @Override
                            public void onFail(ws_ret wsRet) {
                                // tryOnError does not deliver the error if the Single is already
                                // disposed, for example after DESTROY, instead of raising it as an
                                // undeliverable error.
                                e.tryOnError(new Exception(wsRet.getMsg()));
                                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            }

                            // Each teacher's identity is its groups joined with spaces, keeping a
                            // trailing space: groups ["Math", "Class 2"] give "Math Class 2 ", and
                            // no groups give "".
                            public void handleResponse(BaseModel<TeacherPhoneModel> baseModel) {
                                TeacherPhoneModel teacherPhoneModel = baseModel.getData();
                                StringBuffer groups = null;
                                // Join each teacher's groups into a space-separated identity label
                                for(int i = 0; i < teacherPhoneModel.getTeacher().size(); i++){
                                    groups = new StringBuffer();
                                    for(int j = 0; j < teacherPhoneModel.getTeacher().get(i).getGroup().size(); j++){
                                        groups.append(teacherPhoneModel.getTeacher().get(i).getGroup().get(j));
                                        groups.append(" ");
                                    }
                                    teacherPhoneModel.getTeacher().get(i).setIdentity(groups.toString());
                                }
                                // The field is set before emitting because showTeachers, called
                                // from onTeachersLoaded, reads the field rather than the emitted
                                // value.
                                AddressFragment.this.teacherPhoneModel = teacherPhoneModel;
                                e.onSuccess(AddressFragment.this.teacherPhoneModel);
                            }

                            @Override
                            public void onNoData(ws_ret wsRet) {
                                e.tryOnError(new Exception(wsRet.getMsg()));
                                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<TeacherPhoneModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(TeacherPhoneModel t) {
                        onTeachersLoaded(t);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // The spinner is stopped here too, so a failed swipe-refresh does not keep
                        // spinning.
                        refreshLayout.setRefreshing(false);

                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    public void onTeachersLoaded(TeacherPhoneModel t) {
                        // A state of EMPTY left by an earlier failure is switched back to CONTENT
                        // before the list is shown.
                        if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }

                        // The new list is cached under the per-child key, so the next visit shows
                        // it before the request finishes.
                        CacheUtils.putObject(getActivity(), "teacher_phone" +
                                UserManager.getInstance().getUser(getActivity()).getChild_list().getUser_id(), t);

                        showTeachers();

                        refreshLayout.setRefreshing(false);
                    }
                });
    }



    private void showTeachers() {
        // A null or empty teacher list returns early and keeps whatever adapter is already set.
        if (teacherPhoneModel.getTeacher() == null || teacherPhoneModel.getTeacher().size() <= 0) {
            return;
        }

        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The click toggles the group itself, and returning true consumes it so the
                // default handling does not also run.
                if (parent.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(groupPosition);
                } else {
                    listView.expandGroup(groupPosition);
                }
                return true;
            }
        });
        // Each call builds a new adapter, so a network result fully replaces a list shown from the
        // cache.
        adapter = new TeacherAddressAdapter(getActivity(), teacherPhoneModel.getTeacher());
        listView.setAdapter(adapter);

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // The height is reset to MATCH_PARENT after the adapter is set, whatever height the layout
        // gave the list.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(layoutParams);
    }




}
