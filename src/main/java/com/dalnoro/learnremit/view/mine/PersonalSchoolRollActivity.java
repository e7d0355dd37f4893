/*
 * Shows, creates and edits a student's school-roll record: name, sex, region, school type, school,
 * grade and class. Loading is chained: getSchoolType fills the type list, then getfindUSR fills
 * the ids and labels from the saved record, then getSchoolDetail fetches the schools, grades and
 * classes for that district and type. Each picker writes both a label and an id field and clears
 * the labels that depend on it, so validation forces those fields to be picked again. The text of
 * btnCommit acts as the mode: "保存学籍信息" creates, "修改学籍信息" unlocks a locked record, and "完成修改" sends
 * an update. commitInfo posts the id fields built in onClick and closes the screen on success.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.util.WheelChooseUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.adapter.PopListAdapter;
import com.dalnoro.learnremit.view.activities.bean.GradBean;
import com.dalnoro.learnremit.view.activities.bean.SchoolDetailBean;
import com.dalnoro.learnremit.view.activities.bean.SchoolTypeBean;
import com.dalnoro.learnremit.view.home.bean.RollBean;
import com.dalnoro.learnremit.view.mine.bean.FindUserInfo;
import com.dalnoro.learnremit.weigth.AnimUtil;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in the id fields and the three detail lists. All of them are written from
 * network callbacks and picker listeners and read when the commit button is pressed.
 */
public class PersonalSchoolRollActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private TextView tvSex;
    private TextView tvAddress;
    private TextView tvSchoolType;
    private TextView tvSchoolName;
    private TextView tvStuGrade;
    private TextView tvStuClass;
    private Button btnCommit;
    private TextView tvTitle;
    private ImageView ivBack;

    /**
     * Written only by the address picker listener, and never read in this class.
     */
    public String provinceName;
    public String cityName;
    public String districtName;

    /**
     * These ids are sent on commit. They come either from the saved record in getfindUSR or from
     * the pickers, so a field's label and its id are meant to change together.
     */
    private String provinceId;
    private String cityId;
    private String districtId;
    private String schoolTypeId;
    private String schoolId;
    private String schoolName;
    private String gradeId;
    private String classesId;
    /**
     * Server id of the existing record. It stays null until getfindUSR succeeds, and it is sent
     * only on the update path.
     */
    private String stuId;
    private String address;
    private WheelChooseUtils wheelChooseUtils;
    private PopupWindow popupWindow;
    /**
     * bgAlpha holds the last window alpha that the animation applied. bright says whether the next
     * toggleBright call dims (false) or restores (true). It starts false because the window starts
     * fully opaque.
     */
    private float bgAlpha = 1f;
    private boolean bright = false;

    /**
     * Index and id line up: position 0 has id "0" and position 1 has id "1". getfindUSR and the
     * popup both depend on that match.
     */
    private List<GradBean> sexlist = new ArrayList<>();
    /**
     * Stays empty until getSchoolType succeeds. getfindUSR only runs after that.
     */
    private List<SchoolTypeBean.DataDTO> schoolTypeList = new ArrayList<>();
    /**
     * Replaced on each successful getSchoolDetail call and left as they were when it fails. The
     * school, grade and class pickers read whatever the most recent successful response held.
     */
    List<SchoolDetailBean.DataDTO.SchoolInfoDTO> schoolInfoDTOS = new ArrayList<>();
    List<SchoolDetailBean.DataDTO.SchoolGradeDTO> schoolGradeDTOS = new ArrayList<>();
    List<SchoolDetailBean.DataDTO.SchoolClassesDTO> schoolClassesDTOS = new ArrayList<>();

    /**
     * Request code used to match the SearchSchoolActivity result in onActivityResult.
     */
    private static final int OPINIONSCHOOL = 111;
    /**
     * Defaults to 0. A create commit still needs tvSex to be non-empty, and that label is set only
     * by getfindUSR or the sex popup, and both also set sexId.
     */
    int sexId;
    private String realname;

    /**
     * The helper is built in the constructor and gets this activity, so it exists before any click
     * handler runs.
     */
    public PersonalSchoolRollActivity() {
        wheelChooseUtils = new WheelChooseUtils(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setPaddingSmart and initViews because both look up views
        // by id. initViews must run before initDatas because the network callbacks write into
        // those views.
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_school_roll);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initViews();
        initDatas();
    }

    private void initViews() {
        etName = findViewById(R.id.et_name);
        tvSex = findViewById(R.id.tv_sex);
        tvAddress = findViewById(R.id.tv_address);
        tvSchoolType = findViewById(R.id.tv_school_type);
        tvSchoolName = findViewById(R.id.tv_school_name);
        tvStuGrade = findViewById(R.id.tv_stu_grade);
        tvStuClass = findViewById(R.id.tv_stu_class);
        btnCommit = findViewById(R.id.btn_commit);
        tvSex.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvSchoolType.setOnClickListener(this);
        tvSchoolName.setOnClickListener(this);
        tvStuGrade.setOnClickListener(this);
        tvStuClass.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("我的学籍");

        // The order matters: getfindUSR uses the server's sex value directly as an index here, so
        // sex 1 shows "男".
        sexlist.add(new GradBean("0", "女"));
        sexlist.add(new GradBean("1", "男"));

    }

    /**
     * Starts the load chain. Type names must be present before the record arrives, because
     * getfindUSR matches the record's type key against schoolTypeList.
     */
    private void initDatas() {
        getSchoolType();
    }

    //获取学校详情
    private void getSchoolDetail(String districtId, String type) {
        // There is no onError override, so a failed request leaves the previous lists in place. A
        // response whose success is not "true" does the same.
        OkGo.<String>post(ConstantUtils.SchoolDetail)
                .params("districtId", districtId)
                .params("type", type)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Closes the loading dialog for the first-load chain: getSchoolType opens
                        // it and leaves it showing when it hands off to getfindUSR.
                        dismissLoadingDialog();
                        SchoolDetailBean schoolDetailBean = JSON.parseObject(response.body(), SchoolDetailBean.class);
                        if ("true".equals(schoolDetailBean.getSuccess())) {
                            // Copies the server lists into new ArrayLists. The tv_school_name case
                            // casts schoolInfoDTOS to Serializable, and ArrayList is Serializable.
                            schoolInfoDTOS = new ArrayList<>(schoolDetailBean.getData().getSchoolInfo());
                            schoolGradeDTOS = new ArrayList<>(schoolDetailBean.getData().getSchoolGrade());
                            schoolClassesDTOS = new ArrayList<>(schoolDetailBean.getData().getSchoolClasses());
                        }
                    }
                });
    }

    //获取学校类型
    private void getSchoolType() {
        // Shown once for the whole chain. Each branch that ends the chain dismisses it: the two
        // failure branches here, onError, and getfindUSR's own callbacks.
        showLoadingDialog();
        OkGo.<String>post(ConstantUtils.SchoolType)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        SchoolTypeBean schoolTypeBean = JSON.parseObject(response.body(), SchoolTypeBean.class);
                        // Success replaces the list and moves on to fetching the record. The
                        // dialog stays open for that second request.
                        if ("true".equals(schoolTypeBean.getSuccess())) {
                            schoolTypeList = new ArrayList<>();
                            schoolTypeList.addAll(schoolTypeBean.getData());
                            getfindUSR();

                        } else if (schoolTypeBean.getSuccess().equals("false") && schoolTypeBean.getStatus().equals("44")) {
                            dismissLoadingDialog();
                            ActivityCollector.finishAll();
                            showTextToastShort(PersonalSchoolRollActivity.this, "您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // The start goes through the application context, not an activity, and
                            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity
                            // from a non-activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            getApplication().startActivity(intent);
                        } else {
                            dismissLoadingDialog();
                            showTextToastShort(PersonalSchoolRollActivity.this, schoolTypeBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PersonalSchoolRollActivity.this, "网络请求失败");
                    }
                });
    }

    //获取用户信息
    private void getfindUSR() {
        // Runs only from getSchoolType's success path, so schoolTypeList is already filled when
        // the type lookup below runs.
        OkGo.<String>post(ConstantUtils.findUSR)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        FindUserInfo userInfo = JSON.parseObject(response.body(), FindUserInfo.class);
                        // When a record exists, the ids and every label are filled from it, the
                        // school detail lists are fetched, and the form is locked. When none
                        // exists, the form stays editable in create mode.
                        if (userInfo.isSuccess()) {
                            stuId = userInfo.getData().getId();
                            provinceId = userInfo.getData().getProvinceId();
                            cityId = userInfo.getData().getCityId();
                            districtId = userInfo.getData().getDistrictId();
                            schoolId = userInfo.getData().getSchoolId();
                            classesId = userInfo.getData().getClassesId();
                            realname = userInfo.getData().getRealname();
                            sexId = userInfo.getData().getSex();
                            tvStuGrade.setText(userInfo.getData().getSchoolGrade().getName());
                            gradeId = userInfo.getData().getGradeId();
                            etName.setText(realname);
                            // The raw sex value is an index into sexlist, not a lookup by id.
                            // Example: sex 0 gives position 0, "女".
                            tvSex.setText("" +sexlist.get(userInfo.getData().getSex()).getGradName());
                            address = userInfo.getData().getProvince().getName() + "," +
                                    userInfo.getData().getCity().getName() + "," +
                                    userInfo.getData().getDistrict().getName();
                            tvAddress.setText(address);
                            schoolTypeId = userInfo.getData().getSchoolInfo().getType();
                            tvSchoolName.setText(userInfo.getData().getSchoolInfo().getName());
                            tvStuClass.setText(userInfo.getData().getSchoolClasses().getName());
                            // Linear search by mkey for the label of the record's type. When no
                            // key matches, tvSchoolType keeps its previous text.
                            for (int i = 0; i < schoolTypeList.size(); i++) {
                                if (schoolTypeList.get(i).getMkey().equals(schoolTypeId)) {
                                    tvSchoolType.setText(schoolTypeList.get(i).getMval());
                                    break;
                                }
                            }
                            // Loads the lists that the school, grade and class pickers need, so
                            // editing later starts with the record's district and type.
                            getSchoolDetail(districtId, schoolTypeId);

                            // Locks the form for viewing. Pressing the button with this label
                            // unlocks it again through clickableState(true).
                            clickableState(false);
                            btnCommit.setText("修改学籍信息");
                        } else {
                            btnCommit.setText("保存学籍信息");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PersonalSchoolRollActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * Turns all inputs on or off together. The name field is controlled through focusability and
     * the picker labels through clickability.
     */
    private void clickableState(boolean state) {
        etName.setFocusableInTouchMode(state);
        etName.setFocusable(state);
        // The name field gets focus only when unlocking, so locking never pulls the keyboard up.
        if (state) {
            etName.requestFocus();
        }
        tvSex.setClickable(state);
        tvAddress.setClickable(state);
        tvSchoolType.setClickable(state);
        tvSchoolName.setClickable(state);
        tvStuGrade.setClickable(state);
        tvStuClass.setClickable(state);
    }

    /**
     * One handler serves every clickable view. initViews registers this activity on them, so a
     * locked label ignores clicks because it is not clickable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Checks run top to bottom. The first empty label shows its own toast and stops
                // the commit, so a toast names only one missing field at a time.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    showTextToastShort(this, "请输入学生姓名");
                    return;
                }
                if (TextUtils.isEmpty(tvSex.getText().toString())) {
                    showTextToastShort(this, "请选择性别");
                    return;
                }
                if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                    showTextToastShort(this, "请选择市县区");
                    return;
                }
                if (TextUtils.isEmpty(tvSchoolType.getText().toString())) {
                    showTextToastShort(this, "请选择学校类型");
                    return;
                }
                if (TextUtils.isEmpty(tvSchoolName.getText().toString())) {
                    showTextToastShort(this, "请选择学校名称");
                    return;
                }
                if (TextUtils.isEmpty(tvStuGrade.getText().toString())) {
                    showTextToastShort(this, "请选择年级");
                    return;
                }
                if (TextUtils.isEmpty(tvStuClass.getText().toString())) {
                    showTextToastShort(this, "请选择班级");
                    return;
                }
                // Matched by substring. Only the create label "保存学籍信息" contains "保存", so this
                // branch always means a new record.
                if (btnCommit.getText().toString().contains("保存")) {
                    HttpParams params = new HttpParams();
                    params.put("realname", etName.getText().toString());
                    params.put("sex", sexId);
                    params.put("provinceId", provinceId);
                    params.put("cityId", cityId);
                    params.put("districtId", districtId);
                    params.put("schoolId", schoolId);
                    params.put("gradeId", gradeId);
                    params.put("classesId", classesId);
                    // An empty id marks a create request, and the update branch sends stuId here
                    // instead.
                    params.put("id", "");
                    commitInfo(params);
                } else if (btnCommit.getText().toString().equals("修改学籍信息")) {
                    clickableState(true);
                    btnCommit.setText("完成修改");
                    // Clearing the grade forces a new pick. With tvStuGrade empty, the next press
                    // stops at the "请选择年级" check until the grade picker sets both the label and
                    // gradeId.
                    tvStuGrade.setText("");
                    gradeId = "";
                } else {
                    // Update path, reached when the label reads "完成修改". It sends the same fields
                    // as create plus the record's stuId.
                    HttpParams params = new HttpParams();
                    params.put("realname", etName.getText().toString());
                    params.put("id", stuId);
                    params.put("sex", sexId);
                    params.put("provinceId", provinceId);
                    params.put("cityId", cityId);
                    params.put("districtId", districtId);
                    params.put("schoolId", schoolId);
                    params.put("gradeId", gradeId);
                    params.put("classesId", classesId);
                    commitInfo(params);
                }
                break;

            case R.id.tv_sex:
                // Opens the sex popup anchored to the commit button and dims the window. The
                // popup's dismiss listener calls toggleBright a second time to restore it.
                show(btnCommit, sexlist, tvSex);
                toggleBright();
                break;

            case R.id.tv_address:
                wheelChooseUtils.showAddressPickerView();
                // The listener is registered after the picker is shown and replaces any earlier
                // one. A chosen address overwrites all three region ids.
                wheelChooseUtils.setAddressListener((address, province, city, district, districtCode, provinceCode, cityCode) -> {
                    tvAddress.setText(province + "," + city + "," + district);
                    provinceName = province;
                    cityName = city;
                    districtName = district;
                    districtId = districtCode;
                    cityId = cityCode;
                    provinceId = provinceCode;
                    // A new region makes the previous school, type, grade and class invalid, so
                    // their labels are cleared and validation demands they be picked again.
                    tvSchoolName.setText("");
                    tvSchoolType.setText("");
                    tvStuGrade.setText("");
                    tvStuClass.setText("");
                });
                break;

            case R.id.tv_school_type:
                List<String> namelist = new ArrayList<>();
                // School types are offered only after a district is known, because choosing a type
                // immediately fetches schools for districtId.
                if (TextUtils.isEmpty(districtId)) {
                    Toast.makeText(this, "请先选择市县区", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < schoolTypeList.size(); i++) {
                    namelist.add(schoolTypeList.get(i).getMval());
                }
                if (namelist.size() == 0) {
                    Toast.makeText(this, "未查询到学校类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The picker's option index works for both namelist and schoolTypeList because
                // namelist was built from schoolTypeList in the same order.
                wheelChooseUtils.showOneDataPicker(this, namelist, "请选择学校类型");
                wheelChooseUtils.setListener(option -> {
                    tvSchoolType.setText(namelist.get(option));
                    schoolTypeId = schoolTypeList.get(option).getMkey();
                    tvSchoolName.setText("");
                    tvStuGrade.setText("");
                    tvStuClass.setText("");
                    // The request is asynchronous, so the school, grade and class pickers keep
                    // showing the old lists until the response replaces them.
                    getSchoolDetail(districtId, schoolTypeId);
                });
                break;

            case R.id.tv_school_name:
                // The empty-list check runs before the type check, so with no loaded schools this
                // toast wins even when no type is chosen.
                if (schoolInfoDTOS.size() == 0) {
                    Toast.makeText(this, "未查询到学校", Toast.LENGTH_SHORT).show();
                    tvSchoolName.setText("");
                    return;
                }
                if (TextUtils.isEmpty(tvSchoolType.getText().toString())) {
                    Toast.makeText(this, "请先选择学校类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, SearchSchoolActivity.class);
                // The whole school list is handed to the search screen. The pick comes back
                // through onActivityResult with OPINIONSCHOOL.
                intent.putExtra("schoolInfo", (Serializable) schoolInfoDTOS);
                startActivityForResult(intent, OPINIONSCHOOL);
                break;

            case R.id.tv_stu_grade:
                List<String> nameGradelist = new ArrayList<>();
                // Grade names are built in the same order as schoolGradeDTOS, so the picker option
                // indexes both lists.
                for (int i = 0; i < schoolGradeDTOS.size(); i++) {
                    nameGradelist.add(schoolGradeDTOS.get(i).getName());
                }
                if (nameGradelist.size() == 0) {
                    Toast.makeText(this, "未查询到年级信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                wheelChooseUtils.showOneDataPicker(this, nameGradelist, "请选择年级");
                wheelChooseUtils.setListener(option -> {
                    tvStuGrade.setText(nameGradelist.get(option));
                    // Changing the grade clears the class label, so a class must be picked again
                    // before commit.
                    tvStuClass.setText("");
                    gradeId = schoolGradeDTOS.get(option).getId();
                });
                break;

            case R.id.tv_stu_class:
                List<String> classesNamelist = new ArrayList<>();
                for (int i = 0; i < schoolClassesDTOS.size(); i++) {
                    classesNamelist.add(schoolClassesDTOS.get(i).getName());
                }
                if (classesNamelist.size() == 0) {
                    Toast.makeText(this, "未查询到班级信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                wheelChooseUtils.showOneDataPicker(this, classesNamelist, "请选择班级");
                wheelChooseUtils.setListener(option -> {
                    tvStuClass.setText(classesNamelist.get(option));
                    // Only classesId changes here. The grade chosen before is left as it is.
                    classesId = schoolClassesDTOS.get(option).getId();
                });
                break;
        }

    }

    private void commitInfo(HttpParams params) {
        // Posts whatever params the caller built. Create and update go to the same endpoint, told
        // apart only by the "id" value.
        OkGo.<String>post(ConstantUtils.saveUSR).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is parsed once with org.json to read success and message. fastjson
                // parses it again as RollBean only when success is "true".
                JSONObject jsonObject = null;
                String message = "";
                try {
                    jsonObject = new JSONObject(response.body());
                    // 获取message字段
                    message = jsonObject.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A toast always appears. A body that is not JSON at all shows an empty message.
                if (jsonObject != null) {

                    if ("true".equals(jsonObject.optString("success"))) {
                        RollBean rollBean = JSON.parseObject(response.body(), RollBean.class);
                        showTextToastShort(PersonalSchoolRollActivity.this, rollBean.getMessage());
                        // The label still reads "保存…" only on the create path. There the caller
                        // gets result code 1 and the screen closes. Otherwise the id returned by
                        // the server replaces stuId and the screen closes.
                        if (btnCommit.getText().toString().contains("保存")) {
                            setResult(1);
                            finish();
                        } else {
                            // Used only on the update path, so rollBean's data must carry an id
                            // there.
                            stuId = rollBean.getData().getId();
                            finish();
                        }
                    } else {
                        showTextToastShort(PersonalSchoolRollActivity.this, message);
                    }
                } else {
                    showTextToastShort(PersonalSchoolRollActivity.this, message);
                }


            }

            // Network failure leaves the form and the button label as they were, so the user can
            // press commit again.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showTextToastShort(PersonalSchoolRollActivity.this, "网络请求失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only result code 1 from the school search, with extras present. Any other result
        // leaves schoolId and the labels unchanged.
        if (requestCode == OPINIONSCHOOL && resultCode == 1) {
            if (data != null) {
                schoolId = data.getStringExtra("schoolId");
                schoolName = data.getStringExtra("schoolName");
                tvSchoolName.setText(schoolName);
                // A new school invalidates the grade and class labels, so both must be picked
                // again. Their ids keep the old values until then.
                tvStuGrade.setText("");
                tvStuClass.setText("");
            }
        }
    }

    /**
     * Shows a list popup of gradBeans and writes the chosen name into gradeName.
     */
    public void show(View v, List<GradBean> gradBeans, final TextView gradeName) {
        // When a popup is already showing, nothing new is built.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_pop_windows, null);
        popupWindow = new PopupWindow(linearLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Makes the popup focusable, so it takes touch and key input while it is open.
        popupWindow.setFocusable(true);
        ListView listView = linearLayout.findViewById(R.id.listView);
        PopListAdapter gradAdapter = new PopListAdapter(this, gradBeans);
        listView.setAdapter(gradAdapter);
        gradAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                gradeName.setText(gradBeans.get(position).getGradName());
                // sexId is read from sexlist by position, not from gradBeans, so any list passed
                // in must match sexlist index for index. The tv_sex case does this by passing
                // sexlist itself.
                sexId = Integer.valueOf(sexlist.get(position).getGradId());
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Positions the popup using the anchor's on-screen y taken just above.
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Every way of closing the popup, whether an item, cancel or outside touch, runs this
        // listener, which restores brightness.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        linearLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Calls are meant to come in pairs. With bright false, 1.5 - progress runs 1.0 down to 0.5
     * over 350 ms, which dims. On the next call wasBright is true and alpha runs 0.5 up to 1.0,
     * which restores.
     */
    private void toggleBright() {
        // The old state is captured before flipping, because the listener runs later on animation
        // frames after bright has already changed.
        final boolean wasBright = bright;
        bright = !bright;
        //三个参数分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.5f--1f的
        AnimUtil animUtil = new AnimUtil();
        animUtil.setValueAnimator(0.5f, 1f, 350);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                //由于一开始bgAlpha = 1f,也就是性对应着这里的1f。
                //为了显示的效果从0.5-1f,所以需要维持这样的状态。
                //因此这里在bright = false的时候(及第一次进入的时候), 将bgAlpha =  1.5f - progress,
                //从而保证了数值从0.5--1.0f的变化
                bgAlpha = wasBright ? progress : (1.5f - progress);
                // Applied on each animation frame. The final value stays in bgAlpha.
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.startAnimator();
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of this activity's whole window, which is what makes it look dimmed
        // behind the popup, and also sets the dim-behind flag.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
