/*
 * Feeds a ViewPager one ImageView per banner. instantiateItem builds the view, loads the image
 * with Glide from a fixed address prefix plus the banner's img path, and wires the tap, while
 * destroyItem removes the view. The list is held by reference, so callers change the pages by
 * changing that list and notifying the adapter.
 */
package com.dalnoro.learnremit.view.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.home.bean.BannerBean;

import java.util.List;

/**
 * The home page's banners, one picture a page; tapping one hands its link to the listener.
 */
public class HomePicAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerBean.DataDTO> list;
    private OnItemClickListener onItemClickListener;

    public HomePicAdapter(Context context, List<BannerBean.DataDTO> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the view itself, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The click lambda captures this banner, so each page reports its own href even if the
        // list entry is later replaced.
        BannerBean.DataDTO banner = list.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context)
                .load("https://statics.media.example/zwpgupl" + banner.getImg())
                .placeholder(R.color.white)
                .error(R.color.white)
                .into(imageView);
        imageView.setOnClickListener(v -> {
            // The listener is checked at tap time, so it may be set after pages exist, and taps
            // before setOnItemClickListener do nothing.
            if (onItemClickListener != null) {
                onItemClickListener.onClickItem(banner.getHref());
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public interface OnItemClickListener {
        void onClickItem(String route);
    }
}
