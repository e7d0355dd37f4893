/*
 * Shows the units of one textbook and grade as a two-column grid and opens ChoiceQuestionActivity
 * for the tapped unit. onCreate reads the "datas" extra, then initView reads the other extras and
 * binds the views, and then the adapter is attached. getUnitList runs last: it looks up a JSON
 * array in FtfdTrainingSource under trainingType and a materialsId/gradeId key, turns each element
 * into a UnitBean and hands the list to the adapter. A tap forwards the unit id, the ids this
 * screen received and its position in the list.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.view.prompt.bean.UnitBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.yalantis.ucrop.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 单元选择页
 */
public class UnitSelectActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvList;
    private UnitSelectionAdapter adapter;
    /**
     * Filled from intent extras in initView; of these, only gradeId and materialsId are used for
     * the lookup and passed on.
     */
    private String gradeId, materialsId, areaId, opinion;
    /**
     * Fixed at "1"; it is used both as the lookup type in getUnitList and as the "trainingType"
     * extra sent to the next screen.
     */
    private String trainingType = "1";
    private final String type = "outFtfdUnitDtoList";
    /**
     * The raw "datas" extra, passed on to the next screen as it arrived.
     */
    private String datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_unit_select);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        datas = getIntent().getStringExtra("datas");
        // Must run before the RecyclerView setup below, because rvList is only assigned here, and
        // before getUnitList, which reads gradeId and materialsId set here.
        initView();
        adapter = new UnitSelectionAdapter();
        rvList.setLayoutManager(new GridLayoutManager(this, 2));
        // Two columns with an 8dp gap converted to pixels; false leaves no spacing on the outer
        // edges.
        rvList.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(this, 8), false));
        rvList.setAdapter(adapter);
        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The tapped position indexes the adapter's data directly and is also sent as
                // questionListIndex, so the grid order must match the order of the source JSON
                // array.
                UnitBean mUnitBean = (UnitBean) adapter.getData().get(position);
                Bundle mBundle = new Bundle();
                Intent mIntent = new Intent(UnitSelectActivity.this, ChoiceQuestionActivity.class);
                mBundle.putString("trainingType", trainingType);
                mBundle.putString("unitId", mUnitBean.getId());
                // materialsId goes out under the key "editionId", not under its own name.
                mBundle.putString("editionId", materialsId);
                mBundle.putString("gradeId", gradeId);
                mBundle.putString("datas", datas);
                mBundle.putInt("questionListIndex", position);
                mIntent.putExtras(mBundle);
                UnitSelectActivity.this.startActivity(mIntent);
            }
        });
        // Called after setAdapter so that setList fills an adapter the RecyclerView is already
        // showing.
        getUnitList();
    }


    /**
     * 获取单元列表
     */
    private void getUnitList() {
        FtfdTrainingSource trainingSource_i = new FtfdTrainingSource();
        // The lookup key is materialsId and gradeId joined by "_", e.g. "12" and "3" give
        // "12_3". A missing extra joins in as the text "null".
        JSONArray jsonArray = trainingSource_i.getFtfdTypeList(trainingType, materialsId + "_" + gradeId);
        List<UnitBean> unitList = new ArrayList<>();
        // Builds one UnitBean per array element, in array order; an empty array gives an empty
        // grid.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            UnitBean unitBean = new UnitBean();
            unitBean.setId(object.getString("unitId"));
            unitBean.setName(object.getString("unitName"));
            unitBean.setType(object.getString("type"));
            // The unit's question data is kept as an unparsed JSON string.
            unitBean.setOutFtfdChStemDtoList(object.getString("outFtfdChStemDtoList"));
            unitList.add(unitBean);
        }
        // Replaces the adapter's whole data set with the new list.
        adapter.setList(unitList);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rvList = findViewById(R.id.rv_list);
        ivBack.setOnClickListener(view -> finish());
        // The title is set only inside this check, so it is skipped if there is no intent.
        if (getIntent() != null) {
            opinion = getIntent().getStringExtra("opinion");
            gradeId = getIntent().getStringExtra("gradeId");
            materialsId = getIntent().getStringExtra("materialsId");
            areaId = getIntent().getStringExtra("areaId");
            tvTitle.setText("单元选择");
        }

    }


    /**
     * Binds each unit's name and picks the background image from its type: "1" and "2" each select
     * an icon, and any other type leaves the image view untouched.
     */
    private class UnitSelectionAdapter extends BaseQuickAdapter<UnitBean, UnitSelectionAdapter.ItemHolder> {

        public UnitSelectionAdapter() {
            super(R.layout.item_unit_select);
        }


        @Override
        protected void convert(ItemHolder holder, UnitBean item) {
            holder.tvUnitName.setText(item.getName());
            if ("1".equals(item.type)) {
                holder.ivUnitBg.setImageDrawable(getContext().getDrawable(R.mipmap.icon_unit_01));
            } else if ("2".equals(item.type)) {
                holder.ivUnitBg.setImageDrawable(getContext().getDrawable(R.mipmap.icon_unit_02));
            }
        }

        private class ItemHolder extends BaseViewHolder {
            private TextView tvUnitName;
            private ImageView ivUnitBg;

            public ItemHolder(@NonNull View view) {
                super(view);
                // The views are looked up once, when the holder is created, and reused on every
                // bind.
                tvUnitName = view.findViewById(R.id.tv_unit_name);
                ivUnitBg = view.findViewById(R.id.iv_unit_bg);
            }
        }


    }
}
