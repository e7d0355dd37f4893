/*
 * Reuses the work-detail screen by overriding title and load. It fetches the review for the shtId
 * extra with OkGo and passes its text, its created value and three comma-separated path lists to
 * the parent's show method.
 */
package com.dalnoro.learnremit.view.mine;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.activities.PersonalProductDetailActivity;
import com.dalnoro.learnremit.view.mine.bean.FindCommentBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 查看点评: the teacher's review of a work sent for review (extra shtId) - its text, pictures
 * (cmtImg, comma-separated paths), recording and video - shown like a work.
 */
public class LookShtActivity extends PersonalProductDetailActivity {

    @Override
    protected String title() {
        return "查看点评";
    }

    @Override
    protected void load() {
        OkGo.<String>post(ConstantUtils.appFindWsComment)
                .params("shtId", String.valueOf(getIntent().getStringExtra("shtId")))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        FindCommentBean bean = JSON.parseObject(response.body(), FindCommentBean.class);
                        // A failed reply and a successful one without data both end in the same
                        // toast, with no call to show.
                        if (!bean.isSuccess() || bean.getData() == null) {
                            showTextToastShort(LookShtActivity.this, "暂无点评");
                            return;
                        }
                        FindCommentBean.DataDTO data = bean.getData();
                        show("老师点评", data.getCreated(), data.getCmtText(), paths(data.getCmtImg()),
                                paths(data.getCmtAudio()), paths(data.getCmtVideo()));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        showTextToastShort(LookShtActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * Splits on commas with no trimming, so "a.jpg,b.jpg" gives two paths. The split result is a
     * fixed-size list, while an empty or null field gives an empty, modifiable one.
     */
    private static List<String> paths(String list) {
        return TextUtils.isEmpty(list) ? new ArrayList<>() : Arrays.asList(list.split(","));
    }
}
