/*
 * Binds UserViewInfo entries to item_sht_img rows. Each row shows one image loaded from the
 * entry's url exactly as given, with no base address in front. ItemHolder finds the image view
 * once per row view so convert only has to start the load.
 */
package com.dalnoro.learnremit.view.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.bean.UserViewInfo;

import java.util.List;

public class ImageAdapter extends BaseQuickAdapter<UserViewInfo, ImageAdapter.ItemHolder> {
    /**
     * Stores the context passed to the constructor; convert uses the adapter's getContext for
     * Glide instead.
     */
    Context mcontext;
    public ImageAdapter(Context context, @Nullable List<UserViewInfo> data) {
        super(R.layout.item_sht_img, data);//数据源
        mcontext = context;
    }

    @Override
    protected void convert(ItemHolder helper, UserViewInfo item) {

        // The image is decoded at its original size in RGB_565, 2 bytes per pixel, and the row
        // shows plain white while loading and when loading fails.
        Glide.with(getContext())
                .load(item.getUrl())
                .placeholder(R.color.white)
                .error(R.color.white)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .format(DecodeFormat.PREFER_RGB_565)
                .into(helper.imageView);
    }

    public class ItemHolder extends BaseViewHolder {

        ImageView imageView;

        public ItemHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_sht_image);
        }
    }
}
