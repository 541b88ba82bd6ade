/*
 * Shows one paged feed of mixed notices from the pm_new list endpoint. Each entry's function_id
 * selects the model parsed from its JSON detail string, the row layout and the binder that draws
 * it. loadList fills the shared dataList and lastId cursor, then setupAdapter builds the load-more
 * adapter once and only refreshes it afterwards. Pull-to-refresh resets lastId to 0, and scrolling
 * to the end asks for the page after lastId until the server returns -1. Tapping a row records
 * clickedPosition and opens a screen chosen by function_id; EventBus events later adjust that
 * row's like and comment counts.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.adapter.OnItemClickListener;
import com.elretra.manager.commonmodule.api.ApiConfig;
import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.elretra.manager.commonmodule.event.BusEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.refresh.BaseLoadMoreAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.CeYanCenterModel;
import com.elretra.manager.parentmodule.response.DaoxueModel;
import com.elretra.manager.parentmodule.response.DaoxueStatusModel;
import com.elretra.manager.parentmodule.response.ExamCenterModel;
import com.elretra.manager.parentmodule.response.JiaXIaoModel;
import com.elretra.manager.parentmodule.response.KeTangModel;
import com.elretra.manager.parentmodule.response.LianXiModel;
import com.elretra.manager.parentmodule.response.MoralActiveModel;
import com.elretra.manager.parentmodule.response.MsgCenterModel;
import com.elretra.manager.parentmodule.response.QingjiaModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.MessageDialog;
import com.elretra.manager.parentmodule.widget.SquareTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentJiaoXiaoListActivity extends BaseActivity {

    private IconTextView backButton;
    private MarqueeTextView titleView;

    /**
     * Built in initData before the first request. handleList uses it to turn each entry's detail
     * string into a typed model, so it must exist before any response arrives.
     */
    private Gson gson;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful page reaches setupAdapter, which is why handleList
     * checks it before use. A loadType 2 request can only start from its load-more listener, so
     * the load-more callbacks run only once it exists.
     */
    private BaseLoadMoreAdapter adapter;

    /**
     * Index of the last tapped row, set in onItemClick and read in receiverEventBus to apply like
     * and comment changes. It keeps its value across refreshes, so it points at whatever row now
     * sits at that index in dataList.
     */
    private int clickedPosition;

    /**
     * Single source of rows for every binder, both switches in the adapter and openItemDetail. A
     * refresh clears it and each later page is appended to it.
     */
    private List<MsgCenterModel.ListEntity> dataList = new ArrayList<>();

    /**
     * Paging cursor sent as last_id. 0 asks for the first page, each response replaces it with the
     * server's last_id, and -1 marks that no further page exists, which onLoadMore checks.
     */
    private int lastId = 0;

    private IconTextView rightButton1;
    private IconTextView rightButton2;

    /**
     * bindDaoxueItem overwrites this with the model of the row it is binding, so it holds the
     * model of the most recently drawn row of that kind, not of any tapped row.
     */
    DaoxueModel daoxueModel = new DaoxueModel();
    /**
     * openItemDetail sets these for a tapped function 13 entry, and requestCurriculaStatus and its
     * callback read them afterwards. They must therefore be filled before that request is sent,
     * and they keep the values of the last such tap.
     */
    String courseTitle,courseId,courseName,specialName,specialId,isToa,curriculaId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_parent_jiao_xiao_layout;
    }

    /**
     * Caches the views used later by initData, loadList and the binders. The back arrow in the top
     * bar delegates to onBackPressed.
     */
    @Override
    public void initViews() {

        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);

        rightButton1 = (IconTextView) findView(R.id.normal_topbar_right1);
        rightButton2 = (IconTextView) findView(R.id.normal_topbar_right2);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy, so receiverEventBus gets BusEvent posts only
        // while the screen exists.
        EventBus.getDefault().register(this);
        titleView.setText("家校公告");
        // Calling excludeFieldsWithModifiers with no arguments replaces Gson's default exclusion
        // of static and transient fields, so fields with those modifiers are also filled from the
        // detail JSON.
        gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        setupRefresh();
    }

    private void setupRefresh() {
        // The spinner is switched on here because the first load is not started by a swipe. For
        // loadType 1, the onAfter, onFail and onNoData callbacks turn it off again.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        loadList(1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the server return the first page again. handleList
                // then clears dataList because the request is sent with loadType 1.
                lastId = 0;
                loadList(1);
            }
        });
    }

    // loadType 1 reloads the list, 2 appends the next page
    private void loadList(final int loadType) {

        // Every call sends function_id 1 and the current lastId. The callbacks below use the
        // loadType captured at call time, so a refresh and a load-more each stop their own
        // indicator.
        HttpUtils2.request(this, "pm_new/list_app_v5_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("function_id", String.valueOf(1))
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build()
                .execute(new ResponseCallback<BaseModel<MsgCenterModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MsgCenterModel> o) {
                        handleList(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Stops the indicator that started this request: the adapter footer for a
                        // load-more, the swipe spinner otherwise. onFail and onNoData repeat the
                        // same step for their outcomes.
                        if (loadType == 2) {
                            adapter.stopLoadMore();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        if (loadType == 2) {
                            adapter.stopLoadMore();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        if (loadType == 2) {
                            adapter.stopLoadMore();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    public void handleList(BaseModel<MsgCenterModel> model) {

                        // On a refresh the old rows are dropped and the adapter's no-more state is
                        // reset before the new page is added. On the very first load the adapter
                        // is still null, so only the list is cleared.
                        if (loadType == 1) {
                            dataList.clear();
                            if (adapter != null) {
                                adapter.setNoMore(false);
                            }
                        }

                        // Parses each entry's detail into the model its function_id needs, before
                        // the rows are added, so the binders find it ready. Ids 6 and 7 share
                        // MoralActiveModel, and ids not listed keep no model. If detail does not
                        // parse into the class, Gson throws and the rest of this method is skipped
                        // for the page.
                        for (MsgCenterModel.ListEntity entity : model.getData().getList()) {
                            switch (entity.getFunction_id()) {
                                case 1:
                                    entity.setJiaXIaoModel(gson.fromJson(entity.getDetail(), JiaXIaoModel.class));
                                    break;
                                case 13:
                                    entity.setmDaoxueModel(gson.fromJson(entity.getDetail(), DaoxueModel.class));
                                    break;
                                case 10:
                                    entity.setLianXiModel(gson.fromJson(entity.getDetail(), LianXiModel.class));
                                    break;
                                case 6:
                                case 7:
                                    entity.setMoralActiveModel(gson.fromJson(entity.getDetail(), MoralActiveModel.class));
                                    break;
                                case 19:
                                    entity.setmQingjiaModel(gson.fromJson(entity.getDetail(), QingjiaModel.class));
                                    break;
                                case 24:
                                    entity.setmKetangModel(gson.fromJson(entity.getDetail(), KeTangModel.class));
                                    break;
                                case 11:
                                    entity.setmExamCenterModel(gson.fromJson(entity.getDetail(), ExamCenterModel.class));
                                    break;
                                case 30:
                                    entity.setmCeYanCenterModel(gson.fromJson(entity.getDetail(), CeYanCenterModel.class));
                                    break;
                            }
                        }

                        // The parsed page is appended, then the cursor advances. For example,
                        // lastId 0 and a response last_id of 57 makes the next load-more send
                        // last_id=57. A response last_id of -1 makes onLoadMore show the end
                        // footer instead of requesting.
                        dataList.addAll(model.getData().getList());
                        lastId = model.getData().getLast_id();

                        if (adapter != null) {
                            // Load-more is re-enabled whenever the new cursor is not the -1 end
                            // marker. After the first page this check is skipped, because the
                            // adapter is only created in the setupAdapter call that follows.
                            if (lastId >= 0) {
                                adapter.setLoadMoreEnabled(true);
                            }
                        }
                        // Creates the adapter after the first page and only redraws it after later
                        // ones.
                        setupAdapter();
                    }
                });


    }

    /**
     * Creates the list adapter the first time, attaches it to the RecyclerView and installs the
     * load-more listener. Every later call just runs notifyDataSetChanged, so handleList and
     * receiverEventBus can call it after any change to dataList.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseLoadMoreAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    // This dispatch must stay in step with getItemLayoutId below, because each
                    // binder looks up view ids that exist only in its own layout. An id missing
                    // from both switches gets item_jiaxiao with no binding at all.
                    switch (dataList.get(position).getFunction_id()) {
                        case 1:
                            bindAnnouncementItem(holder, position);
                            break;
                        case 13:
                            bindDaoxueItem(holder, position);
                            break;
                        case 10:
                            bindLianXiItem(holder, position);
                            break;
                        case 6:
                        case 7:
                            bindMoralActiveItem(holder, position);
                            break;
                        case 19:
                            bindQingjiaItem(holder, position);
                            break;
                        case 24:
                            bindKetangItem(holder, position);
                            break;
                        case 11:
                            bindExamItem(holder, position);
                            break;
                        case 30:
                            bindCeYanItem(holder, position);
                            break;
                    }
                }

                @Override
                public int getItemLayoutId(int position) {
                    // item_jiaxiao is both the function 1 layout and the fallback for any
                    // function_id not listed.
                    int layoutId = R.layout.item_jiaxiao;
                    switch (dataList.get(position).getFunction_id()) {
                        case 1:
                            layoutId = R.layout.item_jiaxiao;
                            break;
                        case 13:
                            layoutId = R.layout.item_daoxue_layout;
                            break;
                        case 10:
                            layoutId = R.layout.item_lianxi_layout;
                            break;
                        case 19:
                            layoutId = R.layout.item_qingjia_layout;
                            break;
                        case 24:
                            layoutId = R.layout.item_ketang;
                            break;
                        case 6:
                        case 7:
                            layoutId = R.layout.item_moral_active_layout;
                            break;
                        case 11:
                            layoutId = R.layout.item_exam_layout1;
                            break;
                        case 30:
                            layoutId = R.layout.item_ceyan_layout;
                            break;
                    }
                    return layoutId;
                }

                @Override
                public int getDataCount() {
                    return dataList.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Stored before navigating so that like and comment events coming back later
                    // can be applied to this row.
                    clickedPosition = position;
                    openItemDetail(position);
                }

                @Override
                public boolean isLoadMoreEnabled() {
                    // Load-more is reported as enabled in every state of the list. The end of data
                    // is handled in onLoadMore through the lastId check.
                    return true;
                }
            };

            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            // Item changes inside the list do not alter the RecyclerView's own size, so it does
            // not need to re-measure itself when rows change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);

            adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // showNoMore is posted so that it runs after the current callback returns, not
                    // while the adapter is handling the scroll. At the end of the list no page is
                    // asked for.
                    if (lastId == -1) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.showNoMore();
                                adapter.stopLoadMore();
                            }
                        });
                        return;
                    }
                    // Any other cursor value requests the page after lastId; handleList appends it
                    // because loadType is 2.
                    loadList(2);
                }
            });

        } else {
            // Later calls only rebind rows from dataList. The layout manager and the load-more
            // listener from the first call stay in place.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws a function 24 row from the shared entry fields plus its KeTangModel. The weekday label
     * comes from the creation time, formatted with pattern 10 of Utils.formatTime and passed to
     * Utils.getWeekday.
     */
    private void bindKetangItem(BaseViewHolder holder, int position) {
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvWeekday = (TextView) holder.getView(R.id.ketang_week);


        // The avatar is built from teacher name, sex turned into a string, and avatar url. Every
        // binder repeats this same call with 12 as the last argument.
        Utils.loadAvatar(sdvAvatar.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", sdvAvatar, dataList.get(position).getAvatar(), 12);
        tvName.setText(dataList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatDate(String.valueOf(dataList.get(position).getCreate())));
        tvType.setText(dataList.get(position).getmKetangModel().getCourse_name() + "课堂");
        tvContent.setText(dataList.get(position).getmKetangModel().getName());
        tvWeekday.setText(Utils.getWeekday(Utils.formatTime(String.valueOf(dataList.get(position).getCreate()), 10)));
    }

    /**
     * Fills a function 1 row. The header fields are always set. The thumbnail, content,
     * attachment, counter and survey sections are set only when a JiaXIaoModel was parsed.
     */
    private void bindAnnouncementItem(BaseViewHolder holder, int position) {
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        SimpleDraweeView sdvAlbum = (SimpleDraweeView) holder.getView(R.id.ivAlbum);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvType = (TextView) holder.getView(R.id.tvType);

        RelativeLayout rlAudioVote = (RelativeLayout) holder.getView(R.id.rlAudioVote);
        RelativeLayout rlAudio = (RelativeLayout) holder.getView(R.id.rl_audio);
        RelativeLayout rlVote = (RelativeLayout) holder.getView(R.id.rl_vote);

        TextView tvPraiseNum = (TextView) holder.getView(R.id.tvPraiseNum);
        TextView tvCommentNum = (TextView) holder.getView(R.id.tvConnNum);
        ImageView unread = (ImageView) holder.getView(R.id.unread);

        LinearLayout commentLayout = (LinearLayout) holder.getView(R.id.comment_layout);
        LinearLayout zanLayout = (LinearLayout) holder.getView(R.id.zan_layout);
        RelativeLayout rlDiaocha = (RelativeLayout) holder.getView(R.id.rl_diaocha);
        JiaXIaoModel jiaXIaoModel = dataList.get(position).getJiaXIaoModel();
        Utils.loadAvatar(sdvAvatar.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", sdvAvatar, dataList.get(position).getAvatar(), 12);
        tvName.setText(dataList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatDate(String.valueOf(dataList.get(position).getCreate())));
        tvType.setText(dataList.get(position).getFunction_name());
        // Returns after the header when no detail model was parsed, leaving the body views as they
        // were last bound.
        if (jiaXIaoModel == null) return;

        // The unread marker is hidden for every announcement, whatever is_read value
        // openItemDetail has stored.
        unread.setVisibility(View.GONE);
        if (jiaXIaoModel.getThum() != null && !TextUtils.isEmpty(jiaXIaoModel.getThum())) {
            sdvAlbum.setVisibility(View.VISIBLE);
            // getWidth and getHeight give the view's size at bind time, so a view that has not
            // been laid out yet passes 0 for both to the thumbnail url.
            sdvAlbum.setImageURI(Utils.toUri(Utils.getThumbnailUrl(this, jiaXIaoModel.getThum(), sdvAlbum.getWidth(), sdvAlbum.getHeight(), Utils.IMGTYPE.WH)));
        } else {
            sdvAlbum.setVisibility(View.GONE);
        }
        tvContent.setText(HttpUtils.getAllContent(jiaXIaoModel.getContent()));

        // The combined strip shows when any of voice, vote or questionnaire is present, and each
        // part inside it then toggles on its own flag. For example, exist_voice 0, exist_vote 1
        // and questionnaire_id 0 show the strip with only the vote part visible.
        if (jiaXIaoModel.getExist_voice() == 0 && jiaXIaoModel.getExist_vote() == 0 && jiaXIaoModel.getQuestionnaire_id() == 0) {
            rlAudioVote.setVisibility(View.GONE);
        } else {
            rlAudioVote.setVisibility(View.VISIBLE);
        }
        if (jiaXIaoModel.getExist_vote() == 0) {
            rlVote.setVisibility(View.GONE);
        } else {
            rlVote.setVisibility(View.VISIBLE);
        }
        if (jiaXIaoModel.getExist_voice() == 0) {
            rlAudio.setVisibility(View.GONE);
        } else {
            rlAudio.setVisibility(View.VISIBLE);
        }

        // A positive aid hides both the comment and the like counters. Otherwise the counts come
        // from the model, which receiverEventBus adjusts after the detail screen reports changes.
        if (jiaXIaoModel.getAid() > 0) {
            commentLayout.setVisibility(View.GONE);
            zanLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            zanLayout.setVisibility(View.VISIBLE);
            tvCommentNum.setText(String.valueOf(jiaXIaoModel.getComment_num()));
            tvPraiseNum.setText(String.valueOf(jiaXIaoModel.getZan_num()));
        }
        if (jiaXIaoModel.getQuestionnaire_id() == 0) {
            rlDiaocha.setVisibility(View.GONE);
        } else {
            rlDiaocha.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws a function 11 row. It sets the header, then, when a model exists, the total-score
     * block, the type and name, and a per-course grid.
     */
    private void bindExamItem(BaseViewHolder holder, int position) {

        SimpleDraweeView sdvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        TextView tvTotalScore = (TextView) holder.getView(R.id.tvTotalScore);
        TextView tvTotalScore1 = (TextView) holder.getView(R.id.tvTotalScore1);
        RecyclerView rlvScore = (RecyclerView) holder.getView(R.id.rlvScore);
        LinearLayout examLayout = (LinearLayout) holder.getView(R.id.examLayout);

        ExamCenterModel mExamCenterModel = dataList.get(position).getmExamCenterModel();

        Utils.loadAvatar(sdvAvatar.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", sdvAvatar, dataList.get(position).getAvatar(), 12);
        tvName.setText(dataList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatDate(String.valueOf(dataList.get(position).getCreate())));

        if (mExamCenterModel == null) return;

        // When show_total_score is 1, the summary block is shown and push_type picks its content:
        // 1 shows the numeric total, 2 the grade line, and 3 the total plus the grade line unless
        // a course was missed. Any other push_type leaves both views as the recycled row had them.
        if (mExamCenterModel.getShow_total_score() == 1) {
            examLayout.setVisibility(View.VISIBLE);
            if (mExamCenterModel.getPush_type() == 1) {
                tvTotalScore.setVisibility(View.VISIBLE);
                tvTotalScore1.setVisibility(View.GONE);
                setExamTotalScore(tvTotalScore, mExamCenterModel);
            } else if (mExamCenterModel.getPush_type() == 2) {
                tvTotalScore.setVisibility(View.GONE);
                tvTotalScore1.setVisibility(View.VISIBLE);
                setExamLineStyle(tvTotalScore1, mExamCenterModel);
            } else if (mExamCenterModel.getPush_type() == 3) {
                tvTotalScore.setVisibility(View.VISIBLE);
                setExamTotalScore(tvTotalScore, mExamCenterModel);
                boolean missedCourse = false;
                // The loop stops at the first course with attend 0. For example, attend values
                // [1,0,1] set missedCourse on the second course and hide the grade line. A null
                // course list counts as no missed course.
                for (int i = 0; mExamCenterModel.getCourse() != null && i < mExamCenterModel.getCourse().size(); i++) {
                    if (mExamCenterModel.getCourse().get(i).getAttend() == 0) {
                        missedCourse = true;
                        break;
                    }
                }
                if (!missedCourse) {
                    tvTotalScore1.setVisibility(View.VISIBLE);
                    setExamLineStyle(tvTotalScore1, mExamCenterModel);
                } else {
                    tvTotalScore1.setVisibility(View.GONE);
                }
            }
        } else {
            examLayout.setVisibility(View.GONE);
        }

        tvType.setText(mExamCenterModel.getType_name());
        tvContent.setText(mExamCenterModel.getName());
        // The grid is shown only when a course list is present. The row's function_id and position
        // are passed so that tapping any course opens this entry's url.
        if (mExamCenterModel.getCourse() != null) {
            rlvScore.setVisibility(View.VISIBLE);
            setupCourseGrid(mExamCenterModel, mExamCenterModel.getCourse(), rlvScore, dataList.get(position).getFunction_id(), position);
        } else {
            rlvScore.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the exam-level grade label. An empty line_name shows '-' with no background.
     * exam_mode "0" takes a plain colour from getExamStyle. Other modes pick a fixed colour by the
     * letters A to D, and any other letter gets the same colour as A.
     */
    private void setExamLineStyle(TextView tvTotalScore1, ExamCenterModel model) {
        if (TextUtils.isEmpty(model.getLine_name())) {
            tvTotalScore1.setText("-");
            tvTotalScore1.setTextColor(getResources().getColor(R.color._4a4a4a));
            tvTotalScore1.setBackgroundResource(0);
        } else {
            tvTotalScore1.setText(model.getLine_name());
            tvTotalScore1.setTextColor(getResources().getColor(R.color.white));
            if (model.getExam_mode().equals("0")) {
                // Because getExamStyle is called with plainColor true, backgroundRes is a colour
                // resource passed to setBackgroundResource. For example, line_num 4 and line_id 2
                // give _ks_03.
                tvTotalScore1.setBackgroundResource(getExamStyle(true, model.getLine_num(), model.getLine_id()).backgroundRes);
            } else {
                switch (model.getLine_name()) {
                    case "A":
                        tvTotalScore1.setBackgroundColor(Color.parseColor("#7CD500"));
                        break;
                    case "B":
                        tvTotalScore1.setBackgroundColor(Color.parseColor("#7CB5EC"));
                        break;
                    case "C":
                        tvTotalScore1.setBackgroundColor(Color.parseColor("#F9A454"));
                        break;
                    case "D":
                        tvTotalScore1.setBackgroundColor(Color.parseColor("#F15C80"));
                        break;
                    default:
                        tvTotalScore1.setBackgroundColor(Color.parseColor("#7CD500"));

                }
            }
        }
    }

    /**
     * Shows the total score, or '-' when it is null or empty, always in black on white.
     */
    private void setExamTotalScore(TextView tvTotalScore, ExamCenterModel mExamCenterModel) {
        tvTotalScore.setText(TextUtils.isEmpty(mExamCenterModel.getTotal_score()) ? "-" : mExamCenterModel.getTotal_score());
        tvTotalScore.setTextColor(getResources().getColor(R.color.black));
        tvTotalScore.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Draws a function 30 row; with no model only the header is set. When attend is 0 the score
     * shows '-', and the class-average block is visible only for mode 0. For an attended quiz, a
     * user whose stage is 1 sees a grade-letter badge and no average; any other stage sees the
     * numeric score and the average.
     */
    private void bindCeYanItem(BaseViewHolder holder, int position) {
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        SquareTextView tvScore = (SquareTextView) holder.getView(R.id.tvTotalScore);
        TextView tvClassName = (TextView) holder.getView(R.id.tvTotalTitle);
        TextView tvAvgScore = (TextView) holder.getView(R.id.tvClassAvgScore);
        LinearLayout llAvgLayout = (LinearLayout) holder.getView(R.id.llAvgLayout);

        CeYanCenterModel mCeYanCenterModel = dataList.get(position).getmCeYanCenterModel();

        Utils.loadAvatar(sdvAvatar.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", sdvAvatar, dataList.get(position).getAvatar(), 12);
        tvName.setText(dataList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatDate(String.valueOf(dataList.get(position).getCreate())));

        if (mCeYanCenterModel == null) return;

        tvClassName.setText(mCeYanCenterModel.getCourse_name());
        tvAvgScore.setText(ParentUtils.formatScore(mCeYanCenterModel.getClass_avg_score()));
        tvType.setText(mCeYanCenterModel.getType_name());
        tvContent.setText(mCeYanCenterModel.getName());
        if (mCeYanCenterModel.getAttend() == 0) {
            tvScore.setSquare(false);
            tvScore.setText("-");
            tvScore.setTextColor(Color.parseColor("#4A4A4A"));
            tvScore.setTextSize(14);
            tvScore.setBackgroundResource(0);
            if (mCeYanCenterModel.getMode() == 0) {
                llAvgLayout.setVisibility(View.VISIBLE);
            } else {
                llAvgLayout.setVisibility(View.GONE);
            }
        } else {
            // The stage comes from the logged-in user held by UserManager, not from the entry, and
            // it alone chooses letter badge or numeric score.
            if (UserManager.getInstance().getUser(this).getStage() == 1) {
                if (TextUtils.isEmpty(mCeYanCenterModel.getLine_name())) {
                    tvScore.setSquare(false);
                    tvScore.setTextColor(Color.parseColor("#4A4A4A"));
                    tvScore.setBackgroundResource(R.color.transparent);
                    tvScore.setText("-");
                } else {
                    tvScore.setSquare(true);
                    tvScore.setText(mCeYanCenterModel.getLine_name());
                    tvScore.setBackgroundResource(getExamBackgroundRes(mCeYanCenterModel.getLine_id()));
                    tvScore.setTextColor(getExamTextColor(mCeYanCenterModel.getLine_id()));
                }
                // The badge text size is applied in both letter cases, including the '-' shown for
                // an empty line_name.
                tvScore.setTextSize(12);
                llAvgLayout.setVisibility(View.GONE);
            } else {
                tvScore.setSquare(false);
                tvScore.setText(ParentUtils.formatScore(mCeYanCenterModel.getScore()));
                tvScore.setTextColor(Color.parseColor("#4A4A4A"));
                tvScore.setTextSize(14);
                tvScore.setBackgroundResource(0);
                llAvgLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Draws a function 10 row. When LianXiModel is missing, only a generic type label is set and
     * the date range, content and calendar icon are hidden. Otherwise all three are shown and
     * filled.
     */
    private void bindLianXiItem(BaseViewHolder holder, int position) {
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvDataRange = (TextView) holder.getView(R.id.tvDataRange);

        IconTextView iconCalender = (IconTextView) holder.getView(R.id.iconCalender);

        Utils.loadAvatar(sdvAvatar.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", sdvAvatar, dataList.get(position).getAvatar(), 12);
        tvName.setText(dataList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatDate(String.valueOf(dataList.get(position).getCreate())));

        LianXiModel lianXiModel = dataList.get(position).getLianXiModel();
        if (lianXiModel != null) {
            tvDataRange.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            iconCalender.setVisibility(View.VISIBLE);

            tvType.setText(lianXiModel.getCourse_name() + "练习");
            // Both ends of the range are formatted with pattern 7 of Utils.formatTime and joined
            // by ' - '.
            tvDataRange.setText(Utils.formatTime(lianXiModel.getStart_time(), 7) + " - " + Utils.formatTime(lianXiModel.getEnd_time(), 7));
            tvContent.setText(HttpUtils.getAllContent(lianXiModel.getContent()));

        } else {
            tvType.setText("练习");
            tvDataRange.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            iconCalender.setVisibility(View.GONE);
        }

    }

    /**
     * Serves function ids 6 and 7, which share MoralActiveModel. The type label is the subclass
     * name followed by a fixed suffix, and the date strip appears only when start_end_time is
     * non-empty.
     */
    private void bindMoralActiveItem(BaseViewHolder holder, int position) {
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvDataRange = (TextView) holder.getView(R.id.tvDataRange);
        RelativeLayout rlDateRange = (RelativeLayout) holder.getView(R.id.rlDateRange);
        ImageView unread = (ImageView) holder.getView(R.id.unread);

        MoralActiveModel moralActiveModel = dataList.get(position).getMoralActiveModel();
        Utils.loadAvatar(sdvAvatar.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", sdvAvatar, dataList.get(position).getAvatar(), 12);
        tvName.setText(dataList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatDate(String.valueOf(dataList.get(position).getCreate())));
        tvType.setText(HttpUtils.getAllContent(moralActiveModel.getSubclass_name()) + "活动");
        tvContent.setText(HttpUtils.getAllContent(moralActiveModel.getTitle()));

        unread.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(moralActiveModel.getStart_end_time())) {
            rlDateRange.setVisibility(View.VISIBLE);
            tvDataRange.setText(moralActiveModel.getStart_end_time());
        } else {
            rlDateRange.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a function 19 row. With no parsed QingjiaModel it returns before even the avatar and
     * name are set.
     */
    private void bindQingjiaItem(BaseViewHolder holder, int position) {
        LinearLayout llQingLayout = (LinearLayout) holder.getView(R.id.llQingLayout);
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) holder.getView(R.id.rlQingAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvQingName);
        TextView tvDate = (TextView) holder.getView(R.id.tvQingDate);
        TextView tvStart = (TextView) holder.getView(R.id.tvQingKaishi);
        TextView tvEnd = (TextView) holder.getView(R.id.tvQingJieshu);
        TextView tvStatus = (TextView) holder.getView(R.id.tvQingStatus);
        TextView tvShiyou = (TextView) holder.getView(R.id.tvQingShiyou);

        QingjiaModel mQingjiaModel = dataList.get(position).getmQingjiaModel();
        if (mQingjiaModel == null) return;

        Utils.loadAvatar(sdvAvatar.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", sdvAvatar, dataList.get(position).getAvatar(), 12);
        tvName.setText(dataList.get(position).getTeacher_name());

        // A student_leave_id of 0 hides the leave block and shows only the remark in the darker
        // colour. A nonzero id shows the block with dates, prefixes the remark, and picks a status
        // badge: status 0 and 1 each get their own text and drawable, and any other status hides
        // the badge. openItemDetail uses the same id test.
        if (mQingjiaModel.getStudent_leave_id() == 0) {
            llQingLayout.setVisibility(View.GONE);
            tvShiyou.setTextColor(getResources().getColor(R.color._4a4a4a));
            tvShiyou.setText(mQingjiaModel.getRemark());
        } else {
            llQingLayout.setVisibility(View.VISIBLE);
            tvShiyou.setTextColor(getResources().getColor(R.color._9B9B9B));
            tvShiyou.setText("请假事由：" + mQingjiaModel.getRemark());

            tvDate.setText(Utils.formatDate(String.valueOf(dataList.get(position).getCreate())));
            // Begin and end times are formatted with pattern 6 of Utils.formatTime.
            tvStart.setText(Utils.formatTime(String.valueOf(mQingjiaModel.getBegin_time()), 6));
            tvEnd.setText(Utils.formatTime(String.valueOf(mQingjiaModel.getEnd_time()), 6));
            if (mQingjiaModel.getStatus() == 0) {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("待确认");
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color._47A8E1));
                tvStatus.setBackgroundResource(R.drawable.qingjia_daiqueren);
            } else if (mQingjiaModel.getStatus() == 1) {
                tvStatus.setText("已确认");
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvStatus.setBackgroundResource(R.drawable.qingjia_yiqueren);
            } else {
                tvStatus.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Draws a function 13 row and also stores its model in the daoxueModel field.
     */
    private void bindDaoxueItem(BaseViewHolder holder, int position) {
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) holder.getView(R.id.rlDaoxueAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvDaoxueName);
        TextView tvType = (TextView) holder.getView(R.id.tvDaoxueType);
        TextView tvDaoxueCount = (TextView) holder.getView(R.id.tvDaoxueCount);
        TextView tvDaoxueNum = (TextView) holder.getView(R.id.tvDaoxueNum);
        LinearLayout llDaoxue = (LinearLayout) holder.getView(R.id.llDaoxue);
        TextView tvDaoxueKe = (TextView) holder.getView(R.id.tvDaoxueKe);
        TextView tvDaoxueTi = (TextView) holder.getView(R.id.tvDaoxueTi);

        daoxueModel = dataList.get(position).getmDaoxueModel();

        Utils.loadAvatar(sdvAvatar.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", sdvAvatar, dataList.get(position).getAvatar(), 12);
        // Name and date share one TextView and are coloured separately with HTML font tags parsed
        // by Html.fromHtml.
        tvName.setText(Html.fromHtml("<font color = #4A4A4A>" + dataList.get(position).getTeacher_name() + "  </font>" + "<font color = #9B9B9B>"
                + Utils.formatDate(String.valueOf(dataList.get(position).getCreate())) + "</font>"));
        tvType.setText(daoxueModel.getCourse_name() + "导学");
        tvDaoxueCount.setText(daoxueModel.getCourse_name() + " " + daoxueModel.getSpecial_name());

        // guiding_type 0 shows a single lesson line with its hour number, name and question count.
        // Any other type shows only the total lesson count.
        if (daoxueModel.getGuiding_type() == 0) {
            tvDaoxueNum.setVisibility(View.GONE);
            llDaoxue.setVisibility(View.VISIBLE);
            tvDaoxueKe.setText("第" + daoxueModel.getCurricula_hour() + "课  " + daoxueModel.getCurricula_name());
            tvDaoxueTi.setText("共" + daoxueModel.getCurricula_question_num() + "题");
        } else {
            tvDaoxueNum.setVisibility(View.VISIBLE);
            tvDaoxueNum.setText("共" + daoxueModel.getCurricula_num() + "课");
            llDaoxue.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new three-column grid adapter and layout manager each time an exam row is bound.
     * function_id and index identify the outer entry, so a tap on any course opens that entry's
     * url rather than anything specific to the course.
     */
    private void setupCourseGrid(final ExamCenterModel model, final List<ExamCenterModel.CourseBean> mCourse, RecyclerView gridView, final int function_id, final int index) {

        NormalAdapter<ExamCenterModel.CourseBean> mAdapter = new NormalAdapter<ExamCenterModel.CourseBean>(mCourse, R.layout.item_exam_course_layout1) {
            @Override
            protected void bindData(com.elretra.manager.commonmodule.adapter.BaseViewHolder holder, final int position) {
                TextView tvCourseName = (TextView) holder.getView(R.id.tvCourseName);
                TextView tvCourseScore = (TextView) holder.getView(R.id.tvCourseScore);
                TextView tvCourseScore1 = (TextView) holder.getView(R.id.tvCourseScore1);
                tvCourseName.setText(mCourse.get(position).getCourse_name());
                // A missed course shows '-' whatever push_type is, and tvCourseScore1 keeps its
                // previous visibility.
                if (mCourse.get(position).getAttend() == 0) {
                    tvCourseScore.setText("-");
                    tvCourseScore.setTextColor(Color.parseColor("#4A4A4A"));
                    tvCourseScore.setTextSize(14);
                    tvCourseScore.setBackgroundResource(0);
                } else {
                    // Per-course content follows the exam-level push_type: 1 shows the score, 2
                    // the grade label through setCourseScoreStyle, and 3 both. In case 3 the label
                    // is hidden for course ids "11" and "12" and for missed courses.
                    if (model.getPush_type() == 1) {
                        tvCourseScore.setVisibility(View.VISIBLE);
                        tvCourseScore1.setVisibility(View.GONE);
                        setCourseScore(tvCourseScore, mCourse.get(position));
                    } else if (model.getPush_type() == 2) {
                        tvCourseScore.setVisibility(View.GONE);
                        tvCourseScore1.setVisibility(View.VISIBLE);
                        setCourseScoreStyle(tvCourseScore1, mCourse.get(position), model);
                    } else if (model.getPush_type() == 3) {
                        tvCourseScore.setVisibility(View.VISIBLE);
                        setCourseScore(tvCourseScore, mCourse.get(position));

                        if (mCourse.get(position).getCourse_id().equals("11") || mCourse.get(position).getCourse_id().equals("12") || mCourse.get(position).getAttend() == 0) {
                            tvCourseScore1.setVisibility(View.GONE);
                        } else {
                            tvCourseScore1.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(mCourse.get(position).getType_name())) {
                                tvCourseScore1.setText("-");
                                tvCourseScore1.setBackgroundResource(0);
                                tvCourseScore1.setTextColor(Color.parseColor("#4A4A4A"));
                            } else {
                                tvCourseScore1.setText(mCourse.get(position).getType_name());
                                // exam_mode "0" calls getExamStyle with plainColor false, giving a
                                // kaoshi_bg drawable and its paired colour. For example, line_num
                                // 10 and type_id 9 give _ks_10 and kaoshi_bg_10, because line_num
                                // is not 9.
                                if (model.getExam_mode().equals("0")) {
                                    tvCourseScore1.setBackgroundResource(getExamStyle(false, model.getLine_num(), mCourse.get(position).getType_id()).backgroundRes);
                                    tvCourseScore1.setTextColor(getResources().getColor(getExamStyle(false, model.getLine_num(), mCourse.get(position).getType_id()).textColorRes));
                                } else if (model.getExam_mode().equals("1") && (!mCourse.get(position).getCourse_id().equals("11") || !mCourse.get(position).getCourse_id().equals("12"))
                                    || model.getExam_mode().equals("2") && Integer.parseInt(mCourse.get(position).getCourse_id()) > 3 && Integer.parseInt(mCourse.get(position).getCourse_id()) < 20) {
                                    // The hollow badge from getExamBackgroundRes and
                                    // getExamTextColor is keyed by type_id. Under exam_mode "2",
                                    // only course ids parsed by Integer.parseInt as 4 to 19 reach
                                    // it. Cases that match no branch hide the label.
                                    tvCourseScore1.setBackgroundResource(getExamBackgroundRes(mCourse.get(position).getType_id()));
                                    tvCourseScore1.setTextColor(getExamTextColor(mCourse.get(position).getType_id()));
                                } else {
                                    tvCourseScore1.setVisibility(View.GONE);
                                }

                            }
                            tvCourseScore1.setTextSize(12);
                        }
                    }
                }
            }
        };

        // setAutoMeasureEnabled lets the nested grid size itself to its rows inside the outer list
        // item.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setAutoMeasureEnabled(true);
        gridView.setItemAnimator(new DefaultItemAnimator());
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only entries with function_id 11 or 30 react, and only when their url is
                // non-empty.
                if (function_id == 11 || function_id == 30) {
                    if (TextUtils.isEmpty(dataList.get(index).getUrl())) return;
                    Intent webIntent = new Intent(ParentJiaoXiaoListActivity.this, RefreshWebActivity.class);
                    webIntent.putExtra("url", ApiConfig.BASE_URL + dataList.get(index).getUrl());
                    ParentJiaoXiaoListActivity.this.launchActivity(webIntent);
                }

            }
        });
    }

    /**
     * Grade label for push_type 2 courses. It follows the same rules as the push_type 3 branch of
     * setupCourseGrid, except that an unmatched case shows '-' instead of hiding the label, and
     * under exam_mode "1" course ids "11" and "12" are excluded from the hollow style.
     */
    private void setCourseScoreStyle(TextView tvScoreStyle, ExamCenterModel.CourseBean courseBean, ExamCenterModel model) {
        if (TextUtils.isEmpty(courseBean.getType_name())) {
            tvScoreStyle.setText("-");
            tvScoreStyle.setBackgroundResource(0);
            tvScoreStyle.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            tvScoreStyle.setText(courseBean.getType_name());
            if (model.getExam_mode().equals("0")) {
                tvScoreStyle.setBackgroundResource(getExamStyle(false, model.getLine_num(), courseBean.getType_id()).backgroundRes);
                tvScoreStyle.setTextColor(getResources().getColor(getExamStyle(false, model.getLine_num(), courseBean.getType_id()).textColorRes));
            } else if (model.getExam_mode().equals("1") && (!courseBean.getCourse_id().equals("11") && !courseBean.getCourse_id().equals("12"))
                || model.getExam_mode().equals("2") && Integer.parseInt(courseBean.getCourse_id()) > 3 && Integer.parseInt(courseBean.getCourse_id()) < 20) {
                tvScoreStyle.setBackgroundResource(getExamBackgroundRes(courseBean.getType_id()));
                tvScoreStyle.setTextColor(getExamTextColor(courseBean.getType_id()));
            } else {
                tvScoreStyle.setText("-");
                tvScoreStyle.setBackgroundResource(0);
                tvScoreStyle.setTextColor(Color.parseColor("#4A4A4A"));
            }
        }
        tvScoreStyle.setTextSize(12);
    }

    /**
     * Plain numeric course score, or '-' when null or empty, with the background cleared.
     */
    private void setCourseScore(TextView tvScore, ExamCenterModel.CourseBean courseBean) {
        tvScore.setTextColor(Color.parseColor("#4A4A4A"));
        tvScore.setText(TextUtils.isEmpty(courseBean.getScore()) ? "-" : courseBean.getScore());
        tvScore.setTextSize(14);
        tvScore.setBackgroundResource(0);
    }


    /**
     * Maps line_id 1 to 4 onto hollow badge drawables a to d. Any other id, including 0 or
     * negative, gets the d drawable.
     */
    private int getExamBackgroundRes(int lineId) {
        int backgroundRes;
        switch (lineId) {
            case 1:
                backgroundRes = R.drawable.index_dynamic_exam_a_hollow;
                break;
            case 2:
                backgroundRes = R.drawable.index_dynamic_exam_b_hollow;
                break;
            case 3:
                backgroundRes = R.drawable.index_dynamic_exam_c_hollow;
                break;
            case 4:
                backgroundRes = R.drawable.index_dynamic_exam_d_hollow;
                break;
            default:
                backgroundRes = R.drawable.index_dynamic_exam_d_hollow;
                break;
        }
        return backgroundRes;
    }

    /**
     * Parses the hex string on every call. Ids outside 1 to 4 reuse the id 4 colour, so text
     * matches the frame chosen by getExamBackgroundRes.
     */
    private int getExamTextColor(int lineId) {
        int textColor;
        switch (lineId) {
            case 1:
                textColor = Color.parseColor("#7CD500");
                break;
            case 2:
                textColor = Color.parseColor("#7CB5EC");
                break;
            case 3:
                textColor = Color.parseColor("#F9A454");
                break;
            case 4:
                textColor = Color.parseColor("#F15C80");
                break;
            default:
                textColor = Color.parseColor("#F15C80");
                break;
        }
        return textColor;
    }

    /**
     * The pair of resource ids returned by getExamStyle. textColorRes is always a colour resource
     * that callers resolve with getColor. backgroundRes is a colour or a drawable resource,
     * depending on plainColor.
     */
    class ExamStyle {
        int textColorRes;
        int backgroundRes;
    }

    // plainColor: use the plain colour as background instead of the kaoshi_bg drawable
    private ExamStyle getExamStyle(boolean plainColor, int linenum, int lineid) {

        int textColorRes, backgroundRes;
        ExamStyle examStyle = new ExamStyle();
        // With at most four lines, ids 1 to 4 map to palette entries 01, 03, 05 and 07, and any
        // other id maps to 10. For example, linenum 3 and lineid 3 give _ks_05.
        if (linenum <= 4) {
            switch (lineid) {
                case 1:
                    textColorRes = R.color._ks_01;
                    backgroundRes = plainColor ? R.color._ks_01 : R.drawable.kaoshi_bg_01;
                    break;
                case 2:
                    textColorRes = R.color._ks_03;
                    backgroundRes = plainColor ? R.color._ks_03 : R.drawable.kaoshi_bg_03;
                    break;
                case 3:
                    textColorRes = R.color._ks_05;
                    backgroundRes = plainColor ? R.color._ks_05 : R.drawable.kaoshi_bg_05;
                    break;
                case 4:
                    textColorRes = R.color._ks_07;
                    backgroundRes = plainColor ? R.color._ks_07 : R.drawable.kaoshi_bg_07;
                    break;
                default:
                    textColorRes = R.color._ks_10;
                    backgroundRes = plainColor ? R.color._ks_10 : R.drawable.kaoshi_bg_10;
                    break;
            }
        } else {
            // With more than four lines, ids 1 to 8 each map to their own entry. Id 9 gets entry
            // 09 only when there are exactly nine lines and 10 otherwise, as does any id outside 1
            // to 9. For example, linenum 12 and lineid 9 give _ks_10.
            switch (lineid) {
                case 1:
                    textColorRes = R.color._ks_01;
                    backgroundRes = plainColor ? R.color._ks_01 : R.drawable.kaoshi_bg_01;
                    break;
                case 2:
                    textColorRes = R.color._ks_02;
                    backgroundRes = plainColor ? R.color._ks_02 : R.drawable.kaoshi_bg_02;
                    break;
                case 3:
                    textColorRes = R.color._ks_03;
                    backgroundRes = plainColor ? R.color._ks_03 : R.drawable.kaoshi_bg_03;
                    break;
                case 4:
                    textColorRes = R.color._ks_04;
                    backgroundRes = plainColor ? R.color._ks_04 : R.drawable.kaoshi_bg_04;
                    break;
                case 5:
                    textColorRes = R.color._ks_05;
                    backgroundRes = plainColor ? R.color._ks_05 : R.drawable.kaoshi_bg_05;
                    break;
                case 6:
                    textColorRes = R.color._ks_06;
                    backgroundRes = plainColor ? R.color._ks_06 : R.drawable.kaoshi_bg_06;
                    break;
                case 7:
                    textColorRes = R.color._ks_07;
                    backgroundRes = plainColor ? R.color._ks_07 : R.drawable.kaoshi_bg_07;
                    break;
                case 8:
                    textColorRes = R.color._ks_08;
                    backgroundRes = plainColor ? R.color._ks_08 : R.drawable.kaoshi_bg_08;
                    break;
                case 9:
                    if (linenum == 9) {
                        textColorRes = R.color._ks_09;
                        backgroundRes = plainColor ? R.color._ks_09 : R.drawable.kaoshi_bg_09;
                    } else {
                        textColorRes = R.color._ks_10;
                        backgroundRes = plainColor ? R.color._ks_10 : R.drawable.kaoshi_bg_10;
                    }
                    break;
                default:
                    textColorRes = R.color._ks_10;
                    backgroundRes = plainColor ? R.color._ks_10 : R.drawable.kaoshi_bg_10;
                    break;
            }
        }
        examStyle.backgroundRes = backgroundRes;
        examStyle.textColorRes = textColorRes;
        return examStyle;
    }

    /**
     * Opens the screen for the tapped row, chosen by function_id. The entry's parameter is a JSON
     * object string whose keys noticep, activity and exercise carry the ids passed on.
     */
    private void openItemDetail(int position) {
        try {
            // An empty parameter is replaced by "{}" on the entry itself, so parsing succeeds and
            // optInt returns 0 for every key.
            if (TextUtils.isEmpty(dataList.get(position).getParameter())) {
                dataList.get(position).setParameter("{}");
            }
            JSONObject jsonObject = new JSONObject(dataList.get(position).getParameter());
            switch (dataList.get(position).getFunction_id()) {
                case 1:// 家校公告
                    // The row is marked read in memory and redrawn before the detail opens, and
                    // the questionnaire times travel with the intent.
                    dataList.get(position).getJiaXIaoModel().setIs_read(1);
                    adapter.notifyItemChanged(position);
                    Intent jiaxiaoIntent = new Intent(ParentJiaoXiaoListActivity.this, AnnouncementDetailActivity.class);
                    jiaxiaoIntent.putExtra("noticep_id", jsonObject.optInt("noticep"));
                    jiaxiaoIntent.putExtra("function_id", dataList.get(position).getFunction_id());
                    jiaxiaoIntent.putExtra("startTime", dataList.get(position).getJiaXIaoModel().getQuestionnaire_start_time());
                    jiaxiaoIntent.putExtra("endTime", dataList.get(position).getJiaXIaoModel().getQuestionnaire_end_time());
                    launchActivity(jiaxiaoIntent);
                    break;
                case 19:// 请假
                    // Rows with student_leave_id 0 open nothing, matching the binder that hides
                    // their leave block.
                    if (dataList.get(position).getmQingjiaModel().getStudent_leave_id() == 0) {
                        return;
                    }
                    openActivity(QingjiaIndexActivity.class);
                    break;
                case 13: // 导学
                    // These shared fields must be set before requestCurriculaStatus runs, since it
                    // and its callback read curriculaId, isToa and courseTitle from them.
                    courseTitle = dataList.get(position).getmDaoxueModel().getCourse_name() + " " + dataList.get(position).getmDaoxueModel().getSpecial_name();
                    courseId = String.valueOf(dataList.get(position).getmDaoxueModel().getCourse_id());
                    courseName = dataList.get(position).getmDaoxueModel().getCourse_name();
                    specialId = String.valueOf(dataList.get(position).getmDaoxueModel().getSpecial_id());
                    specialName = dataList.get(position).getmDaoxueModel().getSpecial_name();
                    isToa = String.valueOf(dataList.get(position).getmDaoxueModel().getIs_toa());
                    curriculaId = String.valueOf(dataList.get(position).getmDaoxueModel().getCurricula_id());
                    // guiding_type 1 opens the list screen directly. Any other type fetches the
                    // lesson status first and opens from that callback.
                    if (dataList.get(position).getmDaoxueModel().getGuiding_type() == 1) {
                        Intent daoxueIntent = new Intent(ParentJiaoXiaoListActivity.this, DaoXueListActivity.class);
                        daoxueIntent.putExtra("course_id", courseId);
                        daoxueIntent.putExtra("special_id", specialId);
                        daoxueIntent.putExtra("course_name", courseName);
                        daoxueIntent.putExtra("name", specialName);
                        daoxueIntent.putExtra("is_toa", isToa);
                        launchActivity(daoxueIntent);
                    } else {
                        requestCurriculaStatus(String.valueOf(dataList.get(position).getmDaoxueModel().getClass_id()));
                    }
                    break;
                case 6: // 德育
                case 7:
                    dataList.get(position).getMoralActiveModel().setIs_read(1);
                    adapter.notifyItemChanged(position);
                    Intent activeIntent = createIntent(ActiveMainActivity.class);
                    activeIntent.putExtra("activity_id", jsonObject.optInt("activity"));
                    activeIntent.putExtra("class_id", dataList.get(position).getMoralActiveModel().getClass_id());
                    activeIntent.putExtra("type_name", dataList.get(position).getMoralActiveModel().getType_name());
                    activeIntent.putExtra("comment_index_id", dataList.get(position).getMoralActiveModel().getComment_index_id());
                    activeIntent.putExtra("url", dataList.get(position).getUrl());
                    launchActivity(activeIntent);
                    break;
                case 10: // 练习
                    // A function 10 row without a parsed LianXiModel shows a dialog instead of
                    // opening.
                    if (dataList.get(position).getLianXiModel() == null) {
                        MessageDialog.create(this)
                                .setMessage("该练习被取消")
                                .setPositiveButton("确定")
                                .build()
                                .show();
                        return;
                    }

                    Intent lianxiIntent = new Intent(ParentJiaoXiaoListActivity.this, LianxiNewDetailActivity.class);
                    lianxiIntent.putExtra("exercise_id", String.valueOf(jsonObject.optInt("exercise")));
                    lianxiIntent.putExtra("from_type", 1);
                    // Started for a result with request code 666.
                    launchActivityForResult(lianxiIntent, 666);
                    break;
                case 24: // 课堂
                    Intent intent = new Intent(ParentJiaoXiaoListActivity.this, KeTangDetailActivity.class);
                    intent.putExtra("title", dataList.get(position).getmKetangModel().getCourse_name());
                    intent.putExtra("lesson_id", dataList.get(position).getmKetangModel().getLession_id());
                    launchActivity(intent);
                    break;
                case 11:  // 考试
                case 30: // 测验
                    if (TextUtils.isEmpty(dataList.get(position).getUrl())) return;
                    // Function 30 entries open only in mode 0, while function 11 entries open
                    // whenever their url is non-empty.
                    if (dataList.get(position).getFunction_id() == 30 && dataList.get(position).getmCeYanCenterModel().getMode() != 0)
                        return;
                    Intent webIntent = new Intent(ParentJiaoXiaoListActivity.this, RefreshWebActivity.class);
                    // The entry's url is relative and is appended to ApiConfig.BASE_URL.
                    webIntent.putExtra("url", ApiConfig.BASE_URL + dataList.get(position).getUrl());
                    launchActivity(webIntent);
                    break;

            }
        } catch (JSONException e) {
            // A malformed parameter is only logged, and the tapped row opens nothing.
            e.printStackTrace();
        }
    }


    /**
     * Fetches the state of one lesson using curriculaId, isToa and the row's class id, then opens
     * the lesson screen with a type code derived from the reply. On failure only a toast is shown
     * and nothing opens.
     */
    private void requestCurriculaStatus(final String classId) {
        HttpUtils2.request(this, "guiding_new/student/curricula_status")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", curriculaId)
                .addParams("is_toa", isToa)
                .addParams("class_id", classId)
                .with(this)
                .build()
                .execute(new ResponseCallback<BaseModel<DaoxueStatusModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueStatusModel> o) {
                        handleStatus(o);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(refreshLayout, ret.getMsg());
                    }

                    public void handleStatus(BaseModel<DaoxueStatusModel> statusModel) {
                        String exist_subject = String.valueOf(statusModel.getData().getExist_subject());
                        int type;
                        int status = statusModel.getData().getStatus();
                        int finish = statusModel.getData().getFinish();
                        int correct = statusModel.getData().getCorrect();
                        // Maps the reply onto a type code. status 0 gives 0, and status 2 gives 5.
                        // status 1 gives 2 when finish is 0; when finish is 1 it gives 1 for
                        // correct 0 and 3 for correct 1. Every other combination gives -1. For
                        // example, status 1, finish 1 and correct 1 give type 3.
                        if (status == 0) {
                            type = 0;
                        } else if (status == 1) {
                            if (finish == 0) {
                                type = 2;
                            } else if (finish == 1) {
                                if (correct == 0) {
                                    type = 1;
                                } else if (correct == 1) {
                                    type = 3;
                                } else {
                                    type = -1;
                                }
                            } else {
                                type = -1;
                            }
                        } else if (status == 2) {
                            type = 5;
                        } else {
                            type = -1;
                        }
                        Intent intent = new Intent(ParentJiaoXiaoListActivity.this, DaoXueClassActivity.class);
                        // courseTitle and isToa come from the fields set in openItemDetail, and
                        // curriculaId is sent under the course_id key.
                        intent.putExtra("toolbar_title", courseTitle);
                        intent.putExtra("course_id", curriculaId);
                        intent.putExtra("exist_subject", exist_subject);
                        intent.putExtra("type", type);
                        intent.putExtra("is_toa", isToa);
                        intent.putExtra("class_id", classId);
                        ParentJiaoXiaoListActivity.this.launchActivity(intent);
                    }
                });
    }

    /**
     * Delivered on the main thread. Both handled events change the JiaXIaoModel of the row at
     * clickedPosition, so they expect that row to be a function 1 entry with a parsed model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(BusEvent event) {
        switch (event.getType()) {
            case 100004:  // 家校点赞
                // zan_value 0 counts as an unlike and anything else as a like. For example,
                // zan_num 5 becomes 4 for zan_value 0 and 6 otherwise.
                int num = event.getBundle().getInt("zan_value");
                dataList.get(clickedPosition).getJiaXIaoModel().setZan_num(num == 0 ? dataList.get(clickedPosition).getJiaXIaoModel().getZan_num() - 1
                        : dataList.get(clickedPosition).getJiaXIaoModel().getZan_num() + 1);
                setupAdapter();
                break;
            case 100005:  // 家校评论
                // Each comment event adds exactly one to the stored count, and setupAdapter then
                // redraws the list.
                dataList.get(clickedPosition).getJiaXIaoModel().setComment_num(dataList.get(clickedPosition).getJiaXIaoModel().getComment_num() + 1);
                setupAdapter();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registration made in initData, so no BusEvent reaches this instance after it is
        // destroyed.
        EventBus.getDefault().unregister(this);

    }
}
