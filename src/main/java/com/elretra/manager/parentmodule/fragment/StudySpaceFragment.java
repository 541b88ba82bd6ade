/*
 * Shows a pull-to-refresh list of study menu entries loaded from the server, and opens an
 * activity, another installed app or a web page when one is tapped. initViews binds the views,
 * then initData hides the back button, sets the title and schedules an automatic refresh whose
 * listener calls loadMenuData. A successful response is flattened into menuItems, kept in
 * studiesEntity and cached, and setupAdapter either builds the adapter or notifies it.
 * openFunction reads the same menuItems and studiesEntity fields, so taps only do something once a
 * load has filled them.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.api.ApiConfig;
import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.OnItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.CacheUtils;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.ActiveListActivity;
import com.elretra.manager.parentmodule.activity.DaoXueActivity;
import com.elretra.manager.parentmodule.activity.ExamIndexActivity;
import com.elretra.manager.parentmodule.activity.KeTangActivity;
import com.elretra.manager.parentmodule.activity.KeTangLianxiActivity;
import com.elretra.manager.parentmodule.activity.KetangFenxiActivity;
import com.elretra.manager.parentmodule.activity.LianxiNewIndexActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.parentmodule.activity.WebViewNormalActivity;
import com.elretra.manager.parentmodule.activity.WrongCourseListActivity;
import com.elretra.manager.parentmodule.response.StudentMenuModel;
import com.elretra.manager.commonmodule.utils.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudySpaceFragment extends BaseFragment {

    private MultiStateView stateView;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView menuRecyclerView;
    private BaseAdapter adapter;
    /**
     * Flattened entries from every function group, in server order. The same list instance is
     * cleared and refilled on each load, which lets the adapter's notifyDataSetChanged pick up new
     * data without being rebuilt.
     */
    private List<StudentMenuModel.StudiesEntity.FunctionEntity.ListBean> menuItems = new
            ArrayList<>();
    /**
     * Studies entity from the last response; openFunction passes its course lists to several
     * activities, so it must be set before any item can be tapped.
     */
    private StudentMenuModel.StudiesEntity studiesEntity;
    private MarqueeTextView titleView;
    private IconTextView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.p_fragment_functional_application;
    }

    @Override
    public void initViews(View view) {
        stateView = findView(view, R.id.multiStateView);
        refreshLayout = findView(view, R.id.mNavigationRefresh);
        menuRecyclerView = findView(view, R.id.rlvXueYeMenu);
        titleView = findView(view, R.id.normal_topbar_title);
        backButton = findView(view, R.id.normal_topbar_back);
    }

    @Override
    public void initData() {
        // The back button is hidden, so this fragment offers no back navigation from its top bar.
        backButton.setVisibility(View.GONE);
        setupRefresh();
        titleView.setText(getText(R.string.index_study));
    }

    private void setupRefresh() {
        // The state starts as CONTENT so the refresh layout, not an empty or error view, is on
        // screen while the first load runs.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The 500 ms delay lets this code reach setMaterialRefreshListener below before
        // autoRefresh fires, so the first automatic refresh already reaches loadMenuData.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Only pull-to-refresh is used; load-more is turned off here and again after every
        // request.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadMenuData();
            }
        });
    }

    /**
     * 获取学业水平菜单项
     */
    private void loadMenuData() {
        // Requests the menu with a "k12av" header of "1.1", and each result is routed to one of
        // the callbacks below.
        HttpUtils2.request(getActivity(), "school_public/2c_app_studies_menu")
                .with(this)
                .addHeader("k12av", "1.1")
                .build().execute(new ResponseCallback<BaseModel<StudentMenuModel>>() {
            @Override
            public void onSuccess(BaseModel<StudentMenuModel> response) {
                handleMenu(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the refresh spinner after the request, and keeps load-more off in case the
                // layout turned it on again.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onFail(ws_ret ws) {
                refreshLayout.finishRefresh();
                stateView.setViewState(MultiStateView.ViewState.ERROR);
                ToastUtils.show(menuRecyclerView, ws.getMsg());
            }

            // Turns the response into list rows. studiesEntity is replaced before the function
            // list is checked, so it updates even when the list turns out empty.
            public void handleMenu(BaseModel<StudentMenuModel> data) {
                // A refresh after an earlier error or empty result needs this switch back to
                // CONTENT, or the new list would stay hidden.
                if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                studiesEntity = data.getData().getStudies();
                List<StudentMenuModel.StudiesEntity.FunctionEntity> list =
                        data.getData().getStudies().getFunction();
                // With an empty function list, menuItems, the cache and the adapter all keep what
                // the previous load gave them.
                if (!list.isEmpty()) {
                    // Clearing before refilling stops repeated refreshes from adding the same
                    // entries twice.
                    menuItems.clear();
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < list.get(i).getList().size(); j++) {
                            // Only the first entry of each group is marked as a header. For groups
                            // of 2 and 3 entries, menuItems gets 5 rows and positions 0 and 2 are
                            // headers, and bindItem shows a divider above those rows.
                            if (j == 0) {
                                list.get(i).getList().get(j).setHeader(true);
                            }
                            menuItems.add(list.get(i).getList().get(j));
                        }
                    }
                    // The entity is written to the cache under "study_index" only when the list
                    // had entries.
                    CacheUtils.putObject(getActivity(), "study_index", studiesEntity);
                    setupAdapter();
                }
            }

            @Override
            public void onNoData(ws_ret ws) {
                stateView.setIconVisibility();
                stateView.setEmptyMsg("暂无数据");
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });
    }

    /**
     * Builds the adapter, click listener and layout manager only on the first call. Later loads
     * only notify the existing adapter, since it reads menuItems directly.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemLayoutId(int viewType) {
                    return R.layout.p_item_feature_index;
                }

                @Override
                public void bindItem(BaseViewHolder holder, final int position) {
                    // Each row reads its icon, colour, header flag and name from menuItems at the
                    // bound position.
                    IconTextView iconTv = holder.getView(R.id.menu_icon);
                    TextView menuName = holder.getView(R.id.menu_name);
                    View divider = holder.getView(R.id.divider);
                    // The icon is a hex code point shown as an HTML entity, so "e600" becomes
                    // "&#xe600;". The colour must be a string Color.parseColor accepts, or it
                    // throws.
                    iconTv.setText(Html.fromHtml("&#x" + menuItems.get(position).getIcon() + ";"));
                    iconTv.setTextColor(Color.parseColor(menuItems.get(position).getColour()));
                    // Header rows show the divider and all other rows hide it. Both branches are
                    // needed because views are recycled and may still carry the previous row's
                    // setting.
                    if (menuItems.get(position).isHeader()) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }
                    menuName.setText(menuItems.get(position).getFunction_name());
                }

                @Override
                public int getItemCount() {
                    return menuItems.size();
                }
            };
            // A tap passes only the adapter position, and openFunction indexes menuItems with it.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openFunction(position);
                }
            });
            menuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false));
            // Tells the RecyclerView that changes to its items do not change its own size.
            menuRecyclerView.setHasFixedSize(true);
            menuRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Sends the tapped item on by its event string. "2" launches another app by package, "3" and
     * "4" pick a screen by function_id, and any other event opens WebViewNormalActivity with the
     * item URL exactly as given.
     */
    private void openFunction(final int position) {

        // Stops the tap with a toast if no menu items have been loaded yet.
        if (menuItems.isEmpty()) {
            ToastUtils.show(refreshLayout, "暂无学业水平项目");
            return;
        }
        String event = menuItems.get(position).getEvent();
        // event must not be null, because a switch on a String throws NullPointerException for
        // null.
        switch (event) {
            case "2":
                // getLaunchIntentForPackage returns null when no launchable app with that package
                // is installed, and that case takes the toast branch below.
                Intent intent = getActivity().getPackageManager().
                        getLaunchIntentForPackage(menuItems.get(position).getAndroid_package());
                // The parameter string is expected as a brace-wrapped list of quoted pairs. The
                // first and last characters are stripped, then the rest is split on commas. For
                // {"a":"b","c":"d"} this gives "a":"b" and "c":"d". A value containing a comma
                // would be split apart. An empty parameter gives no extras.
                List<String> params = TextUtils.isEmpty(menuItems.get(position).getPackage_parameter()) ? new ArrayList<String>() : Arrays.asList(menuItems.get(position).getPackage_parameter().
                        substring(1, menuItems.get(position).getPackage_parameter()
                                .length() - 1).split(","));

                if (intent != null) {
                    for (int i = 0; i < params.size(); i++) {
                        String val = params.get(i);
                        // Pieces without a colon are skipped, which covers the single empty piece
                        // left by a "{}" parameter.
                        if (val.indexOf(":") < 0) {
                            continue;
                        }
                        // Both key and value lose one quote character on each side. For "a":"b"
                        // the colon is at index 3, so the key is substring(1, 2), "a", and the
                        // value is substring(5, 6), "b". This works only with no spaces around the
                        // colon.
                        intent.putExtra(val.substring(1, val.indexOf(":") - 1),
                                val.substring(val.indexOf(":") + 2, val
                                        .length() - 1));
                    }
                    // A new task is set for the launched app before it is started from this
                    // fragment.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ToastUtils.show(menuRecyclerView, "请先下载应用" + menuItems
                            .get(position)
                            .getFunction_name());
                }
                break;
            case "3":
                // Under event "3", ids 11 and 30 open WebViewActivity on fixed server paths and id
                // 7 opens the activity list. Every other id opens the item URL prefixed with
                // ApiConfig.WEB_URL rather than the server URL.
                switch (menuItems.get(position).getFunction_id()) {
                    case 7:
                        intent = new Intent(getActivity(), ActiveListActivity
                                .class);
                        // ActiveListActivity gets type 2 together with the server URL joined to
                        // the item's relative URL.
                        intent.putExtra("Active_Type", 2);
                        intent.putExtra("url", Utils.getServerUrl() + menuItems.get
                                (position).getUrl());
                        startActivity(intent);
                        break;
                    case 11:
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("function_id", menuItems.get(position).getFunction_id());
                        intent.putExtra("url", Utils.getServerUrl() + "app/exam_primary/app_exam_list/index");
                        startActivity(intent);
                        break;
                    case 30:
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("function_id", menuItems.get(position).getFunction_id());
                        intent.putExtra("url", Utils.getServerUrl() + "app/test/test_app_primary/index");
                        startActivity(intent);
                        break;
                    default:
                        intent = new Intent(getActivity(), WebViewNormalActivity
                                .class);
                        intent.putExtra("url", ApiConfig.WEB_URL + menuItems.get
                                (position).getUrl());
                        startActivity(intent);
                        break;
                }
                break;
            case "4":
                // Under event "4", most ids open a native screen. Ids that are not listed fall
                // back to WebViewActivity with the server URL joined to the item URL.
                switch (menuItems.get(position).getFunction_id()) {
                    case 10:
                        intent = new Intent(getActivity(), LianxiNewIndexActivity.class);
                        // The cast to Serializable needs the runtime list to be serializable, or
                        // it throws ClassCastException. Ids 10 and 48 send the exercise courses,
                        // while 24, 46 and 62 send the ordinary course list.
                        intent.putExtra("course_list", (Serializable) studiesEntity.getExercise_course());
                        intent.putExtra("function_name", menuItems.get(position).getFunction_name());
                        openActivity(intent);
                        break;
                    case 24:
                        intent = createIntent(KeTangActivity.class);
                        intent.putExtra("course_list", (Serializable) studiesEntity.getCourse());
                        intent.putExtra("function_name", menuItems.get(position).getFunction_name());
                        openActivity(intent);
                        break;
                    case 13:
                        // The count is zeroed only on the in-memory item. The adapter is not
                        // notified, and bindItem does not display a count.
                        menuItems.get(position).setCount(0);
                        intent = new Intent(getActivity(), DaoXueActivity.class);
                        intent.putExtra("function_name", menuItems.get(position).getFunction_name());
                        openActivity(intent);
                        break;
                    // Ids 30 and 11 share the same handling: ExamIndexActivity receives the name
                    // and the id, and the id tells the two apart.
                    case 30:
                        intent = new Intent(getContext(), ExamIndexActivity.class);
                        intent.putExtra("function_name", menuItems.get(position).getFunction_name());
                        intent.putExtra("function_id", menuItems.get(position).getFunction_id());
                        startActivity(intent);
                        break;
                    case 11:
                        intent = new Intent(getContext(), ExamIndexActivity.class);
                        intent.putExtra("function_name", menuItems.get(position).getFunction_name());
                        intent.putExtra("function_id", menuItems.get(position).getFunction_id());
                        startActivity(intent);
                        break;
                    case 46:
                        intent = createIntent(KeTangLianxiActivity.class);
                        intent.putExtra("course_list", (Serializable) studiesEntity.getCourse());
                        intent.putExtra("function_name", menuItems.get(position).getFunction_name());
                        openActivity(intent);
                        break;
                    case 62:
                        intent = new Intent(getContext(), KetangFenxiActivity.class);
                        intent.putExtra("course_list", (Serializable) studiesEntity.getCourse());
                        startActivity(intent);
                        break;
                    case 48:
                        intent = new Intent(getActivity(), WrongCourseListActivity.class);
                        intent.putExtra("course_list", (Serializable) studiesEntity.getExercise_course());
                        intent.putExtra("function_name", menuItems.get(position).getFunction_name());
                        openActivity(intent);
                        break;
                    case 34:
                        // Needs a logged-in user with details, because the student id and name are
                        // read from them without a null check.
                        PersonalModel personalModel = UserManager.getInstance().getUserInfo(getActivity());
                        PersonalModel.DetailsEntity details = personalModel.getDetails();
                        // The positional placeholders put the student id first and the name second
                        // into the query string.
                        String url = String.format(Utils.getServerUrl() + "app/schedule/app_schedule/index?student_id=%1$s&student_name=%2$s", details.getStudent_id(), details.getName());
                        Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                        intent1.putExtra("url", url);
                        intent1.putExtra("title", menuItems.get(position).getFunction_name());
                        startActivity(intent1);
                        break;
                    default:
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", menuItems.get(position).getFunction_name());
                        intent.putExtra("url", Utils.getServerUrl() + menuItems.get
                                (position).getUrl());
                        startActivity(intent);

                        break;
                }
                break;
            default:
                // Any event other than "2", "3" or "4" ends here, and the item URL is used without
                // a server prefix.
                intent = new Intent(getActivity(), WebViewNormalActivity
                        .class);
                intent.putExtra("title", menuItems
                        .get(position).getFunction_name());
                intent.putExtra("url", menuItems.get(position).getUrl());
                startActivity(intent);
                break;
        }
    }
}
