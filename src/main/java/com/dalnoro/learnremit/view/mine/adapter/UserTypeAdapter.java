/*
 * Draws the user type choices as cards from item_user_type and gives each of the first four
 * positions its own background image. At most one card, the one at pos, is marked as selected.
 * setSelect updates pos and redraws every row, so both the old selection and the new one change
 * their look.
 */
package com.dalnoro.learnremit.view.mine.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;

public class UserTypeAdapter extends BaseQuickAdapter<UserTypeBean, UserTypeAdapter.ItemHolder> {
    /**
     * The value -1 matches no position, so nothing is selected until setSelect is called.
     */
    private int pos = -1;

    public UserTypeAdapter() {
        super(R.layout.item_user_type);
    }


    @Override
    protected void convert(@NonNull  ItemHolder helper, UserTypeBean item) {
        helper.tvType.setText(item.getName());
        // Backgrounds are chosen by position 0 to 3; a row at position 4 or later gets no
        // background set here.
        if (getItemPosition(item) == 0){
            helper.clTypeBg.setBackground(getContext().getDrawable(R.mipmap.icon_type_01));
        }else if (getItemPosition(item) == 1){
            helper.clTypeBg.setBackground(getContext().getDrawable(R.mipmap.icon_type_02));
        }else if (getItemPosition(item) == 2){
            helper.clTypeBg.setBackground(getContext().getDrawable(R.mipmap.icon_type_03));
        }else if (getItemPosition(item) == 3){
            helper.clTypeBg.setBackground(getContext().getDrawable(R.mipmap.icon_type_04));
        }
        // The selected card is enlarged by 10% vertically and 5% horizontally. Unselected rows are
        // reset to 1.0 and the unselected icon, because a reused holder may still carry the
        // enlarged state.
        if (pos == getItemPosition(item)) {
            helper.clTypeBg.setScaleY(1.1f);
            helper.clTypeBg.setScaleX(1.05f);
            helper.setImageResource(R.id.iv_select,R.mipmap.ic_type_selet);
        }else {
            helper.clTypeBg.setScaleY(1.0f);
            helper.clTypeBg.setScaleX(1.0f);
            helper.setImageResource(R.id.iv_select,R.mipmap.ic_type_unselet);
        }
    }

    /**
     * Passing -1, or any position outside the list, clears the visible selection on the next
     * redraw.
     */
    public void setSelect(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    public class ItemHolder extends BaseViewHolder {
        private TextView tvType;
        private ConstraintLayout clTypeBg;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            clTypeBg = itemView.findViewById(R.id.cl_type_bg);
        }
    }
}
