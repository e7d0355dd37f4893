/*
 * Lists homework that has to be resubmitted. Each load shows the loading view, hides the failure
 * layout and requests status 4 homework without the to-do count. It stores the overtime count and
 * server time, keeps items with isAllowOverTimeWork() from the data, composition and read_write
 * lists, sorts them with HomeworkEndAscComparator, and shows them or a placeholder. On error the
 * failure layout is shown; tapping it reloads only after the network check passes, and the list is
 * also fetched again on every onRestart.
 */
package com.zaltator.secondary.ui.learn.work;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.HomeworkListAdapter;
import com.zaltator.secondary.adapter.PlaceholderAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.HomeworkListRes;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.e.homework.HomeworkListRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.homework.HomeworkEndAscComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 需重新提交的作业列表
 */
public class WorkReSubmitListAct extends BaseActivity {

    private ListView listView;

    private void initViews() {
        initTopBar("", getString(R.string.str_re_submit_work), "");
        initLoadFailViews();
        initDuckLoadingViews();
        listView = findViewById(R.id.lv_work);
        loadFailLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String param) {
                // The layout is disabled only while this synchronous call runs; the fetch itself
                // is asynchronous.
                loadFailLayout.setEnabled(false);
                reloadIfNetworkOk();
                loadFailLayout.setEnabled(true);
            }
        });
    }

    private void reloadIfNetworkOk() {
        // When the check returns true the method returns at once, leaving the failure layout
        // visible.
        if (ToastUtils2.toastIfNetworkUnavailable()) {
            return;
        }
        showDuckLoading();
        hideLoadFailLayout();
        fetchSubmitList();
    }

    private void reloadList() {
        // Unlike reloadIfNetworkOk, there is no network check here; it is used on create and on
        // restart.
        showDuckLoading();
        hideLoadFailLayout();
        fetchSubmitList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_re_submit_list);
        StatusBarUtils.getInstance().setLightStatusBar(WorkReSubmitListAct.this);
        initViews();
        reloadList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //返回页面时重新拉取列表
        reloadList();
    }

    public void fetchSubmitList() {
        final String parentAccountId = AppPrefsUtils.getEcardParentId();
        HomeworkListRequest request = new HomeworkListRequest(this);
        request.setParentAccountId(parentAccountId);
        request.setStatus(4);
        //这个接口不需要返回未完成数
        request.setGetToDoCount(0);
        request.setCallback(new ResultListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes result) {
                // If result is null, this list stays empty and showList falls back to the
                // placeholder.
                List<HomeworkListItemRes> filteredList = new ArrayList<>();
                if (result != null) {
                    AppPrefsUtils.setReSubmitWorkNum(parentAccountId, result.getToOverTimeCount());
                    AppPrefsUtils.setServerDateTime(result.getServerDateTime());
                    result.checkData();
                    filteredList.addAll(filterResubmit(result));
                }
                hideDuckLoading();
                // A final copy for the lambda; the list is shown on the main thread through
                // runOnMainThread.
                final List<HomeworkListItemRes> finalFiltered = filteredList;
                ToastUtils2.runOnMainThread(() -> showList(finalFiltered));
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                hideDuckLoading();
                //显示加载失败
                showLoadFailLayout();
            }
        });
        request.send();
    }

    private void showList(List<HomeworkListItemRes> filteredList) {
        if (filteredList == null || filteredList.size() == 0) {
            // The placeholder height subtracts 45 dp and the status bar, without the extra 54 dp
            // used on the history page.
            int listHeight = ScreenUtils2.getScreenHeight() - ToastUtils2.dpToPx(45) -
                    ScreenUtils2.getStatusBarHeight(WorkReSubmitListAct.this);
            listView.setAdapter(new PlaceholderAdapter(listHeight));
        } else {
            HomeworkListAdapter homeworkListAdapter = new HomeworkListAdapter(
                    WorkReSubmitListAct.this, filteredList, null);
            homeworkListAdapter.setReSubmitCount(0);
            listView.setAdapter(homeworkListAdapter);
        }
    }

    /**
     * 过滤：需重新提交
     */
    public static List<HomeworkListItemRes> filterResubmit(HomeworkListRes input) {
        // Merges the same three lists as the history filter but keeps isAllowOverTimeWork() items;
        // null or isEmpty() input gives an empty list.
        List<HomeworkListItemRes> output = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return output;
        }
        for (HomeworkListItemRes item : input.getData()) {
            addIfResubmittable(output, item);
        }
        for (HomeworkListItemRes item : input.getComposition()) {
            addIfResubmittable(output, item);
        }
        for (HomeworkListItemRes item : input.getRead_write()) {
            addIfResubmittable(output, item);
        }

        if (!output.isEmpty()) {
            Collections.sort(output, new HomeworkEndAscComparator());
        }
        return output;
    }

    private static void addIfResubmittable(List<HomeworkListItemRes> output, HomeworkListItemRes item) {
        if (output == null) {
            return;
        }
        // Null entries are skipped.
        if (item == null) {
            return;
        }
        if (item.isAllowOverTimeWork()) {
            output.add(item);
        }
    }
}
