/*
 * Fills one item_msg row per message with its title, display time and text. It also shows an
 * unread marker and picks an icon from the message's source type. convert hides the marker first,
 * then sets each field from the bean.
 */
package com.dalnoro.learnremit.view.mine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.mine.bean.MsgBean;

import java.util.List;

public class MsgAdapter extends BaseQuickAdapter<MsgBean, MsgAdapter.ItemHolder> {

    public MsgAdapter(List<MsgBean> dataList) {
        super(R.layout.item_msg, dataList);
    }

    public class ItemHolder extends BaseViewHolder {
        private ImageView ivMsgType;
        private TextView tvMsgName;
        private TextView tvSendTime;
        private TextView tvMsgDes;
        private TextView tvMsgCount;

        public ItemHolder(View view) {
            super(view);
            ivMsgType = view.findViewById(R.id.iv_msg_type);
            tvMsgName = view.findViewById(R.id.tv_msg_name);
            tvSendTime = view.findViewById(R.id.tv_send_time);
            tvMsgDes = view.findViewById(R.id.tv_msg_des);
            tvMsgCount = view.findViewById(R.id.tv_msg_count);
        }
    }


    @Override
    protected void convert(ItemHolder helper, MsgBean item) {
        helper.tvMsgCount.setVisibility(View.GONE);
        helper.tvMsgName.setText(item.getTitle());
        helper.tvSendTime.setText(item.getTimeForShow());
        helper.tvMsgDes.setText(item.getContent());
        // Only isread "0" counts as unread; any other value hides the marker.
        if (item.getIsread().equals("0")) {
            helper.tvMsgCount.setVisibility(View.VISIBLE);
        } else {
            helper.tvMsgCount.setVisibility(View.GONE);
        }
        // sourceType "1" and "4" share the first icon, while "2" and "3" each have their own.
        // Other values set no icon in this method.
        if (item.getSourceType().equals("1") || item.getSourceType().equals("4")) {
            helper.ivMsgType.setImageDrawable(getContext().getDrawable(R.mipmap.ic_source_type_01));
        } else if (item.getSourceType().equals("2")) {
            helper.ivMsgType.setImageDrawable(getContext().getDrawable(R.mipmap.ic_source_type_02));
        } else if (item.getSourceType().equals("3")) {
            helper.ivMsgType.setImageDrawable(getContext().getDrawable(R.mipmap.ic_source_type_03));
        }
    }
}
