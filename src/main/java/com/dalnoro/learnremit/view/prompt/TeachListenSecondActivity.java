/*
 * Shows a two-column grid of second-level entries under the top-level entry that was tapped, and
 * opens the audio list for the entry the user taps here. initData takes the title and the
 * top-level id from the intent extras, sets the title and requests the children of that id. The
 * response is parsed into the same bean type and shown with the same item layout as the first
 * screen. `list` and the adapter are filled from the same data, so a click position indexes
 * `list`. A failed response with status 44 closes all activities, clears stored preferences and
 * starts the login screen.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

public class TeachListenSecondActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    /**
     * This is the "id" extra set by the first screen, and it is sent as the firstId query
     * parameter.
     */
    private String firstId;
    private TeachListenSecondAdapter adapter;
    /**
     * It holds the rows of the last successful response in adapter order, and stays null until
     * that response arrives.
     */
    List<TeachListenFirstBean.DataDTO> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_teach_listen_second);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initView();
        initData();
    }

    private void initData() {
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        adapter = new TeachListenSecondAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter1, View view, int position) {
                Bundle bundle=new Bundle();
                // Only the id is passed on, because the audio screen sets its own title.
                bundle.putString("id",list.get(position).getId());
                Intent intent=new Intent(TeachListenSecondActivity.this,TeachListenAudioActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The title comes from the tapped top-level entry, so this screen shows that entry's name.
        tvTitle.setText(getIntent().getStringExtra("title"));
        firstId=getIntent().getStringExtra("id");
        // The request starts after firstId is set, since the query is built from it.
        getData();

    }

    private void getData() {
        OkGo.<String>get(ConstantUtils.OptcrseSecondList)
                .params("firstId",firstId)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The second-level response is parsed with the first-level bean type, so both
                // levels must share the same id, title and image fields.
                TeachListenFirstBean bean = JSON.parseObject(response.body(), TeachListenFirstBean.class);
                if (bean.isSuccess()) {
                    list = new ArrayList<>();
                    list.addAll(bean.getData());
                    // Rows are appended once, because getData runs only from initData.
                    adapter.addData(list);
                } else if (!bean.isSuccess() && bean.getStatus() == 44) {
                    ActivityCollector.finishAll();
                    BaseActivity.showTextToastShort(TeachListenSecondActivity.this, "您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(TeachListenSecondActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // All stored preferences are cleared before the login screen opens.
                    SharedPreferencesUtils.clear(TeachListenSecondActivity.this);
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);

        ivBack.setOnClickListener(v -> TeachListenSecondActivity.this.finish());
    }

    /**
     * Same binding as the first screen's adapter, and it uses the same item layout.
     */
    private class TeachListenSecondAdapter extends BaseQuickAdapter<TeachListenFirstBean.DataDTO,TeachListenSecondAdapter.ItemHolder>{

        public TeachListenSecondAdapter() {
            super(R.layout.item_teach_listen);
        }

        @Override
        protected void convert(ItemHolder holder, TeachListenFirstBean.DataDTO dto) {
            // The image address is the fixed media prefix plus the entry's relative path, and the
            // image is loaded at its original size.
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
         * Looks up the image and title views once per holder.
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
