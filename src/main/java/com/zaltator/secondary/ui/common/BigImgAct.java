/*
 * Full-screen image viewer: reads a file path from the launching Intent and closes at once when
 * the path is empty or the file is absent. Otherwise it decodes and shows the bitmap, and any tap
 * on the image closes the screen.
 */
package com.zaltator.secondary.ui.common;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseSimpleAct;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.widget.MatchScreenImageView;

import java.io.File;

/**
 * 显示大图 Activity。
 */
public class BigImgAct extends BaseSimpleAct {

    /** 待显示的大图文件地址。 */
    private String imagePath;

    /** 读取外部传入的图片地址。 */
    private void readIntentArgs() {
        imagePath = getIntent().getStringExtra("big_img_path");
    }

    /** 加载图片，点击关闭当前页面。 */
    private void showImage() {
        MatchScreenImageView imageView = findViewById(R.id.civ_big_img);
        // The minimum width is applied before the path checks, so it is set even when the activity
        // then finishes.
        imageView.setmMinWidth(ScreenUtils2.getScreenWidth());
        if (StorageHelper.isEmpty(imagePath)) {
            finish();
            return;
        }

        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            finish();
            return;
        }

        // BitmapFactory.decodeFile decodes the whole file at its full size and returns null if the
        // file cannot be decoded, which leaves the view without an image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        imageView.setViewClickListener(new MatchScreenImageView.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects them once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_big_img);

        // imagePath has to be read first because showImage depends on it.
        readIntentArgs();
        showImage();
    }
}
