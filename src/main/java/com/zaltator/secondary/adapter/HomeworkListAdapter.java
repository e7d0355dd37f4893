/*
 * Fills a ListView with homework cards built from a list of HomeworkListItemRes, plus an optional
 * footer row at the end for loading more. getView inflates or reuses item_task_work, and bindView
 * either shows the footer or calls bindContent for the title, type badge, resubmit banners and top
 * margin. bindView then picks bindProgress, bindScore or bindUnfinished from the item's list
 * state, sets one status tip and attaches the click handlers. The pager that owns this adapter
 * sets reSubmitCount and pendingCount before attaching it, and bindContent reads both to place
 * banners and the class header. Card clicks pass a course-type gate before reaching openWork,
 * sometimes through a download dialog shown off Wi-Fi.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.ViewListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.ui.learn.work.WorkDetailAct;
import com.zaltator.secondary.ui.learn.work.WorkReSubmitListAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.TimeUtils;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.helper.PointHelper;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.List;

public class HomeworkListAdapter extends BaseAdapter {
    // 外界传入的数据
    private List<HomeworkListItemRes> items;
    private Context context;
    private ViewListener listener;
    /**
     * Read only by bindContent: a positive value lets a resubmit banner show and fills its count
     * text; it stays 0 (no banner) unless setReSubmitCount is called.
     */
    private int reSubmitCount = 0;
    /**
     * Number of leading rows that form the unfinished group in bindContent: a positive value puts
     * the class header on row 0 and the bottom resubmit banner on row pendingCount - 1.
     */
    private int pendingCount = 0;
    /**
     * Set by setLoadingMore; it only chooses the footer's text and whether its icon is visible,
     * never whether the footer exists.
     */
    private boolean loadMoreEnabled;
    /**
     * Set by setLoadMoreEnabled; when true getCount reports one extra row, which bindView renders
     * as the footer.
     */
    private boolean loadingMore;

    public HomeworkListAdapter(Context context, List<HomeworkListItemRes> items, ViewListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        //加载更多会多出一项“加载更多”的数据
        return countItems(loadingMore);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkViewHolder holder;
        if (convertView == null) {
            //convertView为null的时候初始化布局
            convertView = ToastUtils2.inflateStandalone(R.layout.item_task_work);
            holder = new WorkViewHolder(convertView);
        } else {
            holder = (WorkViewHolder) convertView.getTag();
        }
        bindView(convertView, position, holder);
        return convertView;
    }

    /**
     * Sets loadMoreEnabled, which switches the footer between its loading text with a visible icon
     * and its pull-up text with the icon hidden; the footer row itself appears only through
     * setLoadMoreEnabled.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadMoreEnabled = loadingMore;
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here, so the count should be set before the adapter is attached, or
     * the list refreshed afterwards, for the banners to change.
     */
    public void setReSubmitCount(int count) {
        this.reSubmitCount = count;
    }

    public void setPendingCount(int count) {
        this.pendingCount = count;
    }

    /**
     * The footer row is added only when items is non-null; a null list counts as 0 either way.
     */
    private int countItems(boolean withLoadMore) {
        if(withLoadMore)
            return items!=null?(items.size() + 1):0;
        else
            return items!=null?items.size():0;
    }

    /**
     * Sets loadingMore, which adds or removes the footer row counted by getCount, then redraws the
     * list.
     */
    public void setLoadMoreEnabled(boolean isEnabled) {
        this.loadingMore = isEnabled;
        notifyDataSetChanged();
    }

    /**
     * The work id is registered with PointHelper before the type check; WorkDetailAct is started
     * with the whole item under "k_homework_bean" only for types StorageHelper.isTypeInEitherGroup
     * accepts, and other types get the unsupported-type toast.
     */
    private void openWork(HomeworkListItemRes item) {
        PointHelper.getInstance().initByWorkId(item.getId());
        if (StorageHelper.isTypeInEitherGroup(item.getmCourseType())) {
            Intent intent = new Intent(context, WorkDetailAct.class);
            intent.putExtra("k_homework_bean", item);
            context.startActivity(intent);
        } else {
            ToastUtils2.showShortResToast(R.string.str_work_support_type_tip);
        }

    }

    /**
     * Positions at or past getCount() are ignored. Click listeners are set again on every call,
     * footer rows included, so each listener captures the row's current position.
     */
    public void bindView(View view, int position, final WorkViewHolder holder) {
        // 边界情况不进行处理
        if (position >= getCount()) {
            return;
        }
        // The footer exists only while loadingMore is true, so this last position equals
        // items.size().
        if (loadingMore && position == getCount() - 1) {
            //显示加载更多
            holder.contentLayout.setVisibility(View.GONE);
            holder.loadLayout.setVisibility(View.VISIBLE);
            if (loadMoreEnabled) {
                holder.loadText.setText("加载中");
                holder.loadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.loadText.setText("上拉加载");
                holder.loadIcon.setVisibility(View.INVISIBLE);
            }

        } else {
            //显示作业列表项
            final HomeworkListItemRes item = this.items.get(position);
            // 设置所需数据
            holder.itemView.setTag(R.layout.item_task_work, item.getId());

            bindContent(view, position, item, holder);

            // 标题布局控制

            String lastRemainStr = "";
            // When the item asks for remaining time, the text is the duration from now, in
            // seconds, to getEnd() plus a deadline suffix; the fallback below multiplies getEnd()
            // by 1000, which shows it is kept in seconds.
            if(item.isDealEndTime()){
                String tmpTimeStr = TimeUtils.formatDurationBetween(item.getEnd(), System.currentTimeMillis()/1000);
                if(!StorageHelper.isEmpty(tmpTimeStr)) {
                    lastRemainStr = tmpTimeStr +"后截止";
                }
            }

            // Used when isDealEndTime is false or the duration came back empty: getEnd() is scaled
            // by 1000 to milliseconds and formatted as a deadline.
            if(StorageHelper.isEmpty(lastRemainStr)) {
                lastRemainStr = StorageHelper.formatDeadline(item.getEnd() * 1000L);
            }
            holder.lastTimeText.setText(lastRemainStr);

            // The title counts as single-line when its measured width is below the screen width
            // minus 117dp; for example, if dpToPx(117) gives 351px on a 1080px screen, titles
            // narrower than 729px get the shorter card.
            float nameWidth = holder.titleText.getPaint().measureText(item.getName());
            boolean isSingleLine = false;
            int rightWidth = ScreenUtils2.dpToPx(117);
            if (ScreenUtils2.getScreenWidth() - rightWidth > nameWidth) {
                isSingleLine = true;
            }

            // Unfinished and expired items get the progress layout, and finished items get the
            // score layout unless they failed the standard, which gets the bare layout. An item in
            // none of these lists leaves the card's height and background as they were.
            if (item.isUnFinishedList() || item.isExpireList()) {
                bindProgress(item, isSingleLine, holder);
            } else if (item.isFinishedList()) {
                if (item.isUnPassWork()) { //不达标作业不展示分数
                    bindUnfinished(isSingleLine, holder);
                } else {
                    bindScore(item, isSingleLine, holder);
                }

            }

            // All five tips are hidden first so a reused view shows at most one, picked in this
            // order: rejected, not passed, finished overtime, then expired with or without
            // overtime resubmission.
            holder.noPassText.setVisibility(View.GONE);
            holder.reSubmitTipText.setVisibility(View.GONE);
            holder.reExamTipText.setVisibility(View.GONE);
            holder.expiredTipText.setVisibility(View.GONE);
            holder.hasSubmitTipText.setVisibility(View.GONE);

            if (item.isRejectScoreWork()) { //驳回作业展示可重做图标。
                holder.reExamTipText.setVisibility(View.VISIBLE);
            } else if (item.isUnPassWork()) {
                holder.noPassText.setVisibility(View.VISIBLE);
            } else if (item.isFinishedList() && item.isOverTimeScore()) {
                holder.hasSubmitTipText.setVisibility(View.VISIBLE);
            } else if (item.isExpireList()) {
                if (item.isAllowOverTimeWork()) {
                    holder.reSubmitTipText.setVisibility(View.VISIBLE);
                } else {
                    holder.expiredTipText.setVisibility(View.VISIBLE);
                }
            }
        }

        //点击事件
        // 作业列表点击监听
        holder.workLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                // A footer row's position equals items.size(), so clicking it does nothing; the
                // same check covers a null list.
                if (items == null || position >= items.size()) {
                    return;
                }
                HomeworkListItemRes item = items.get(position);
                item.clickLog();
                String courseType = item.getmCourseType();
                boolean supportSubmitWork = StorageHelper.isAnyOfListedTypes(courseType);
                // A listed type stays openable only if the work has no time limit (limit_time <=
                // 0) or StorageHelper.isGroupAOnly accepts the type, and if
                // isShowAnswerAfterExpireDate is false or StorageHelper.isGroupAOrType1Or88Or3Or89
                // accepts it. For example, limit_time 30 with a type isGroupAOnly rejects is
                // refused.
                if(supportSubmitWork ){//仅H组作业支持打开
                    supportSubmitWork =
                            (item.getLimit_time() <= 0 || StorageHelper.isGroupAOnly(courseType))
                            && (!item.isShowAnswerAfterExpireDate() || StorageHelper.isGroupAOrType1Or88Or3Or89(courseType));
                }
                if (supportSubmitWork) {
                    // These types, and any item whose files already exist, open directly; the rest
                    // go through openWorkChecked, which may ask first when not on Wi-Fi.
                    if (StorageHelper.isType8(courseType) || StorageHelper.isType10(courseType)
                            || StorageHelper.isType12(courseType) || StorageHelper.isType109Or110(courseType)
                            || StorageHelper.isType112(courseType) || StorageHelper.isType119(courseType)
                            ||StorageHelper.isType127(courseType)
                            || item.isFileExists()) {
                        openWork(item);
                    } else {
                        openWorkChecked(item);
                    }
                } else {
                    // The rejected course type, time limit and answer time are logged before the
                    // same unsupported-type toast that openWork uses.
                    FileLogUtils.debug("TabTaskAdapter", "work is is not support courseType = " + courseType
                            + " limitTime = " + item.getLimit_time() + " showAnswerTime = " + item.getShowAnswerTime());
                    ToastUtils2.showShortResToast(R.string.str_work_support_type_tip);
                }
            }
        });

        holder.reSubmitTopLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                // context is cast to BaseActivity, so the adapter must be built with such an
                // activity for banner clicks to work; the result comes back under request code 0.
                Intent intent = new Intent(context, WorkReSubmitListAct.class);
                ((BaseActivity) context).startActivityForResult(intent, 0);
            }
        });

        holder.reSubmitBottomLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                Intent intent = new Intent(context, WorkReSubmitListAct.class);
                ((BaseActivity) context).startActivityForResult(intent, 0);
            }
        });

        holder.historyText.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                // History clicks go to the listener's onAttach and do nothing when the listener is
                // null.
                if (listener != null) {
                    listener.onAttach();
                }
            }
        });
    }

    /*截止 - 显示进度条 - 分数*/
    private void bindScore(HomeworkListItemRes item, boolean isSingleLine, WorkViewHolder holder) {
        // Finished card: the tall height (134dp, or 158dp for a two-line title) with the bottom
        // score area shown and the completion text hidden.
        LinearLayout.LayoutParams workLp = (LinearLayout.LayoutParams) holder.workLayout.getLayoutParams();
        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) holder.titleTopLayout.getLayoutParams();
        workLp.height = ScreenUtils2.dpToPx(isSingleLine ? 134 : 158);
        topLp.height = ScreenUtils2.dpToPx(isSingleLine ? 56 : 80);
        holder.titleText.setMaxLines(isSingleLine ? 1 : 2);
        //设置高度和背景
        holder.workLayout.setBackgroundResource(R.mipmap.homework_list_bg);

        //准备信息
        String courseType = item.getmCourseType();
        holder.gapLine.setVisibility(View.VISIBLE);
        holder.bottomContentLayout.setVisibility(View.VISIBLE);
        holder.completeText.setVisibility(View.GONE);
        holder.hasScoreLayout.setVisibility(View.GONE);
        // Star style follows the course type: isType6 types get no half stars, isType109Or110
        // types the dub style, and all others half stars. The bar always gets avg_point out of
        // 100, and the colour gets avg_point / 100, so 85 becomes 0.85.
        if(StorageHelper.isType6(courseType)){
            holder.progressBar.setmHalfType(RatingbarView.halfTypeNoHalf);
        }else if(StorageHelper.isType109Or110(courseType)){
            holder.progressBar.setmHalfType(RatingbarView.halfTypeDub);
        }else{
            holder.progressBar.setmHalfType(RatingbarView.halfTypeWithHalf);
        }

        holder.progressBar.setScore(100, item.getAvg_point());
        holder.scoreText.setTextColor(StorageHelper.scoreColor(item.getAvg_point() / 100F));

        //设置显示分数
        String scoreShow;
        // The shown score defaults to avg_point out of 100; the type checks below swap in the
        // item's point out of total_point, with the point rounded to an integer for isType8 types.
        float maxShowScore = 100;
        float curShowScore = item.getAvg_point();

        if(StorageHelper.isTypeInEitherGroup(courseType)){
            curShowScore = item.getPoint();
            maxShowScore = item.getTotal_point();
        }else if(StorageHelper.isType8(courseType)){
            curShowScore = StorageHelper.roundToInt(item.getPoint());
            maxShowScore = item.getTotal_point();

        }else if(StorageHelper.isType10(courseType)||StorageHelper.isType12(courseType)){
            curShowScore = item.getPoint();
            maxShowScore = item.getTotal_point();
        }
        // isType103 and isType112 types show a single integer rate through str_score_rate_2;
        // others pass both values through formatScore into str_score_6, for example 87.5 and 100.
        if(StorageHelper.isType103(courseType)||StorageHelper.isType112(courseType)){
            int roundScore = StorageHelper.toIntSafe(curShowScore);
            scoreShow = context.getString(R.string.str_score_rate_2, roundScore);
        }else {
            scoreShow = context.getString(R.string.str_score_6, StorageHelper.formatScore(curShowScore), StorageHelper.formatScore(maxShowScore));
        }

        // The score area is shown again after being hidden above, so every path through here ends
        // with it visible and the dub-video tip hidden.
        holder.hasScoreLayout.setVisibility(View.VISIBLE);
        holder.scoreText.setText(scoreShow);

        holder.dubVideoTip.setVisibility(View.GONE);
    }

    /**
     * Off Wi-Fi, a dialog shows the item's download size and openWork runs only from its callback;
     * on Wi-Fi the work opens at once.
     */
    private void openWorkChecked(final HomeworkListItemRes item) {
        if (!NetworkUtils.isWifiConnected()) {
            DialogUtils.showDownloadDialog(context, item.getDownloadTotalSize(), v -> openWork(item));
        } else {
            openWork(item);
        }
    }

    /*待完成加载 - 显示进度条 - 百分比*/
    private void bindProgress(HomeworkListItemRes item, boolean isSingleLine, WorkViewHolder holder) {
        // Unfinished or expired card: the title height and line count follow isSingleLine as in
        // bindScore, but the card height and background depend on whether any progress exists.
        LinearLayout.LayoutParams workLp = (LinearLayout.LayoutParams) holder.workLayout.getLayoutParams();
        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) holder.titleTopLayout.getLayoutParams();
        topLp.height = ScreenUtils2.dpToPx(isSingleLine ? 56 : 80);
        holder.titleText.setMaxLines(isSingleLine ? 1 : 2);

        // Started work shows its completion, for example 40 as a 40% label, and at 100 or more a
        // not-submitted note is added. Zero or less collapses the card to the short single
        // background with the bottom area hidden.
        if (item.getComplete() > 0) {
            //设置高度和背景
            workLp.height = ScreenUtils2.dpToPx(isSingleLine ? 134 : 158);
            holder.workLayout.setBackgroundResource(R.mipmap.homework_list_bg);
            // 进度 - 完成度
            holder.gapLine.setVisibility(View.VISIBLE);
            holder.bottomContentLayout.setVisibility(View.VISIBLE);
            holder.completeText.setVisibility(View.VISIBLE);
            holder.hasScoreLayout.setVisibility(View.GONE);

            String completeStr = "完成度 : " + item.getComplete() + "%";
            if (item.getComplete() >= 100) {
                completeStr += "，未交卷";
            }
            holder.completeText.setText(completeStr);
        } else {
            //设置高度和背景
            workLp.height = ScreenUtils2.dpToPx(isSingleLine ? 92 : 116);
            holder.workLayout.setBackgroundResource(R.mipmap.homework_list_single_bg);
            // 隐藏进度
            holder.gapLine.setVisibility(View.GONE);
            holder.bottomContentLayout.setVisibility(View.GONE);
        }
    }

    /*未完成 - 不显示内容*/
    private void bindUnfinished(boolean isSingleLine, WorkViewHolder holder) {
        //设置高度和背景
        LinearLayout.LayoutParams workLp = (LinearLayout.LayoutParams) holder.workLayout.getLayoutParams();
        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) holder.titleTopLayout.getLayoutParams();
        // The short 92dp or 116dp height and single background match the unstarted case in
        // bindProgress, so a failed work shows no score area at all.
        workLp.height = ScreenUtils2.dpToPx(isSingleLine ? 92 : 116);
        topLp.height = ScreenUtils2.dpToPx(isSingleLine ? 56 : 80);
        holder.titleText.setMaxLines(isSingleLine ? 1 : 2);
        holder.workLayout.setBackgroundResource(R.mipmap.homework_list_single_bg);
        // 隐藏进度
        holder.gapLine.setVisibility(View.GONE);
        holder.bottomContentLayout.setVisibility(View.GONE);
    }

    /**
     * Switches the row from footer mode to content mode before filling it, since a reused view may
     * last have been the footer.
     */
    private void bindContent(View view, int position, HomeworkListItemRes item, final WorkViewHolder holder) {
        holder.loadLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);

        // 标题
        holder.titleText.setText(item.getName());

        // With no pending rows, row 0 carries the top resubmit banner; otherwise the last pending
        // row carries the bottom one. For example, pendingCount 3 and reSubmitCount 2 put the
        // banner on row 2 and the class header on row 0.
        boolean showReSubmitTop = position <= 0 && pendingCount == 0 && reSubmitCount > 0;
        boolean showReSubmitBottom = position == (pendingCount - 1) && pendingCount > 0 && reSubmitCount > 0;

        boolean itemUnFinish = position <= 0 && pendingCount > 0; //是否需要显示未完成作业
        holder.reSubmitTopLayout.setVisibility(showReSubmitTop ? View.VISIBLE : View.GONE);
        holder.reSubmitCountText.setText(context.getString(R.string.str_work_re_submit_count, reSubmitCount));
        holder.reSubmitBottomLayout.setVisibility(showReSubmitBottom ? View.VISIBLE : View.GONE);
        // Rows get a 16dp top margin by default; row 0 gets 22dp only when neither the top banner
        // nor the class header sits above it.
        int topMargin = ScreenUtils2.dpToPx(16);
        if (position <= 0) {
            if (showReSubmitTop || itemUnFinish) {//有驳回作业或者未完成作业时，一样的topMargin
                topMargin = ScreenUtils2.dpToPx(16);
            } else {
                topMargin = ScreenUtils2.dpToPx(22);
            }
        }

        /** 未完成作业 */
        holder.classInfoLayout.setVisibility(itemUnFinish ? View.VISIBLE : View.GONE);
        holder.unfinishLayout.setVisibility(itemUnFinish ? View.VISIBLE : View.GONE);
        holder.cardStatusLayout.setVisibility(View.GONE);
        // On row 0 of a list with pending work, the current class and work title come from
        // AppPrefsUtils, and the listener's onViewClick receives the row view on every bind.
        if (itemUnFinish) {
            holder.classNameText.setText(AppPrefsUtils.getCurrentGradeClassName());
            holder.schoolNameText.setText(AppPrefsUtils.getCurrentWorkTitle());

            if (listener != null) {
                listener.onViewClick(view);
            }
        }

        // This is the same LayoutParams object whose height bindProgress, bindScore or
        // bindUnfinished sets later, so margin and height apply together at the next layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.workLayout.getLayoutParams();
        params.setMargins(ScreenUtils2.dpToPx(16), topMargin, ScreenUtils2.dpToPx(16), 0);


        // 类型设置
        if(item.isCompetition()){
            holder.typeText.setBackgroundResource(R.mipmap.homework_list_compete_bg);
            holder.typeText.setText("比赛");
            holder.typeText.setTextColor(Color.WHITE);
            holder.typeText.setTextSize(12);
            holder.typeText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.typeText.setPadding(ScreenUtils2.dpToPx(6), 0, ScreenUtils2.dpToPx(10), 0);
        }else if(item.isRegionCompetition()){
            holder.typeText.setBackgroundResource(R.mipmap.homework_list_region_bg);
            holder.typeText.setText(item.getRegionName());
            holder.typeText.setTextColor(Color.WHITE);
            holder.typeText.setTextSize(12);
            holder.typeText.getLayoutParams().width = ScreenUtils2.dpToPx(70);
            holder.typeText.setPadding(ScreenUtils2.dpToPx(6), 0, ScreenUtils2.dpToPx(10), 0);
        }else{
            holder.typeText.setBackgroundResource(R.drawable.shape_type);
            holder.typeText.setText(item.getmCourseName());
            holder.typeText.setTextColor(0xFF979797);
            holder.typeText.setTextSize(14);
            holder.typeText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.typeText.setPadding(ScreenUtils2.dpToPx(6), 0, ScreenUtils2.dpToPx(6), 0);
        }

    }

    /**
     * Finds each subview of item_task_work once, so binding a reused row needs no further lookups.
     */
    public class WorkViewHolder {
        View itemView;
        LinearLayout contentLayout;
        RelativeLayout loadLayout;

        TextView lastTimeText;
        TextView titleText;
        TextView typeText;

        FrameLayout titleTopLayout;
        FrameLayout bottomContentLayout;
        TextView completeText;
        TextView gapLine;
        LinearLayout hasScoreLayout;
        TextView scoreText;
        RatingbarView progressBar;
        LinearLayout reSubmitBottomLayout;
        FrameLayout reSubmitTopLayout;
        LinearLayout workLayout;
        ImageView dubVideoTip;

        TextView reSubmitCountText;
        TextView lookReSubmitText;

        TextView reSubmitTipText;
        TextView reExamTipText;
        TextView expiredTipText;
        TextView hasSubmitTipText;

        FrameLayout classInfoLayout;
        RelativeLayout unfinishLayout;
        TextView classNameText;
        TextView schoolNameText;
        TextView noPassText;

        TextView loadText;
        ImageView loadIcon;
        TextView historyText;

        FrameLayout cardStatusLayout;

        /**
         * Each found view is cast to a fixed type, so changing a view's type in item_task_work
         * needs the matching change here; loadText and loadIcon are searched only inside
         * loadLayout.
         */
        WorkViewHolder(View view) {
            itemView = view;
            lastTimeText = (TextView) view.findViewById(R.id.tv_tab_task_last_time);
            titleText = (TextView) view.findViewById(R.id.tv_tab_task_title);
            typeText = (TextView) view.findViewById(R.id.tv_tab_task_type);

            titleTopLayout = (FrameLayout) view.findViewById(R.id.layout_title_top);
            bottomContentLayout = (FrameLayout) view.findViewById(R.id.layout_tab_task_bottom_content);
            completeText = (TextView) view.findViewById(R.id.tv_tab_task_complete);
            gapLine = (TextView) view.findViewById(R.id.tv_gap_line);
            hasScoreLayout = (LinearLayout) view.findViewById(R.id.layout_tab_task_has_score);
            scoreText = (TextView) view.findViewById(R.id.tv_tab_task_score);
            progressBar = (RatingbarView) view.findViewById(R.id.rbv_tab_task_prog);
            contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
            reSubmitTopLayout = (FrameLayout) view.findViewById(R.id.layout_re_submit_top);
            reSubmitBottomLayout = (LinearLayout) view.findViewById(R.id.layout_re_submit_bottom);
            workLayout = (LinearLayout) view.findViewById(R.id.layout_work);
            loadLayout = (RelativeLayout) view.findViewById(R.id.layout_load);
            dubVideoTip = (ImageView) view.findViewById(R.id.iv_dub_video_tip);

            reSubmitCountText = (TextView) view.findViewById(R.id.tv_re_submit_count);
            lookReSubmitText = (TextView) view.findViewById(R.id.tv_look_re_submit);

            reSubmitTipText = (TextView) view.findViewById(R.id.tv_work_re_submit_tip);
            reExamTipText = (TextView) view.findViewById(R.id.tv_work_re_exam_tip);
            expiredTipText = (TextView) view.findViewById(R.id.tv_work_expired_tip);
            hasSubmitTipText = (TextView) view.findViewById(R.id.tv_work_has_submit_tip);

            classInfoLayout = (FrameLayout) view.findViewById(R.id.layout_class_info);
            unfinishLayout = (RelativeLayout) view.findViewById(R.id.layout_unfinish_info);
            classNameText = (TextView) view.findViewById(R.id.tv_class_name);
            schoolNameText = (TextView) view.findViewById(R.id.tv_school_name);
            noPassText = (TextView) view.findViewById(R.id.tv_no_pass);

            historyText = (TextView) view.findViewById(R.id.tv_tab_task_history);

            cardStatusLayout = (FrameLayout) itemView.findViewById(R.id.layout_card_status);
            loadText = (TextView) loadLayout.findViewById(R.id.tv_load);
            loadIcon = (ImageView) loadLayout.findViewById(R.id.iv_load);

            // getView reads this tag back to reuse the holder for a recycled row.
            view.setTag(this);
        }
    }
}
