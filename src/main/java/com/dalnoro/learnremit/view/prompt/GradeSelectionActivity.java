/*
 * Shows a grade list fetched from the server and, when a row is tapped, opens
 * MaterialsSelectionActivity with the area id, the chosen grade id and the incoming opinion text
 * extended by "-" and the grade name. onCreate binds the views, then attaches the adapter to the
 * shared list ls, then starts the request. The request callback appends to ls and notifies the
 * adapter, so the adapter must exist before any response can arrive. Rows alternate between two
 * background images by position.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.prompt.bean.GradeSelectionBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeSelectionActivity extends BaseActivity {


    private ImageView ivBack;
    private RecyclerView rvGrade;
    /**
     * Breadcrumb text from the previous screen; the click handler builds on it for the next
     * screen.
     */
    private String opinion;
    private String areaId;
    GradeAdapter gradeAdapter;
    /**
     * The adapter is built on this same list, and the click handler indexes it by position, so
     * rows are changed only through ls followed by a notify call.
     */
    List<GradeSelectionBean.DataDTO> ls = new ArrayList<>();
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_grade_select);
        // Needs the inflated rl_title view, so it has to come after setContentView.
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);


        // Order matters: initView binds rvGrade, which initData needs, and initData creates
        // gradeAdapter, which the getGradeList callback uses.
        initView();
        initData();
        getGradeList();
    }

    /**
     * Plain GET on ConstantUtils.ftfdGrade with no parameters; the server's message is shown when
     * success is not "true".
     */
    private void getGradeList() {
        OkGo.<String>get(ConstantUtils.ftfdGrade)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // If the body is not valid JSON, jsObj stays null and a toast reports
                        // that the response could not be read.
                        JSONObject jsObj =null;
                        try {
                            jsObj = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(GradeSelectionActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                        if (jsObj != null) {
                            // {"success":"true"/"false","message":"result",data:{***}}
                            String message = jsObj.optString("message");
                            String success = jsObj.optString("success");

                            // optString turns a JSON boolean true into "true" as well, so both a
                            // boolean and a string flag pass this check.
                            if ("true".equals(success)){
                                // The body is parsed again with fastjson into the bean; its
                                // entries are appended, not swapped in, so a second call would add
                                // rows after the existing ones.
                                GradeSelectionBean gradeSelectionBean = JSON.parseObject(response.body(), GradeSelectionBean.class);
                                ls.addAll(gradeSelectionBean.getData());
                                gradeAdapter.notifyDataSetChanged();
                            }else {
                                Toast.makeText(GradeSelectionActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    private void initData() {
        gradeAdapter = new GradeAdapter(ls);
        rvGrade.setAdapter(gradeAdapter);
        gradeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // For example, opinion "X" and grade name "Y" give "X-Y" as the next screen's
                // opinion.
                StringBuilder builder = new StringBuilder(opinion);
                builder.append("-");
                Bundle bundle = new Bundle();
                // Read again from the intent; this is the same extra initView stores in areaId.
                bundle.putString("areaId",getIntent().getStringExtra("areaId"));
                // position indexes ls directly, which matches the rows because the adapter shows
                // ls.
                bundle.putString("gradeId",ls.get(position).getId());
                bundle.putString("opinion",builder.append(ls.get(position).getName()).toString());
                Intent intent = new Intent(GradeSelectionActivity.this, MaterialsSelectionActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        rvGrade = findViewById(R.id.rv_grade);
        tvTitle = findViewById(R.id.tv_title);
        ivBack.setOnClickListener(view -> finish());
        if (getIntent() != null) {
            opinion = getIntent().getStringExtra("opinion");
            areaId = getIntent().getStringExtra("areaId");
            tvTitle.setText("年级选择");

        }

    }

    /**
     * Binds each grade's name and alternates the row background.
     */
    private static class GradeAdapter extends BaseQuickAdapter<GradeSelectionBean.DataDTO, ItemHolder> {

        public GradeAdapter(List<GradeSelectionBean.DataDTO> ls) {
            super(R.layout.item_grade_select, ls);
        }

        @Override
        protected void convert(ItemHolder holder, GradeSelectionBean.DataDTO dataDTO) {
            // The item's index in the adapter data picks the background: indexes 0, 2, 4 get
            // bg_01, and 1, 3, 5 get bg_02.
            int itemPosition = getItemPosition(dataDTO);
            if (itemPosition % 2 == 0) {
                holder.ivGrade.setImageDrawable(getContext().getDrawable(R.mipmap.ic_grade_bg_01));
            } else {
                holder.ivGrade.setImageDrawable(getContext().getDrawable(R.mipmap.ic_grade_bg_02));
            }
            holder.tvGrade.setText(dataDTO.getName());

        }

    }

    /**
     * Looks up the two row views once per holder, so convert does no view lookups.
     */
    private static class ItemHolder extends BaseViewHolder {
        private TextView tvGrade;
        private ImageView ivGrade;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tvGrade = itemView.findViewById(R.id.tv_grade);
            ivGrade = itemView.findViewById(R.id.iv_grade_bg);
        }
    }
}
