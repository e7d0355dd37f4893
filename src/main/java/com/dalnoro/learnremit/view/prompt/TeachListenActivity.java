/*
 * Shows a two-column grid of top-level course entries loaded from the server, and opens the
 * second-level screen for the entry the user taps. onCreate sets up the window and layout, then
 * initView binds the views and initData builds the adapter and click handler before it starts the
 * request. A successful response fills both `list` and the adapter from the same data, so the
 * click handler can look up a row in `list` by its adapter position. A failed response with status
 * 44 closes every activity, clears stored preferences and starts the login screen; any other
 * failure leaves the grid empty.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.bean.TeachListenFirstBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

public class TeachListenActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlTitle;
    private RecyclerView recyclerView;
    private TeachListenAdapter adapter;
    /**
     * Holds the rows of the last successful response, indexed like the adapter; it stays null
     * until that response arrives.
     */
    List<TeachListenFirstBean.DataDTO> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_teach_listen);
        // The title bar is looked up here, so this call has to follow setContentView or there
        // would be no view to find.
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initView();
        initData();
    }

    private void initData() {
        // Two columns, so a response with five entries fills three rows and leaves the last one
        // half empty.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        adapter = new TeachListenAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter1, View view, int position) {
                Bundle bundle=new Bundle();
                // The position indexes `list` because `list` and the adapter were filled from the
                // same data in the same order; the next screen reads these "id" and "title"
                // extras.
                bundle.putString("id",list.get(position).getId());
                bundle.putString("title",list.get(position).getTitle());
                Intent intent=new Intent(TeachListenActivity.this,TeachListenSecondActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The request is started last so that the adapter and click handler already exist when its
        // callback runs.
        getData();

    }

    private void getData() {
        OkGo.<String>get(ConstantUtils.OptcrseFirstList).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                TeachListenFirstBean bean = JSON.parseObject(response.body(), TeachListenFirstBean.class);
                if (bean.isSuccess()) {
                    list = new ArrayList<>();
                    list.addAll(bean.getData());
                    // addData appends to whatever the adapter already holds, which is empty here
                    // because getData runs once, from initData.
                    adapter.addData(list);
                } else if (!bean.isSuccess() && bean.getStatus() == 44) {
                    // Every activity is closed first, and the new-task flag lets the login screen
                    // start even though this activity is finishing.
                    ActivityCollector.finishAll();
                    BaseActivity.showTextToastShort(TeachListenActivity.this, "您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(TeachListenActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // All stored preferences are cleared before the login screen opens.
                    SharedPreferencesUtils.clear(TeachListenActivity.this);
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);

        ivBack.setOnClickListener(v -> TeachListenActivity.this.finish());
        tvTitle.setText("青禾优选课");
    }

    /**
     * Binds each entry's image and title into the item layout.
     */
    private class TeachListenAdapter extends BaseQuickAdapter<TeachListenFirstBean.DataDTO,TeachListenAdapter.ItemHolder>{

        public TeachListenAdapter() {
            super(R.layout.item_teach_listen);
        }

        @Override
        protected void convert(ItemHolder holder, TeachListenFirstBean.DataDTO dto) {
            // The image address is a fixed media prefix plus the entry's relative path, and
            // SIZE_ORIGINAL loads it at full resolution rather than scaling it to the view.
            Glide.with(getContext())
                    .load("https://media.example/zwpgupl" + dto.getImgUrl())
                    .placeholder(R.color.white)   //占位符
                    .error(R.color.white)  //出错的占位符
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    // 使用RGB_565降低内存占用
                    .format(DecodeFormat.PREFER_RGB_565)
                    .into(holder.ivImg);
            holder.tvName.setText(dto.getTitle());
        }

        /**
         * Looks up the two views once per holder, so convert never has to search the layout.
         */
        public class ItemHolder extends BaseViewHolder{
            private ImageView ivImg;
            private TextView tvName;
            public ItemHolder(View itemView) {
                super(itemView);
                ivImg = itemView.findViewById(R.id.iv_img);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
