/*
 * Shows mock exam courses as grid cards, opens a course whose files are present, and otherwise
 * downloads them and reflects progress on the card. A click goes through onItemClick, which either
 * loads the paper and starts a practice screen or, after network and Wi-Fi checks, calls
 * startDownload and downloadCourse, which hand each missing file to DownloadManager through
 * enqueueDownload. Per-file CourseDownloadListener objects live in a static map keyed by course id
 * and file name, and bindView and enqueueDownload attach a fresh DownloadCallback to them. That
 * callback posts card updates to the main thread and finds the card through
 * CourseGridCallback.findHolder.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.download.Logger;
import com.zaltator.secondary.listener.CourseDownloadListener;
import com.zaltator.secondary.listener.CourseGridCallback;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.PaperListener;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.bean.SetMockStructItemBean;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.ExamFileUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.PaperInfoUtils;
import com.zaltator.secondary.utils.PracticeIntents;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.helper.PointHelper;
import com.zaltator.secondary.widget.CircleProgressView;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDownloadAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * Host hooks for the loading indicator, list refresh and finding the holder shown for a course
     * id; every use checks it for null.
     */
    private final CourseGridCallback callback;
    private final List<SetMockBean> beans;
    /**
     * Read once at construction and applied to every card in bindView.
     */
    private final int itemHeight;

    public CourseDownloadAdapter(Context context, CourseGridCallback callback, List<SetMockBean> sources) {
        mContext = context;
        this.callback = callback;
        beans = sources;
        itemHeight = AppPrefsUtils.getCardHeight();
    }

    /**
     * Caches a card's child views and stores itself as the root's tag for reuse in getView;
     * itemView is the card root, which carries the click listener and the course id tag.
     */
    public static class GridViewHolder {

        public View itemView;
        FrameLayout rootLayout;
        public TextView titleView;
        TextView statusView;
        ImageView lockIcon;
        ImageView iconView;
        TextView waitView;
        TextView progressText;
        CircleProgressView circleProgress;
        public RatingbarView progressBar;
        FrameLayout pointStatusLayout;
        TextView pointIngView;
        TextView pointFailedView;
        GridViewHolder(View root) {
            itemView = root;
            rootLayout = root.findViewById(R.id.layout_course_download_root);
            titleView = root.findViewById(R.id.tv_course_download_title);
            progressBar = root.findViewById(R.id.rbv_course_download_prog);
            statusView = root.findViewById(R.id.tv_course_download_status);
            lockIcon = root.findViewById(R.id.iv_course_download_lock);
            iconView = root.findViewById(R.id.iv_course_download_icon);
            circleProgress = root.findViewById(R.id.cpv_course_download_prog);
            progressText = root.findViewById(R.id.tv_course_download_prog);
            pointStatusLayout = root.findViewById(R.id.layout_course_download_point_status);
            pointIngView = root.findViewById(R.id.tv_course_download_point_ing);
            pointFailedView = root.findViewById(R.id.tv_course_download_point_failed);
            waitView = root.findViewById(R.id.tv_course_download_wait);
            root.setTag(this);
        }
    }

    /**
     * Static, so a file's listener stays reachable across adapter instances; each key holds one
     * listener, and a later registration for the same key replaces the earlier one.
     */
    private static final Map<String, CourseDownloadListener> listeners = new HashMap<>();

    /**
     * Course "12" with file "a.zip" gives the key "12_a.zip".
     */
    private static String buildKey(String courseId, String fileName) {
        return courseId + "_" + fileName;
    }

    /**
     * Resets the stored download count for the course to 0 before enqueueing; reached from
     * onItemClick, directly on Wi-Fi or from the confirm action of the dialog otherwise.
     */
    private void startDownload(int position) {
        if (position < 0 || beans == null || position >= beans.size()) {
            return;
        }

        SetMockBean bean = beans.get(position);
        AppPrefsUtils.setDownloadCount(bean.getId(), 0);
        downloadCourse(position);
    }

    @Override
    public int getCount() {
        if (beans == null) {
            return 0;
        }

        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            convertView = ToastUtils2.inflateStandalone(R.layout.item_course_grid_download);
            holder = new GridViewHolder(convertView);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        bindView(holder, position);
        // Replaced on every bind because a recycled row may now show a different position.
        holder.itemView.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                onItemClick(position);
            }
        });

        return convertView;
    }

    public static CourseDownloadListener getListener(String courseId, String fileName) {
        return listeners.get(buildKey(courseId, fileName));
    }

    /**
     * PointHelper must be initialised for this paper id before hasPendingPoints is asked; with
     * pending points the history score flag is cleared and the wait screen opens, otherwise the
     * subject screen opens.
     */
    public void openPaper(PaperBean paper, SetMockBean mockBean) {
        PointHelper.getInstance().initByPaperId(mockBean.getId());
        if (PointHelper.getInstance().hasPendingPoints()) {
            AppPrefsUtils.removePracticeExamHistoryScoreFlag(mockBean.getId());
            Intent intent = PracticeIntents.getPracticeWaitIntent(mContext, paper, mockBean, null, null,
                    null, 0);
            mContext.startActivity(intent);
        } else {
            Intent intent = PracticeIntents.getPracticeSubjectIntent(mContext, paper, mockBean);
            mContext.startActivity(intent);
        }
    }

    /**
     * Courses whose type is in neither StorageHelper group are ignored without feedback. The
     * loading indicator shown here is hidden in the listener on both the success and the failure
     * path.
     */
    private void loadPaperAndOpen(int position) {
        if (position < 0 || beans == null || position >= beans.size()) {
            return;
        }

        SetMockBean mockBean = beans.get(position);
        if (!StorageHelper.isTypeInEitherGroup(mockBean.getmCourseType())) {
            return;
        }

        if (callback != null) {
            callback.showLoading();
        }

        PaperInfoUtils.getInstance().loadPaperFromMock(mockBean, new PaperListener() {
            @Override
            public void onPaperSelected(PaperBean paper, String code, String msg) {
                if (paper != null) {
                    openPaper(paper, mockBean);
                } else {
                    ToastUtils2.showShortToast(msg);
                }

                if (callback != null) {
                    callback.hideLoading();
                }
            }
        });
    }

    /**
     * Cases are tried in order and the first that applies ends the click: locked, missing link for
     * the old layout, zip being unpacked, files present (open), already downloading, and finally
     * starting a download. clickLog runs before the lock check, so taps on locked cards are logged
     * too.
     */
    private void onItemClick(int position) {
        if (position < 0 || beans == null || position >= beans.size()) {
            return;
        }

        SetMockBean bean = beans.get(position);
        bean.clickLog();

        if (bean.isLock()) {
            return;
        }

        if (!bean.isNewStruct() && bean.isEmptyLink()) {
            ToastUtils2.showServerFileMissing();
            return;
        }

        if (bean.isDownloadZip()) {
            ToastUtils2.showCompressing();
            return;
        }

        if (bean.isFileExists()) {
            // checkExamBean can refuse to open a course whose files exist; then nothing further
            // happens.
            if (!ExamFileUtils.checkExamBean(mContext, bean)) {
                return;
            }

            loadPaperAndOpen(position);
            return;
        }

        if (bean.isDownloadIng()) {
            ToastUtils2.showDownloading();
            return;
        }

        // Cleared before the network check, so this happens even when no download starts.
        bean.removeDownloadUrl();

        //检查网络
        if (ToastUtils2.toastIfNetworkUnavailable()) {
            return;
        }

        // Off Wi-Fi the download starts only if the user confirms the dialog, which is given the
        // total download size.
        boolean isWifi = NetworkUtils.isWifiConnected();
        if (!isWifi) {
            //是否开启3g下载
            DialogUtils.showDownloadDialog(mContext, bean.getDownloadTotalSize(), view ->
                startDownload(position));
        } else {
            ToastUtils2.showShortToast("开始下载试题包....");
            startDownload(position);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled;

    /**
     * Fills the card and rebinds any registered listener for the course's files to a new
     * DownloadCallback, so progress events reach this adapter after the list is rebuilt; it never
     * starts downloads itself.
     */
    private void bindView(GridViewHolder holder, int position) {
        //前提先判断一下, position
        if (beans == null || position >= beans.size()) {
            return;
        }

        SetMockBean bean = beans.get(position);
        holder.rootLayout.getLayoutParams().height = itemHeight;

        int progress = bean.getScore_complete();
        //刷新都已经建好的布局
        int bgRes;
        // A scored course at 100 percent shows the rating bar, the formatted score and a
        // background chosen from the average; a course at 60 percent falls to the else branch and
        // shows completion text on a position-based background.
        if (bean.isScore_hasScore() && progress >= 100) {
            //显示点评结果和完成情况, 以及得分率
            int avg = bean.getScore_avg_point();
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setScore(100, avg);
            String point = StorageHelper.formatScore(bean.getScore_point());
            holder.statusView.setText(mContext.getString(R.string.str_score_4, point));
            bgRes = AppPrefsUtils.getScoreCardBgRes(avg);
        } else {
            //显示完成情况
            holder.progressBar.setVisibility(View.GONE);
            String status;
            if (progress > 0) {
                status = mContext.getString(R.string.str_complete_3, progress);
            } else {
                status = mContext.getString(R.string.str_unfinish);
            }
            holder.statusView.setText(status);
            bgRes = AppPrefsUtils.getCardBgRes(position);
        }

        holder.rootLayout.setBackgroundResource(bgRes);
        // Keyed by the layout id so the course id does not clash with the holder stored by
        // setTag(Object).
        holder.itemView.setTag(R.layout.item_course_grid_download, bean.getId());

        boolean isLock = bean.isLock();
        if (isLock) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        //模块名称
        String title = bean.getName();
        holder.titleView.setText(title);

        //显示下载进度, 如果已经下载完成, 就需要隐藏
        if (bean.isDownloadZip()) {
            showDownloaded(holder);
        } else if (bean.isDownloadWait()) {
            showWaiting(holder);
        } else if (bean.isDownloadIng()) {
            showProgress(holder, -1);
        } else if (!bean.isFileExists()) {
            showDownloading(holder);
        } else {
            hideStatus(holder);
        }

        //找到这个都监听事件, 然后在回调中设置更新事件
        if (bean.isNewStruct()) {
            // An invalid structure returns before any listener is bound, after the card itself is
            // filled.
            if (!bean.isValidStruct()) {
                return;
            }
            // The template file and each content file are tracked under their own keys.
            bindListener(bean.getId(), bean.getStruct().getTemplate().getFileName());
            List<SetMockStructItemBean> beans = bean.getStruct().getContents();
            for (SetMockStructItemBean itemBean : beans) {
                bindListener(bean.getId(), itemBean.getFileName());
            }
        } else {
            bindListener(bean.getId(), bean.getFileName());
        }
    }

    /**
     * 已下载/已完成
     */
    private void showDownloaded(GridViewHolder holder) {
        if (holder == null) {
            return;
        }

        holder.progressText.setText("100");
        holder.progressText.setVisibility(View.VISIBLE);
        holder.circleProgress.setProgress(100, 100);
        holder.circleProgress.setVisibility(View.VISIBLE);
        holder.iconView.setVisibility(View.GONE);
        holder.pointStatusLayout.setVisibility(View.GONE);
        holder.waitView.setVisibility(View.GONE);
    }

    /**
     * 下载等待
     */
    private void showWaiting(GridViewHolder holder) {
        if (holder == null) {
            return;
        }

        holder.progressText.setVisibility(View.GONE);
        holder.circleProgress.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        holder.pointStatusLayout.setVisibility(View.GONE);
        holder.waitView.setVisibility(View.VISIBLE);
    }

    /**
     * 在下载中
     */
    private void showProgress(GridViewHolder holder, int progress) {
        if (holder == null) {
            return;
        }

        // -1 means progress unknown: the text is blanked and the ring's value is left as it was.
        if (progress == -1) {
            holder.progressText.setText("");
        } else {
            String text = "" + progress;
            holder.progressText.setText(text);
            holder.circleProgress.setProgress(100, progress);
        }

        holder.progressText.setVisibility(View.VISIBLE);
        holder.circleProgress.setVisibility(View.VISIBLE);
        holder.iconView.setVisibility(View.GONE);
        holder.pointStatusLayout.setVisibility(View.GONE);
        holder.waitView.setVisibility(View.GONE);
    }

    /**
     * 隐藏进度状态
     */
    private void hideStatus(GridViewHolder holder) {
        if (holder == null) {
            return;
        }

        holder.progressText.setVisibility(View.GONE);
        holder.circleProgress.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        holder.pointStatusLayout.setVisibility(View.GONE);
        holder.waitView.setVisibility(View.GONE);
    }

    /**
     * 未下载, 显示下载图标
     */
    private void showDownloading(GridViewHolder holder) {
        if (holder == null) {
            return;
        }

        holder.progressText.setVisibility(View.GONE);
        holder.circleProgress.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.pointStatusLayout.setVisibility(View.GONE);
        holder.waitView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no download was ever enqueued for this file; the previous callback is
     * replaced, not added to.
     */
    private void bindListener(String courseId, String fileName) {
        CourseDownloadListener listener = getListener(courseId, fileName);
        if (listener != null) {
            listener.setCallback(new DownloadCallback());
        }
    }

    public static void registerListener(String courseId, String fileName,
                                        CourseDownloadListener listener) {
        listeners.put(buildKey(courseId, fileName), listener);
    }

    /**
     * Routes download events for a file to this adapter's cards. logDebug, logFatal, logException
     * and logTiming post their work to the main thread, while logWarning calls refreshList on the
     * calling thread.
     */
    public class DownloadCallback extends Logger {

        @Override
        public void logDebug(String courseId, String fileName) {
            ToastUtils2.runOnMainThread(() -> {
                if (beans == null) {
                    return;
                }

                //需要找到下载内容对应的bean, 对之前存储的进度进行更新
                int position = -1;
                for (SetMockBean bean : beans) {
                    position++;
                    if (StorageHelper.isEquals(bean.getId(), courseId)) {
                        downloadCourse(position);
                        break;
                    }
                }
            });
        }

        @Override
        public void logWarning(String courseId, String fileName) {
            if (callback != null) {
                callback.refreshList();
            }
        }

        @Override
        public void logFatal(String courseId, String fileName) {
            ToastUtils2.runOnMainThread(() -> {
                if (callback == null) {
                    return;
                }

                // A multi-file course turns to downloaded only once the bean reports nothing still
                // downloading, since each file fires this event on its own.
                SetMockBean bean = findBean(courseId);
                if (bean != null && bean.isNewStruct()) {
                    //判断所有的下载是否结束
                    if (!bean.isDownloadIng()) {
                        //更新UI, 显示下载完成
                        showDownloaded(callback.findHolder(courseId));
                    }
                } else {
                    //结束, 更新UI, 显示下载完成
                    showDownloaded(callback.findHolder(courseId));
                }
            });
        }

        @Override
        public void logException(String courseId, String fileName) {
            ToastUtils2.runOnMainThread(() -> {
                if (callback != null) {
                    GridViewHolder holder = callback.findHolder(courseId);
                    if (holder == null) {
                        return;
                    }

                    SetMockBean bean = findBean(courseId);
                    // Multi-file courses keep the ring with blank text; single-file courses reset
                    // to 0.
                    if (bean != null && bean.isNewStruct()) {
                        showProgress(holder, -1);
                    } else {
                        //把进度设置为0
                        showProgress(holder, 0);
                    }
                }
            });
        }

        @Override
        public void logTiming(String courseId, String type, String fileName, long current, long total) {
            ToastUtils2.runOnMainThread(() -> {
                // A total of 0 or less is ignored, which also keeps the single-file division below
                // from dividing by zero.
                if (callback != null && total > 0 && beans != null) {
                    GridViewHolder viewHolder = callback.findHolder(courseId);
                    if (viewHolder == null) {
                        return;
                    }

                    int percent;
                    SetMockBean bean = findBean(courseId);
                    // Multi-file progress comes from the bean, given the file name and bytes done.
                    // A single file is scaled in long arithmetic: 512 of 2048 bytes gives 51200 /
                    // 2048 = 25, and current at or past total is capped at 100.
                    if (bean != null && bean.isNewStruct()) {
                        percent = bean.getNewStructProgress(fileName, current);
                    } else {
                        if (current >= total) {
                            percent = 100;
                        } else {
                            percent = (int) (current * 100 / total);
                        }
                    }

                    // Reaching 100 shows the finished state rather than a ring with text.
                    if (percent >= 100) {
                        showDownloaded(viewHolder);
                    } else {
                        showProgress(viewHolder, percent);
                    }
                }
            });
        }
    }

    /**
     * Enqueues every file of the course that is neither on disk nor already queued or downloading,
     * then posts the waiting state to the card. For the new layout, if the template and every
     * content file are present or queued it returns before showing waiting; the old layout
     * enqueues its single link unless that link is empty.
     */
    private void downloadCourse(int position) {
        if (position < 0 || beans == null || position >= beans.size()) {
            return;
        }

        SetMockBean bean = beans.get(position);
        //是否需要下载
        boolean isDownload = true;

        if (bean.isNewStruct()) {
            if (!bean.isValidStruct()) {
                ToastUtils2.showShortToast("服务端文件不存在");
                return;
            }

            //先判断新文件是否存在, 文件存在就不需要下载了
            SetMockStructItemBean itemBean = bean.getStruct().getTemplate();
            String temFullUrl = bean.getmBaseUrl() + itemBean.getUrl();
            // isDownload records whether anything was enqueued; the template sets it first and
            // each content file enqueued below sets it back to true.
            if (itemBean.isFileExits() || bean.isDownloadOrWait(temFullUrl)) {
                isDownload = false;
            } else {
                enqueueDownload(bean, temFullUrl, itemBean.getSize(), itemBean.getFileName());
                isDownload = true;
            }

            List<SetMockStructItemBean> beans = bean.getStruct().getContents();
            for (SetMockStructItemBean itemBean2 : beans) {
                String fullUrl = bean.getmBaseUrl() + itemBean2.getUrl();
                //先判断当前这个是否存在, 如果存在也不需要下载了
                if (itemBean2.isFileExits() || bean.isDownloadOrWait(fullUrl)) {
                    continue;
                }

                enqueueDownload(bean, fullUrl, itemBean2.getSize(), itemBean2.getFileName());
                isDownload = true;
            }

            FileLogUtils.debug("CourseDownload", "isDownload = " + isDownload);
            if (!isDownload) {
                return;
            }
        } else {
            if (StorageHelper.isEmpty(bean.getLink())) {
                ToastUtils2.showShortToast("服务端文件不存在");
                return;
            } else {
                enqueueDownload(bean, bean.getLink(), bean.getSize(), bean.getFileName());
            }
        }

        // The card is looked up by course id through the host and may be absent, in which case
        // showWaiting does nothing.
        ToastUtils2.runOnMainThread(() -> {
            if (callback != null) {
                CourseDownloadAdapter.this.showWaiting(callback.findHolder(bean.getId()));
            }
        });
    }

    /**
     * Reuses the listener already registered for this course and file or registers a new one,
     * stores the task details on it and points it at a new DownloadCallback before handing the URL
     * to DownloadManager, so this download's events reach this adapter.
     */
    private void enqueueDownload(SetMockBean bean, String fullUrl, int size, String fileName) {
        CourseDownloadListener listener = getListener(bean.getId(), fileName);
        if (listener == null) {
            listener = new CourseDownloadListener();
            registerListener(bean.getId(), fileName, listener);
        }

        //添加任务
        listener.setTaskInfo(bean, fullUrl, size, fileName);
        listener.setCallback(new DownloadCallback());
        DownloadManager.getInstance().downloadToDefaultDir(fullUrl, false, listener);
    }

    /**
     * Linear search returning the first bean with the given id, or null when the list is null or
     * holds no match.
     */
    private SetMockBean findBean(String courseId) {
        if (beans != null) {
            for (SetMockBean bean : beans) {
                if (StorageHelper.isEquals(courseId, bean.getId())) {
                    return bean;
                }
            }
        }
        return null;
    }
}
