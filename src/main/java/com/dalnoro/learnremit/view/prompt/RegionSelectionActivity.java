/*
 * Loads a province, city and area list from the server and shows it as a three-level tree in a
 * wrapping flex layout. initView reads three ids from the intent, and onCreate passes them to the
 * tree adapter when it builds it. getRegion sends the request behind a loading dialog and, when
 * the body reports success, passes the "region" array to getRegionSuccess. That method maps the
 * array to ProvinceModel objects, turns them into tree nodes and replaces the adapter's list.
 */
package com.dalnoro.learnremit.view.prompt;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.prompt.expandList.FirstNode;
import com.dalnoro.learnremit.view.prompt.expandList.NodeTreeAdapter;
import com.dalnoro.learnremit.view.prompt.expandList.SecondNode;
import com.dalnoro.learnremit.view.prompt.expandList.ThirdNode;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.pickerview.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionSelectionActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private NodeTreeAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Set from intent extras in initView, passed to the tree adapter's constructor, and opinion
     * also becomes the screen title.
     */
    private String opinion, gradeId, materialsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_region_select);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // initView must run before the adapter is constructed, because the three ids are read from
        // the intent there and the constructor receives them as values.
        initView();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //是否可滑动。建议返回true
                return true;
            }
        };
        // Row direction with wrapping lays items side by side and moves to a new line when a row
        // is full.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        //flexWrap属性
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        mRecyclerView.setLayoutManager(flexboxLayoutManager);
        adapter = new NodeTreeAdapter(opinion, gradeId, materialsId);
        mRecyclerView.setAdapter(adapter);
        // The adapter is attached empty; getRegion fills it only after the server answers.
        getRegion();

    }


    private void getRegion(){
        // The loading dialog is dismissed in onSuccess and in onError.
        showLoadingDialog();
        OkGo.get(ConstantUtils.ftfdRegion).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                JSONObject jsonObject = null;
                // If the body is not valid JSON, jsonObject stays null and the user sees a short
                // message.
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegionSelectionActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
                if (jsonObject != null) {
                    String message = jsonObject.optString("message");
                    String success = jsonObject.optString("success");
                    // Success is checked as a string; optString turns a JSON boolean true into
                    // "true", so both true and "true" pass, and any other value shows the server's
                    // message instead.
                    if ("true".equals(success)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray region = data.optJSONArray("region");
                        getRegionSuccess(region);
                    } else {
                        Toast.makeText(RegionSelectionActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The loading dialog is also dismissed here, so a failed request does not leave it
                // on screen.
                super.onError(response);
                dismissLoadingDialog();
                Toast.makeText(RegionSelectionActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });

    }




    private void getRegionSuccess(JSONArray jsonArray) {
        ArrayList<ProvinceModel> provinceList = new ArrayList<>();
        // One try wraps the whole loop, so an element that fails to map stops parsing there, and
        // the provinces mapped before it are still shown.
        try {
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                ProvinceModel provinceModel = gson.fromJson(object.toString(), ProvinceModel.class);
                provinceList.add(provinceModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each province becomes a FirstNode holding its name, each city a SecondNode with name and
        // id, and each area a ThirdNode with name and id.
        List<BaseNode> entityList = new ArrayList();
        for (int i = 0; i < provinceList.size(); i++) {
            List<BaseNode> secondList = new ArrayList<>();
            for (int j = 0; j < provinceList.get(i).getCityList().size(); j++) {
                List<BaseNode> thirdList = new ArrayList<>();
                // A city whose area list is null or empty gets one placeholder ThirdNode with
                // empty name and id, so every city has at least one child. For example, a province
                // with two cities, the first having three areas and the second none, yields one
                // FirstNode with two SecondNodes holding three and one ThirdNodes.
                if (provinceList.get(i).getCityList().get(j).getArea() == null || provinceList.get(i).getCityList().get(j).getArea().size() == 0) {
                    thirdList.add(new ThirdNode(thirdList, "", ""));
                } else {
                    for (int k = 0; k < provinceList.get(i).getCityList().get(j).getArea().size(); k++) {
                        String cityName = provinceList.get(i).getCityList().get(j).getArea().get(k).getCityname();
                        String cityId = provinceList.get(i).getCityList().get(j).getArea().get(k).getId();
                        thirdList.add(new ThirdNode(thirdList, cityName, cityId));
                    }
                }

                String cityName = provinceList.get(i).getCityList().get(j).getCityname();
                String cityId = provinceList.get(i).getCityList().get(j).getId();
                secondList.add(new SecondNode(thirdList, cityName, cityId));
            }
            // Provinces are passed only by name; no province id reaches the tree.
            entityList.add(new FirstNode(secondList, provinceList.get(i).getName()));
        }
        adapter.setList(entityList);
    }



    private void initView(){
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        if (getIntent() != null) {
            opinion = getIntent().getStringExtra("opinion");
            gradeId = getIntent().getStringExtra("gradeId");
            materialsId = getIntent().getStringExtra("materialsId");
            // The title text is the "opinion" extra itself and is set only when an intent exists.
            tvTitle.setText(opinion);
        }
        ivBack.setOnClickListener(v -> finish());
    }
}
