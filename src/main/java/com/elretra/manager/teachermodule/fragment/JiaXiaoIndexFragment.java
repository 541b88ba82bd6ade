/*
 * Shows a paged feed of home-school notices with pull-to-refresh and load-more, seeded from a
 * cache and kept in step with count changes posted on the EventBus. onActivityCreated loads the
 * cached notices, builds the adapter and schedules an automatic refresh. Refresh and load-more
 * both go through loadNotices, whose callback fills the shared notices list, moves the lastId
 * cursor and redraws. lastId is 0 for a first page and takes the server's last_id for the next
 * page. It is set to -1 when the server reports no data, which turns load-more off. Only fresh
 * loads write the list back to the cache.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.elretra.manager.commonmodule.event.BusEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.CacheUtils;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.JiaXiaoDetailsActivity;
import com.elretra.manager.teachermodule.response.JiaXiaoIndexModel;
import com.elretra.manager.teachermodule.response.XiaoNeiIndexDetailsModel;
import com.elretra.manager.teachermodule.widget.RoundBoundTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaXiaoIndexFragment extends BaseFragment {
    MaterialRefreshLayout refreshLayout;
    MultiStateView multiStateView;
    RecyclerView recyclerView;

    /**
     * Backing list for the adapter. It is replaced by the cached list before the adapter is built,
     * and after that it is only cleared and appended to, so the adapter sees every change.
     */
    private List<JiaXiaoIndexModel.JiaXiaoListEntity> notices = new ArrayList<>();
    private BaseAdapter noticeAdapter;
    /**
     * Paging cursor sent as last_id. It is reset to 0 for a fresh load, taken from each successful
     * response, and set to -1 when the server reports no data.
     */
    private int lastId;

    public static JiaXiaoIndexFragment newInstance() {
        JiaXiaoIndexFragment fragment = new JiaXiaoIndexFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jiaxiao_index_layout;
    }

    @Override
    public void initViews(View view) {
        refreshLayout = (MaterialRefreshLayout) findView(view, R.id.jiaxiao_index_refresh);
        multiStateView = (MultiStateView) findView(view, R.id.jiaxiao_index_mv);
        recyclerView = (RecyclerView) findView(view, R.id.jiaxiao_index_rv);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so receiverEventBus can run for the fragment's whole lifetime
        // rather than only its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRefreshView(refreshLayout, multiStateView);
        initStateView(refreshLayout, multiStateView);
        // Gives the generic empty view inside multiStateView a notice-specific icon and message.
        IconTextView iconTextView = (IconTextView) multiStateView.findViewById(R.id.empty_icon_text);
        iconTextView.setText(getString(R.string.icon_no_jiaxiaogonggao));
        TextView textView = (TextView) multiStateView.findViewById(R.id.empty_text);
        textView.setText("暂无家校公告");

        // The finally block guarantees a non-null list whether the cache holds nothing or the read
        // throws.
        try {
            notices = (List<JiaXiaoIndexModel.JiaXiaoListEntity>) CacheUtils.getObject(getActivity(), "jiaxiao_list_v5");
        } finally {
            if (notices == null) {
                notices = new ArrayList<>();
            }
        }
        // Content is shown even when the cache is empty. The auto refresh later switches to the
        // empty or error state depending on how the server answers.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        setupAdapter();
        setupRefresh();
    }

    /**
     * Called once from onActivityCreated and again after each page from handleNotices. When an
     * adapter is already attached it only refreshes the rows from the notices list.
     */
    private void setupAdapter() {
        // Built for each new RecyclerView, so a recreated view gets its adapter too.
        if (recyclerView.getAdapter() == null) {
            noticeAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return notices.size();
                }

                @Override
                protected void bindItem(BaseViewHolder baseViewHolder, int position) {
                    // Rows read their body from detailsModel, which handleNotices parses from the
                    // detail string before an item is added.
                    JiaXiaoIndexModel.JiaXiaoListEntity item = notices.get(position);

                    TextView name = (TextView) baseViewHolder.getView(R.id.item_xiaonei_index_name);
                    SimpleDraweeView icon = (SimpleDraweeView) baseViewHolder.getView(R.id.item_xiaonei_index_icon);
                    TextView time = (TextView) baseViewHolder.getView(R.id.item_xiaonei_index_time);
                    RoundBoundTextView type = (RoundBoundTextView) baseViewHolder.getView(R.id.item_xiaonei_index_type);

                    TextView bodyText = (TextView) baseViewHolder.getView(R.id.item_xiaonei_index_body_text);
                    SimpleDraweeView bodyImg = (SimpleDraweeView) baseViewHolder.getView(R.id.item_xiaonei_index_body_img);
                    LinearLayout bodyAudio = (LinearLayout) baseViewHolder.getView(R.id.item_xiaonei_index_body_audio);
                    LinearLayout bodyVote = (LinearLayout) baseViewHolder.getView(R.id.item_xiaonei_index_body_vote);

                    TextView bottomGrades = (TextView) baseViewHolder.getView(R.id.item_jiaxiao_index_buttom_grades);
                    TextView bottomZan = (TextView) baseViewHolder.getView(R.id.item_jiaxiao_index_buttom_zan_count);
                    LinearLayout bottomComment = (LinearLayout) baseViewHolder.getView(R.id.item_jiaxiao_index_buttom_comment);
                    TextView bottomCommentCount = (TextView) baseViewHolder.getView(R.id.item_jiaxiao_index_buttom_comment_count);

                    //已读
                    View vReadFlag = baseViewHolder.getView(R.id.vRead);

                    name.setText(item.getTeacher_name());
                    com.elretra.manager.commonmodule.utils.Utils.loadAvatar(name.getContext(), item.getTeacher_name(), item.getSex() + "", icon, item.getAvatar(), 14);
                    time.setText(com.elretra.manager.commonmodule.utils.Utils.formatTime(String.valueOf(item.getCreate())));
                    type.setData(item.getFunction_name(), R.color._d63e3e);
                    bodyText.setText(HttpUtils.getAllContent(item.getDetailsModel().getContent()));

                    // The image is hidden when there is no thumbnail path. Otherwise its URL is
                    // built for the view's current width and height.
                    if (TextUtils.isEmpty(item.getDetailsModel().getThum())) {
                        bodyImg.setVisibility(View.GONE);
                    } else {
                        bodyImg.setVisibility(View.VISIBLE);
                        bodyImg.setImageURI(com.elretra.manager.commonmodule.utils.Utils.toUri(com.elretra.manager.commonmodule.utils.Utils.getThumbnailUrl(getActivity(), item.getDetailsModel().getThum(), bodyImg.getWidth(), bodyImg.getHeight(), com.elretra.manager.commonmodule.utils.Utils.IMGTYPE.WH)));
                    }
                    // Audio shows only when exist_voice is exactly 1, while the vote block shows
                    // for any non-zero exist_vote.
                    if (item.getDetailsModel().getExist_voice() == 1) {
                        bodyAudio.setVisibility(View.VISIBLE);
                    } else {
                        bodyAudio.setVisibility(View.GONE);
                    }
                    if (item.getDetailsModel().getExist_vote() == 0) {
                        bodyVote.setVisibility(View.GONE);
                    } else {
                        bodyVote.setVisibility(View.VISIBLE);
                    }
                    bottomGrades.setText(item.getDetailsModel().getObject().toString());

                    bottomZan.setText(item.getDetailsModel().getZan_num() + "");
                    // A negative comment count hides the comment block but keeps its space
                    // (INVISIBLE, not GONE), so the row layout does not shift.
                    if (item.getDetailsModel().getComment_num() < 0) {
                        bottomComment.setVisibility(View.INVISIBLE);
                    } else {
                        bottomComment.setVisibility(View.VISIBLE);
                        bottomCommentCount.setText(item.getDetailsModel().getComment_num() + "");
                    }
                    // The read flag is always hidden in this feed.
                    vReadFlag.setVisibility(View.GONE);

                }


                @Override
                protected int getItemLayoutId(int viewType) {
                    return R.layout.item_jiaxiao_index;
                }
            };

            // The detail screen's id comes from the "noticep" key of the item's parameter JSON,
            // and optInt gives 0 if the key is missing. Malformed JSON only prints the stack trace
            // and opens nothing.
            noticeAdapter.setOnItemClickListener((int position) -> {
                try {
                    JSONObject jsonObject = new JSONObject(notices.get(position).getParameter());
                    openActivity(new Intent(getActivity(), JiaXiaoDetailsActivity.class).putExtra("id", jsonObject.optInt("noticep")));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(noticeAdapter);
        } else {
            noticeAdapter.notifyDataSetChanged();
        }

    }

    private void setupRefresh() {
        // autoRefresh is posted 500 ms later, so it runs after the listener below has been set.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
        // Type 1 is a fresh load and type 2 is load-more. loadNotices treats every value other
        // than 2 as fresh.
        refreshLayout.setMaterialRefreshListener(new com.cjj.MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadNotices(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadNotices(2);
            }
        });
    }

    public void loadNotices(final int type) {
        // Only load-more keeps the cursor. Any other type restarts from the first page with
        // last_id 0.
        if (type != 2) {
            lastId = 0;
        }

        HttpUtils2.request(getActivity(), "pm_new/list_app_v5_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("function_id", String.valueOf(1)) //家校功能ID为1
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build()
                .execute(new ResponseCallback<BaseModel<JiaXiaoIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<JiaXiaoIndexModel> response) {
                        handleNotices(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (type != 2 && notices != null && notices.size() > 0) {
                            CacheUtils.putObject(getActivity(), "jiaxiao_list_v5", notices);
                        }
                        if (type == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        // A failed fresh load clears the list and shows the error state. A failed
                        // load-more keeps the pages already loaded and only shows the message.
                        if (type != 2) {
                            if (notices != null) {
                                notices.clear();
                            }
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showToast(wsRet.getMsg());
                        }
                    }

                    // Fresh loads clear the list first, while load-more appends. Items with an
                    // empty detail string are dropped, and the rest get their detail parsed with
                    // Gson into detailsModel, which bindItem needs.
                    public void handleNotices(BaseModel<JiaXiaoIndexModel> result) {
                        if (type != 2) {
                            notices.clear();
                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        for (int i = 0; i < result.getData().getList().size(); i++) {
                            if (TextUtils.isEmpty(result.getData().getList().get(i).getDetail())) {
                                result.getData().getList().remove(i);
                                // After a removal, i steps back so the item shifted into slot i is
                                // not skipped. For example, with details "a", "" and "b", index 1
                                // is removed, i returns to 1, and "b" is parsed next.
                                i--;
                            } else {
                                result.getData().getList().get(i).setDetailsModel(OkHttpTask.getInstance().getmGson().fromJson(result.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                            }
                        }
                        notices.addAll(result.getData().getList());
                        // The cursor for the next load-more comes from this response.
                        lastId = result.getData().getLast_id();
                        setupAdapter();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        super.onNoData(wsRet);
                        // -1 marks the end of the feed, so onAfter keeps load-more off. A fresh
                        // load with no data clears the list and shows the empty state, while
                        // load-more keeps what is already shown.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        if (type != 2) {
                            if (notices != null) {
                                notices.clear();
                            }
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            noticeAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
    //订阅方法，当接收到事件的时候，会调用该方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(BusEvent message) {
        // Type 200 calls setupRefresh again, which schedules a new auto refresh and sets the
        // listener again.
        if (message.getType() == 200) {
            setupRefresh();
        } else if (message.getType() == 203) {//更新评论数
            try {
                // Finds the first notice whose "noticep" parameter equals the posted id and
                // overwrites its comment count with the posted count. Any exception, including bad
                // JSON, ends the update without a message.
                int id = message.getBundle().getInt("id");
                int num = message.getBundle().getInt("count");
                for (int i = 0; i < notices.size(); i++) {
                    JSONObject jsonObject = new JSONObject(notices.get(i).getParameter());
                    if (jsonObject.optInt("noticep") == id) {
                        notices.get(i).getDetailsModel().setComment_num(num);
                        noticeAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        } else if (message.getType() == 204) {//更新点赞数
            try {
                // Same lookup as the comment-count branch, but it sets the like count instead.
                int id = message.getBundle().getInt("id");
                int num = message.getBundle().getInt("count");
                for (int i = 0; i < notices.size(); i++) {
                    JSONObject jsonObject = new JSONObject(notices.get(i).getParameter());
                    if (jsonObject.optInt("noticep") == id) {
                        notices.get(i).getDetailsModel().setZan_num(num);
                        noticeAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
