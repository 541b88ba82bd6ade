/*
 * Loads a student growth-record menu from the server, lists it, and sends each tapped entry to an
 * installed app, a web page or a fixed screen. After the views are found, initData sets up the
 * refresh layout, which auto-refreshes after 500 ms; each refresh calls loadMenu. A successful
 * response replaces recordList, caches it and then builds or updates the adapter. The adapter and
 * onMenuItemClick both read the shared recordList field, and a tap is dispatched by the item's
 * event code and then its function_id.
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
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.commonmodule.utils.CacheUtils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.activity.ActiveListActivity;
import com.elretra.manager.parentmodule.activity.ChengzhangIndexActivity;
import com.elretra.manager.parentmodule.activity.GrowthDetailActivity;
import com.elretra.manager.parentmodule.activity.SuZhiBaoGaoActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.parentmodule.activity.WebViewNormalActivity;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.RecordModel;
import com.elretra.manager.parentmodule.response.StudentMenuModel;
import com.elretra.manager.commonmodule.utils.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 学生成长档案主界面
 */
public class StuGrowthRecordFragment extends BaseFragment {

    private MultiStateView multiStateView;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView menuRecyclerView;
    private MarqueeTextView titleView;
    private IconTextView backIcon;
    /**
     * Stays null until the first successful load; setupAdapter uses that null as its signal to
     * build and attach the adapter once, and only notifies it afterwards.
     */
    private BaseAdapter adapter;
    private StudentMenuModel.StudiesEntity studiesEntity;
    /**
     * Starts as an empty list and is swapped for the server list on each successful load; the
     * adapter reads this field on every call rather than holding its own copy, so the swap is what
     * the list shows after notifyDataSetChanged.
     */
    private List<RecordModel.ListBean> recordList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.p_fragment_functional_application;
    }

    @Override
    public void initViews(View view) {
        multiStateView = (MultiStateView) findView(view, R.id.multiStateView);
        refreshLayout = (MaterialRefreshLayout) findView(view, R.id.mNavigationRefresh);
        menuRecyclerView = (RecyclerView) findView(view, R.id.rlvXueYeMenu);
        titleView = (MarqueeTextView) findView(view, R.id.normal_topbar_title);
        backIcon = (IconTextView) findView(view, R.id.normal_topbar_back);
    }

    /**
     * Uses the views looked up in initViews, so initViews must have run first.
     */
    @Override
    public void initData() {
        backIcon.setVisibility(View.GONE);
        setupRefresh();
        titleView.setText(getText(R.string.record_index));
    }

    private void setupRefresh() {
        titleView.setText(getResources().getString(R.string.record_index));
        // The runnable runs later on the same thread, so the listener registered below is already
        // in place when autoRefresh fires.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500L);
        refreshLayout.setLoadMore(false);
        // This listener is the only caller of loadMenu here, so both the delayed auto-refresh and
        // manual pulls re-request the whole menu.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadMenu();
            }
        });
    }

    private void loadMenu() {
        // Sends the relative menu path with a k12av header of 1.1; results come back through the
        // callback methods below.
        HttpUtils2.request(getActivity(), "school_public/2c_app_growth_menu").with(this).addHeader("k12av", "1.1").build().execute(new ResponseCallback<BaseModel<RecordModel>>() {

            @Override
            public void onSuccess(BaseModel<RecordModel> model) {
                handleModel(model);
            }


            // Stops the refresh spinner after a request completes and turns load-more off again,
            // since the menu is one page with nothing more to load.
            @Override
            public void onAfter() {
                super.onAfter();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadMore(false);
            }

            // Stops the spinner itself, switches the page to its error state and shows the server
            // message; the list and adapter are left unchanged.
            @Override
            public void onFail(ws_ret wsRet) {
                refreshLayout.finishRefresh();
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                ToastUtils.show(menuRecyclerView,wsRet.getMsg());
            }

            @Override
            public void onNoData(ws_ret wsRet) {

            }

            // Shows the content state only when it is not already shown, then replaces the list,
            // caches it and refreshes the adapter. getList() must not return null, because
            // getItemCount calls recordList.size().
            public void handleModel(BaseModel<RecordModel> recordModelBaseModel) {
                if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                recordList = recordModelBaseModel.getData().getList();
                // Stores the menu under the key record_index and studiesEntity under
                // record_index_v5.
                CacheUtils.putObject(getActivity(), "record_index", recordList);
                CacheUtils.putObject(getActivity(), "record_index_v5", studiesEntity);
                setupAdapter();
            }

        });
    }


    /**
     * The first call creates the adapter, click listener and vertical layout manager; later calls
     * only call notifyDataSetChanged, so a reload reuses the same adapter instance.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    IconTextView iconView = (IconTextView) holder.getView(R.id.menu_icon);
                    TextView nameView = (TextView) holder.getView(R.id.menu_name);
                    View divider = holder.getView(R.id.divider);

                    // The icon code is a hex code point wrapped as an HTML character reference.
                    // For example, e6a1 becomes &#xe6a1; and renders as one glyph.
                    iconView.setText(Html.fromHtml("&#x" + recordList.get(position).getIcon() + ";"));
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse; a value such as #FF0000 gives red.
                    iconView.setTextColor(Color.parseColor(recordList.get(position).getColour()));

                    // Only the first row shows its divider; every other row hides it, since
                    // recycled views keep their previous visibility.
                    if (position == 0) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }

                    nameView.setText(recordList.get(position).getFunction_name());
                }

                @Override
                public int getItemLayoutId(int position) {
                    return R.layout.p_item_feature_index;
                }

                @Override
                public int getItemCount() {
                    return recordList.size();
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    onMenuItemClick(position);
                }

            });
            menuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            menuRecyclerView.setHasFixedSize(true);
            menuRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty list only shows a toast. Otherwise the event code picks the kind of target: 2
     * launches another app, 3 and 4 open known pages or screens, and any other code opens the item
     * URL in a web view.
     */
    private void onMenuItemClick(int position) {
        if (recordList.isEmpty()) {
            ToastUtils.show(refreshLayout, "暂无成长记录");
            return;
        }
        // Switching on a String throws NullPointerException if getEvent() returns null.
        switch (recordList.get(position).getEvent()) {
            case "2":
                // PackageManager returns null here when the package is not installed or has no
                // launcher activity, which leads to the install toast below.
                Intent localIntent = getActivity().getPackageManager().getLaunchIntentForPackage(recordList.get(position).getAndroid_package());
                // package_parameter must be a flat object with quoted strings and no spaces or
                // commas inside values. For example {"a":"xy","b":"z"} loses its outer braces and
                // splits into "a":"xy" and "b":"z". This parsing runs before the launch intent is
                // checked. An empty parameter gives no extras.
                List<String> params_list = TextUtils.isEmpty(recordList.get(position).getPackage_parameter()) ? new ArrayList<String>() : Arrays.asList(recordList.get(position).getPackage_parameter().
                        substring(1, recordList.get(position).getPackage_parameter().length() - 1).split(","));
                if (localIntent != null) {
                    for (int i = 0; i < params_list.size(); i++) {
                        String s = params_list.get(i);
                        // Pieces with no colon, such as those from a parameter with no key-value
                        // pairs, are skipped.
                        if (s.indexOf(":") < 0) {
                            continue;
                        }
                        // Drops the quote around each side of the colon. For "a":"xy" the colon is
                        // at index 3, so the key is substring(1,2) = a and the value is
                        // substring(5,7) = xy.
                        String key = s.substring(1, s.indexOf(":") - 1);
                        String value = s.substring(s.indexOf(":") + 2, s.length() - 1);
                        localIntent.putExtra(key, value);
                    }
                    // setFlags replaces any flags already on the launch intent instead of adding
                    // to them.
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(localIntent);
                } else {
                    ToastUtils.show(menuRecyclerView, "请先下载应用" + recordList.get(position).getFunction_name());
                }
                break;
            case "3":
                // Function 7 opens the activity list with Active_Type 2, and every other event-3
                // item opens a plain web view; both prefix the item URL with ApiConfig.BASE_URL,
                // so h5/x becomes BASE_URL followed by h5/x.
                if (recordList.get(position).getFunction_id() != 7) {
                    Intent webIntent = new Intent(getActivity(), WebViewNormalActivity.class);
                    webIntent.putExtra("url", ApiConfig.BASE_URL + recordList.get(position).getUrl());
                    openActivity(webIntent);
                } else {
                    Intent activeIntent = new Intent(getActivity(), ActiveListActivity.class);
                    activeIntent.putExtra("Active_Type", 2);
                    activeIntent.putExtra("url", ApiConfig.BASE_URL + recordList.get(position).getUrl());
                    openActivity(activeIntent);
                }
                break;
            case "4":
                // Ids 21, 22, 23 and 26 open fixed screens; any other id falls back to a web view.
                switch (recordList.get(position).getFunction_id()) {
                    case 21:
                        openActivity(GrowthDetailActivity.class);
                        break;
                    case 22:
                        openActivity(ChengzhangIndexActivity.class);
                        break;
                    case 23:
                        PersonalModel model = UserManager.getInstance().getUserInfo(getActivity());
                        // Without stored user info the tap does nothing: no toast and no
                        // navigation.
                        if (model == null) {
                            return;
                        }
                        // %d needs an integer student_id, or String.format throws. For example, id
                        // 1024 gives ...cards?student_id=1024. The base here comes from
                        // Utils.getServerUrl(), not ApiConfig.BASE_URL.
                        String url = "app/archives/app_archives/cards?student_id=%d";
                        url = String.format(url, model.getDetails().getStudent_id());
                        Intent intentAwards = new Intent(getActivity(), WebViewActivity.class);
                        intentAwards.putExtra("title", model.getDetails().getName() + "的学籍卡");
                        intentAwards.putExtra("url", Utils.getServerUrl() + url);
                        startActivity(intentAwards);
                        break;
                    case 26:
                        openActivity(SuZhiBaoGaoActivity.class);
                        break;
                    default:
                        // Unlike event 3, this passes the item URL unchanged with no base prefix,
                        // so it must already be complete.
                        Intent webIntent = new Intent(getActivity(), WebViewNormalActivity.class);
                        webIntent.putExtra("url", recordList.get(position).getUrl());
                        openActivity(webIntent);
                        break;
                }
                break;
            default:
                // This is the only web-view branch that also passes the item name as the page
                // title.
                Intent webIntent = new Intent(getActivity(), WebViewNormalActivity.class);
                webIntent.putExtra("url", recordList.get(position).getUrl());
                webIntent.putExtra("title", recordList.get(position).getFunction_name());
                openActivity(webIntent);
                break;
        }
    }
}
