/*
 * Fills one item_guide_work row per guided work with its title, school, activity, grade, class,
 * student name and phone, and marks whether it has been read. ItemHolder looks up the row's text
 * views once, when the holder is built. convert then fills those cached views for whichever entry
 * the list passes in.
 */
package com.dalnoro.learnremit.view.mine.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.mine.bean.GuideWorkBean;

import java.util.List;

public class GuidWorkAdapter extends BaseQuickAdapter<GuideWorkBean.DataDTO.ContentDTO, GuidWorkAdapter.ItemHolder> {

    public GuidWorkAdapter(List<GuideWorkBean.DataDTO.ContentDTO> dataList) {
        super(R.layout.item_guide_work, dataList);
    }

    public static class ItemHolder extends BaseViewHolder {
        private TextView tvTitle, tvMsgCount, tvSchoolName,
                tvActName, tvGradeName, tvClassName,
                tvUserName, tvUserPhone, tvWorkType, tvDetail;

        public ItemHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvMsgCount = view.findViewById(R.id.tv_msg_count);
            tvSchoolName = view.findViewById(R.id.tv_school_name);
            tvActName = view.findViewById(R.id.tv_act_name);
            tvGradeName = view.findViewById(R.id.tv_grade_name);
            tvClassName = view.findViewById(R.id.tv_class_name);
            tvUserName = view.findViewById(R.id.tv_user_name);
            tvUserPhone = view.findViewById(R.id.tv_user_phone);
            tvWorkType = view.findViewById(R.id.tv_work_type);
            tvDetail = view.findViewById(R.id.tv_detail);
        }
    }


    @Override
    protected void convert(ItemHolder helper, GuideWorkBean.DataDTO.ContentDTO item) {
        // Both views are reset first because holders are reused, so a row that showed "已读" before
        // would otherwise keep it.
        helper.tvWorkType.setText("");
        helper.tvMsgCount.setVisibility(View.GONE);
        helper.tvTitle.setText(item.getWsTitle());//作品名称
        helper.tvSchoolName.setText("学校：" + item.getSchoolName());//学校名称
        helper.tvActName.setText("活动：" + item.getActName());//活动名称
        helper.tvGradeName.setText("年级：" + item.getGradeName());//年级名称
        helper.tvClassName.setText("班级：" + item.getClasses());//班级名称
        helper.tvUserName.setText("姓名：" + item.getUserName());//姓名
        helper.tvUserPhone.setText("手机：" + item.getMobileTm());//手机号
        // isGuide 1 shows the "已读" label and 0 shows the unread marker. Any other value shows
        // neither.
        if (item.getIsGuide() == 1) {
            helper.tvWorkType.setText("已读");
        }
        helper.tvMsgCount.setVisibility(item.getIsGuide() == 0 ? View.VISIBLE : View.GONE);
    }
}
