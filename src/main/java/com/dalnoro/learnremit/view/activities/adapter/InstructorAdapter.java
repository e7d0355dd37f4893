/*
 * Lists TeachTagListDTO entries in item_pay_money rows, each showing a tag name and its amount.
 * convert fills the two text views that ItemHolder looks up once per inflated row.
 */
package com.dalnoro.learnremit.view.activities.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.activities.bean.TeachDetailBean;

import java.util.List;

public class InstructorAdapter extends BaseQuickAdapter<TeachDetailBean.DataDTO.TeachTagListDTO, InstructorAdapter.ItemHolder> {

    public InstructorAdapter(List<TeachDetailBean.DataDTO.TeachTagListDTO> list) {
        super(R.layout.item_pay_money, list);
    }

    @Override
    protected void convert(@NonNull ItemHolder holder, TeachDetailBean.DataDTO.TeachTagListDTO contentDTO) {
        // Appending an empty string turns the amount into text before it reaches setText.
        holder.tvMoney.setText(contentDTO.getComAmount()+"");
        holder.tvTeacherType.setText(contentDTO.getTagName());
    }


    public class ItemHolder extends BaseViewHolder {
        TextView tvTeacherType, tvMoney;

        public ItemHolder(View itemView) {
            super(itemView);
            tvTeacherType = itemView.findViewById(R.id.tv_teacher_type);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }
    }
}
