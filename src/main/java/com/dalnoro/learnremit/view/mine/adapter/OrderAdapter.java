/*
 * Fills one item_my_order row per paid order with its title and payment time. A corner badge is
 * picked from the order's source code.
 */
package com.dalnoro.learnremit.view.mine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.mine.bean.OrderBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderBean.DataDTO, OrderAdapter.ItemHolder> {

    public OrderAdapter(List<OrderBean.DataDTO> dataList) {
        super(R.layout.item_my_order, dataList);
    }

    public class ItemHolder extends BaseViewHolder {
        TextView tvOrderName;
        TextView tvPayTime;
        ImageView IvFlag;

        public ItemHolder(View view) {
            super(view);
            tvOrderName = view.findViewById(R.id.tv_order_name);
            tvPayTime = view.findViewById(R.id.tv_order_pay_time);
            IvFlag = view.findViewById(R.id.iv_flag);
        }
    }

    /**
     * Each position returns its own view type, so RecyclerView only reuses a holder for that same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    protected void convert(ItemHolder helper, OrderBean.DataDTO item) {
        helper.tvOrderName.setText(item.getOdrTitle());
        // payDate is turned into a string, parsed as epoch milliseconds and formatted in the
        // device time zone. For example, 0 becomes "1970-01-01 00:00" under UTC.
        String payTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(String.valueOf(item.getPayDate()))));
        helper.tvPayTime.setText("支付时间：" + payTime);
        // Source codes "0" to "4" each map to one badge; other codes set no badge here.
        if (item.getOdrSource().equals("1")) {//订单来源对应的角标
            helper.IvFlag.setBackgroundResource(R.mipmap.ic_order_baoming);
        } else if (item.getOdrSource().equals("0")) {
            helper.IvFlag.setBackgroundResource(R.mipmap.ic_order_couser);
        } else if (item.getOdrSource().equals("2")) {
            helper.IvFlag.setBackgroundResource(R.mipmap.ic_order_dianping);
        } else if (item.getOdrSource().equals("3")) {
            helper.IvFlag.setBackgroundResource(R.mipmap.ic_order_jinji);
        } else if (item.getOdrSource().equals("4")) {
            helper.IvFlag.setBackgroundResource(R.mipmap.ic_order_keda);
        }
    }
}
