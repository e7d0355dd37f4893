/*
 * Binds research entries to item_home_research rows. convert formats the entry's curDate as a day
 * and loads its picture at full size. It shows the name as the title and the day followed by the
 * begin and end times as the content. ItemHolder looks up the three views once per row view.
 */
package com.dalnoro.learnremit.view.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.bean.ResInfoBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeTeachResearchAdapter extends BaseQuickAdapter<ResInfoBean.DataDTO, HomeTeachResearchAdapter.ItemHolder> {
    /**
     * One formatter is reused for every row; it uses the device's default locale and time zone.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The row layout is always item_home_research, and data becomes the adapter's list.
     */
    public HomeTeachResearchAdapter(int layoutResId, @Nullable List<ResInfoBean.DataDTO> data) {
        super(R.layout.item_home_research, data);
    }

    @Override
    protected void convert(ItemHolder helper, ResInfoBean.DataDTO item) {
        // curDate is turned into text and parsed as epoch milliseconds, so it must render as a
        // plain decimal number; anything else makes parseLong throw NumberFormatException and
        // binding stops.
        String format = sdf.format(new Date(Long.parseLong(String.valueOf(item.getCurDate()))));
        Glide.with(getContext())
                .load("https://statics.media.example/zwpgupl" + item.getPict())
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .format(DecodeFormat.PREFER_RGB_565)
                .into(helper.iv_pic);
        helper.title.setText(item.getName());
        // The content reads as the formatted day, a space, then begin and end joined by a dash;
        // begin "09:00" and end "10:30" give the day followed by " 09:00-10:30".
        helper.content.setText(format + " " + item.getBeginTime() + "-" + item.getEndTime());
    }

    public class ItemHolder extends BaseViewHolder {

        TextView title, content;
        ImageView iv_pic;

        public ItemHolder(View view) {
            super(view);
            iv_pic = view.findViewById(R.id.iv_research_pic);
            title = view.findViewById(R.id.title_tv);
            content = view.findViewById(R.id.content_tv);
        }
    }
}
