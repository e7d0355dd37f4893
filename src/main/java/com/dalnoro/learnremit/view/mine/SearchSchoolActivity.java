/*
 * Lets the user pick a school from a list passed in by the caller, narrow it by typed text, and
 * return the choice as an activity result. onCreate reads the serialized list from the
 * "schoolInfo" extra, copies each entry into an id/name GradBean in list, and binds the adapter to
 * list. Each text edit rebuilds list from the full schoolInfoDTOS, so the source stays whole while
 * list holds the visible subset. Tapping a row returns its id and name with result code 1.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.view.activities.bean.GradBean;
import com.dalnoro.learnremit.view.activities.bean.SchoolDetailBean;
import com.dalnoro.learnremit.view.mine.adapter.SchoolAdapter;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchSchoolActivity extends BaseActivity {

    RecyclerView recyclerView;
    private EditText etSearch;

    /**
     * This is the full, unfiltered source from the intent. Every filter pass starts from it, so it
     * must not be trimmed.
     */
    List<SchoolDetailBean.DataDTO.SchoolInfoDTO> schoolInfoDTOS = new ArrayList<>();
    /**
     * Holds the rows currently shown. The adapter holds this same instance, so it is cleared and
     * refilled in place, never reassigned.
     */
    List<GradBean> list = new ArrayList<>();
    SchoolAdapter adapter;
    private String schoolId, schoolName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_search_school);

        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode( this,true);
        initView();
        // The adapter is created only when the extra holds at least one school.
        if (getIntent().getExtras()!=null){
            schoolInfoDTOS = (List<SchoolDetailBean.DataDTO.SchoolInfoDTO>) getIntent().getSerializableExtra("schoolInfo");
            if (schoolInfoDTOS!=null&&schoolInfoDTOS.size()!=0){
                for (int i = 0; i < schoolInfoDTOS.size(); i++) {
                    // Each school becomes a GradBean with the same id and name, in source order.
                    list.add(new GradBean(schoolInfoDTOS.get(i).getId(), schoolInfoDTOS.get(i).getName()));
                }
                adapter = new SchoolAdapter(list);
                recyclerView.setAdapter(adapter);
            }
        }
        // initClick registers the item click on the adapter, so it runs after the adapter is set
        // up.
        initClick();
    }



    private void initClick() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-sensitive substring match against the whole current text. An
                // empty box matches every name and restores the full list. With "North High" and
                // "South High", typing "North" leaves one row, and clearing the box brings back
                // both.
                showLoadingDialog();
                list.clear();
                for (int i = 0; i < schoolInfoDTOS.size(); i++) {
                    if (schoolInfoDTOS.get(i).getName().contains(etSearch.getText().toString())) {
                        list.add(new GradBean(schoolInfoDTOS.get(i).getId(), schoolInfoDTOS.get(i).getName()));
                    }
                }
                dismissLoadingDialog();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the filtered list, so the id and name come from the visible
                // row, not from its index in the source.
                schoolId = list.get(position).getGradId();
                schoolName = list.get(position).getGradName();
                Intent intent = new Intent();
                intent.putExtra("schoolId", schoolId);
                intent.putExtra("schoolName", schoolName);
                // Callers must check for result code 1; the extras schoolId and schoolName carry
                // the choice.
                setResult(1, intent);
                finish();
            }
        });
    }



    /**
     * Sets up a vertical linear layout only; the adapter is attached later in onCreate.
     */
    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        etSearch = findViewById(R.id.et_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
