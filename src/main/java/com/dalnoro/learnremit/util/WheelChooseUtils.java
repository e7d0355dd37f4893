/*
 * Builds and shows bottom pickers from the pickerview library for one Activity: a one- or
 * two-level options picker, a single-list picker, a province/city/area picker loaded from
 * city.json on an AsyncTask, a date picker and an hour-minute picker. Each show call builds a new
 * pickerView or pvCustomTime and replaces the previous one. Results go out through OnPickerText,
 * OnSelectListener or OnAddressSelectListener. The wheel, date and time pickers call OnPickerText
 * without a null check, so it must be set before the user confirms or cancels. setOnDestory
 * cancels the address loading task.
 */
package com.dalnoro.learnremit.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.weigth.DateUtils;
import com.dalnoro.learnremit.weigth.pickerview.GetJsonDataUtil;
import com.dalnoro.learnremit.weigth.pickerview.ProvinceModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelChooseUtils {
    public OptionsPickerView pickerView;
    public TimePickerView pvCustomTime;
    /**
     * First-level items of showWheelAbout; the selection callback reads this field when the user
     * confirms.
     */
    private List<String> options1Item = new ArrayList<>();
    /**
     * One second-level list per first-level entry, or empty when there is no second level; the
     * callback uses isEmpty to tell the two cases apart.
     */
    private List<List<String>> options2Item = new ArrayList<>();
    private List<List<List<String>>> options3Item = new ArrayList<>();
    private Activity mActivity;
    private String itemOne = "";
    private String itemTwo = "";
    /**
     * Holds only the most recent address loading task, so setOnDestory can cancel it.
     */
    private AsyncTask mAsyncTask;
    private PopupWindow mPopupWindow;
    private OnSelectListener mListener;
    private OnAddressSelectListener mAddressListener;
    /**
     * Provinces parsed by the background task and read again by the address selection callback.
     */
    private ArrayList<ProvinceModel> options1Items;
    public OnPickerText mPickerTextListener;

    public WheelChooseUtils(Activity ac) {
        mActivity = ac;
    }

    /**
     * cancel(true) makes isCancelled() true inside doInBackground and stops onPostExecute from
     * running, so no picker is shown after the Activity goes away.
     */
    public void setOnDestory() {
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
    }

    public void setPickerTextListener(OnPickerText pickerText) {
        mPickerTextListener = pickerText;
    }


    /**
     * Shows a one- or two-level picker. The same second-level list is used for every first-level
     * entry. If secondItems is null, only firstItems is shown; if firstItems is null, the picker
     * shows with no data.
     */
    public void showWheelAbout(List<String> firstItems, List<String> secondItems, List<String> thirdItems) {
        // The picker is built first and filled at the end of this method. The callback reads
        // options1Item and options2Item at selection time, not when the picker is built.
        pickerView = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                StringBuilder stringBuilder = new StringBuilder();
                // The result is "first,second", for example "A,B". With no second level it is
                // only "first" and the second part is null.
                String second = options2Item.isEmpty() ? null : options2Item.get(options1).get(option2);
                // options1 indexes firstItems. With a second level, option2 indexes the shared
                // second list.
                stringBuilder.append(options1Item.get(options1));
                if (second != null) {
                    stringBuilder.append(",");
                    stringBuilder.append(second);
                }
                // Province carries the first-level text, city the second-level text or null, and
                // area is always null. For example, firstItems ["A","B"] and secondItems ["x","y"]
                // with positions 1 and 0 give "B,x", "B", "x", null.
                mPickerTextListener.setText(stringBuilder.toString(), options1Item.get(options1), second, null);
            }
        })

                .setDividerColor(mActivity.getResources().getColor(R.color.color_an))
                .setTextColorCenter(mActivity.getResources().getColor(R.color.black)) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .setLayoutRes(R.layout.address_picker_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // Both views come from address_picker_view; the library's own title bar is
                        // not used.
                        TextView tv_address_unit = v.findViewById(R.id.tv_address_view_commit);
                        TextView tv_address_cancel = v.findViewById(R.id.tv_address_view_cancel);
                        tv_address_unit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData runs onOptionsSelect above with the current wheel
                                // positions.
                                pickerView.returnData();
                            }
                        });
                        tv_address_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel is reported as the literal text "cancel", so listeners
                                // must tell it apart from real picks.
                                mPickerTextListener.setText("cancel", null, null, null);
                                pickerView.dismiss();
                            }
                        });
                    }
                })
                .build();

        // When firstItems is null this field becomes null. getOptions1Item then returns an empty
        // list and setPicker is not called.
        options1Item = firstItems;
        if (firstItems != null && secondItems != null) {
            // options2Item outlives each call, so it is cleared first; otherwise entries from an
            // earlier call would pile up and shift the indices.
            options2Item.clear();
            for (int i = 0; i < firstItems.size(); i++) {
                // The same list instance is added once per first-level entry. For example, 3
                // entries give 3 references to secondItems.
                options2Item.add(secondItems);
            }
            //二级联动
            pickerView.setPicker(firstItems, options2Item);
        } else if (firstItems != null) {
            // Clearing here makes the callback see an empty list and report no second level,
            // instead of reading one left from an earlier two-level call.
            options2Item.clear();
            pickerView.setPicker(firstItems);
        }
        pickerView.show();
    }


    /**
     * Gets the first-wheel index from showOneDataPicker.
     */
    public interface OnSelectListener {
        void selectItem(int index);
    }

    public void setAddressListener(OnAddressSelectListener listener) {
        mAddressListener = listener;
    }

    public void setListener(OnSelectListener listener) {
        mListener = listener;
    }

    /**
     * Uses the Activity passed in rather than mActivity, and reports only the selected index, not
     * the text.
     */
    public void showOneDataPicker(Activity ac, List<String> list, String title) {
        //条件选择器
        pickerView = new OptionsPickerBuilder(ac, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int i1, int i2, int i3, View view) {
                // Null-checked, so this picker can be used without a selection listener.
                if (mListener != null) {
                    mListener.selectItem(i1);
                }
            }
        })
                .setDividerColor(ac.getResources().getColor(R.color.color_an))
                .setTextColorCenter(ac.getResources().getColor(R.color.black)) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCyclic(false, false, false)
                .setLayoutRes(R.layout.address_picker_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tv_unit = v.findViewById(R.id.tv_unit);
                        TextView tv_address_unit = v.findViewById(R.id.tv_address_view_commit);
                        TextView tv_address_cancel = v.findViewById(R.id.tv_address_view_cancel);
                        // The title goes into the custom layout's tv_unit view.
                        tv_unit.setText(title);
                        tv_address_unit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires the selection callback, then the picker is
                                // closed.
                                pickerView.returnData();
                                pickerView.dismiss();

                            }
                        });
                        tv_address_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.dismiss();
                            }
                        });
                    }
                })
                .build();
        // Null second and third lists give a one-level picker.
        pickerView.setPicker(list, null, null);
        pickerView.show();
    }

    /**
     * 从 city.json 加载省市区数据并显示地址选择器
     */
    public void showAddressPickerView() {
        // New lists on each call. options1Items is a field; the other two are locals that the
        // anonymous task captures and keeps alive for its callbacks.
        options1Items = new ArrayList<>();
        ArrayList<ArrayList<ProvinceModel.Children>> options2Items = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<ProvinceModel.Children.AreaBean>>> options3Items = new ArrayList<>();
        mAsyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // The asset file is read off the main thread, in doInBackground.
                String jsonData = GetJsonDataUtil.getJson(mActivity, "city.json");
                // Any parse error is printed and swallowed. options1Items keeps the provinces
                // parsed before the failure, and may be empty, which then gives an empty picker.
                try {
                    JSONArray jsonArray = new JSONArray(jsonData);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Each array element is turned back into a string and parsed by Gson into
                        // a ProvinceModel.
                        ProvinceModel provinceModel = gson.fromJson(object.toString(), ProvinceModel.class);
                        options1Items.add(provinceModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Collects one area list per city of the current province; it is replaced after
                // each province at 366.
                ArrayList<ArrayList<ProvinceModel.Children.AreaBean>> arrayList2 = new ArrayList<>();
                ArrayList<ProvinceModel> provinceModels = options1Items;
                for (int i = 0; i < provinceModels.size(); i++) {
                    ArrayList<ProvinceModel.Children> arrayList1 = new ArrayList<>();
                    // getCityList() is dereferenced without a null check, so each province object
                    // in the JSON must carry a city list.
                    for (int j1 = 0; j1 < provinceModels.get(i).getCityList().size(); j1++) {
                        String cityname = provinceModels.get(i).getCityList().get(j1).getCityname();
                        String id = provinceModels.get(i).getCityList().get(j1).getId();
                        // Second-level entries are rebuilt from each city's id and name.
                        arrayList1.add(new ProvinceModel.Children(id, cityname));

                        ArrayList<ProvinceModel.Children.AreaBean> list1 = new ArrayList<>();
                        // A city with no areas gets one AreaBean with empty id and name. The third
                        // wheel then has one row, and index options3 = 0 stays valid in the
                        // callback, where that area's text and id come out empty.
                        if (provinceModels.get(i).getCityList().get(j1).getArea() == null || provinceModels.get(i).getCityList().get(j1).getArea().size() == 0) {
                            list1.add(new ProvinceModel.Children.AreaBean("", ""));
                            arrayList2.add(list1);
                        } else {
                            for (int k = 0; k < provinceModels.get(i).getCityList().get(j1).getArea().size(); k++) {
                                String name = provinceModels.get(i).getCityList().get(j1).getArea().get(k).getCityname();
                                String id1 = provinceModels.get(i).getCityList().get(j1).getArea().get(k).getId();
                                list1.add(new ProvinceModel.Children.AreaBean(id1, name));
                            }
                            arrayList2.add(list1);
                        }
                    }
                    // The three lists stay parallel: options2Items.get(i) holds province i's
                    // cities and options3Items.get(i).get(j) holds the areas of city j. The
                    // selection callback depends on this alignment.
                    options2Items.add(arrayList1);
                    options3Items.add(arrayList2);
                    arrayList2 = new ArrayList<>();
                    // Cancellation is checked only between provinces, so a province already
                    // started is always finished.
                    if (isCancelled()) {
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                pickerView = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        String address = "";
                        // The text lookups are guarded for empty lists and fall back to "".
                        String provinceText = options1Items.size() > 0 ?
                                options1Items.get(options1).getPickerViewText() : "";
                        String cityText = (options2Items.size() > 0 && options2Items.get(options1).size() > 0) ?
                                options2Items.get(options1).get(options2).getCityname() : "";
                        String areaText = (options2Items.size() > 0 && options3Items.get(options1).size() > 0 && options3Items.get(options1).get(options2).size() > 0)
                                ? options3Items.get(options1).get(options2).get(options3).getName() : "";
                        // The id lookups have no guards and assume the chosen indices exist in all
                        // three lists.
                        String idProvince = options1Items.get(options1).getId();
                        String idCity = options2Items.get(options1).get(options2).getId();
                        String idArea = options3Items.get(options1).get(options2).get(options3).getId();
                        // For example, positions 0, 2, 1 give "province0,city2,area1" as the
                        // joined name text, with commas even when a part is empty.
                        address = provinceText + "," + cityText + "," + areaText;
                        // The argument order is address, names, then area id before province and
                        // city ids, matching OnAddressSelectListener.
                        if (mAddressListener != null) {
                            mAddressListener.selectAddressItem(address, provinceText, cityText, areaText, idArea, idProvince, idCity);
                        }
                    }
                }).setLayoutRes(R.layout.address_picker_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tv_unit = v.findViewById(R.id.tv_unit);
                        TextView tv_address_unit = v.findViewById(R.id.tv_address_view_commit);
                        TextView tv_address_cancel = v.findViewById(R.id.tv_address_view_cancel);
                        // Fixed title for this picker.
                        tv_unit.setText("请选择市区县");
                        tv_address_unit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.returnData();
                                pickerView.dismiss();
                            }
                        });
                        tv_address_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.dismiss();
                            }
                        });

                    }
                }).build();

                // Three-level linked picker backed by the parallel lists built in doInBackground.
                pickerView.setPicker(options1Items, options2Items, options3Items);
                pickerView.show();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        // Each call starts a new task and overwrites mAsyncTask, so setOnDestory can cancel only
        // the latest one.
        mAsyncTask.execute();

    }

    /**
     * Date-only picker (year, month, day) whose range runs from 1900 up to now, so future dates
     * cannot be picked.
     */
    public void showDatePickerView(String title) {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        int year = startDate.get(Calendar.YEAR);
        int month = startDate.get(Calendar.MONTH);
        int day = startDate.get(Calendar.DAY_OF_MONTH);
        // This first set is mostly replaced by the next line; only its 01:01 hour and minute stay
        // in startDate.
        startDate.set(year, month, day, 1, 1);

        // set(year, month, day) keeps the fields set above, so the start is 1900-01-01 01:01.
        // Month 0 is January. endDate stays at the current moment.
        startDate.set(1900, 0, 1);
        //时间选择器
        pvCustomTime = new TimePickerBuilder(mActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {//选中事件回调
                // The chosen date goes to the listener formatted as yyyy-MM-dd, for example
                // "2000-03-05".
                String dateStr = DateUtils.dateToString(date, "yyyy-MM-dd");
                mPickerTextListener.setText(dateStr, null, null, null);
            }
        })
                .setDividerColor(mActivity.getResources().getColor(R.color.kelir_39BCD3))
                .setDate(selectedDate)
                .setOutSideCancelable(true)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.layou_date_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tv_unit = v.findViewById(R.id.tv_unit);
                        TextView tv_address_unit = v.findViewById(R.id.tv_timepicker_commit);
                        TextView tv_address_cancel = v.findViewById(R.id.tv_timepicker_cancle);
                        // The caller's title is shown in the custom layout.
                        tv_unit.setText(title);
                        tv_address_unit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onTimeSelect, then the picker is closed.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();

                            }
                        });
                        tv_address_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel sends the "cancel" marker, as in showWheelAbout.
                                mPickerTextListener.setText("cancel", null, null, null);
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .build();
        pvCustomTime.show();
    }

    /**
     * 时间精确到时分
     */
    public void showDateTimePickerView(String title) {
        // Only the hour and minute wheels are shown, so the date part of the result follows the
        // initial selected date, which is today.
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // The range starts on January 1 of the current year at 01:01.
        startDate.set(startDate.get(Calendar.YEAR), 0, 1, 1, 1);
        Calendar endDate = Calendar.getInstance();
        // The range ends on January 1 of the next year at 01:01.
        endDate.set(endDate.get(Calendar.YEAR) + 1, 0, 1, 1, 1);
        //时间选择器
        pvCustomTime = new TimePickerBuilder(mActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {//选中事件回调
                String dateStr = null;
                try {
                    // If formatting throws ParseException, dateStr stays null and null is passed
                    // to the listener.
                    dateStr = DateUtils.longToDateTimeString(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mPickerTextListener.setText(dateStr, null, null, null);
            }
        })
                .setDividerColor(mActivity.getResources().getColor(R.color.color_an))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLineSpacingMultiplier(1.2f)
                .setLayoutRes(R.layout.layou_date_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tv_address_unit = v.findViewById(R.id.tv_timepicker_commit);
                        TextView tv_address_cancel = v.findViewById(R.id.tv_timepicker_cancle);
                        tv_address_unit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onTimeSelect, then the picker is closed.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        tv_address_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel here sends an empty string, not the "cancel" marker used
                                // by the other pickers.
                                mPickerTextListener.setText("", null, null, null);
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isCenterLabel(false)
                .setDividerColor(mActivity.getResources().getColor(R.color.kelir_39BCD3))
                .build();
        pvCustomTime.show();
    }

    /**
     * 返回文本显示宽度
     */
    private int getTextViewWidth(String text) {
        TextView textView = new TextView(mActivity);
        textView.setTextSize(18);
        textView.setText(text);
        return textView.getMeasuredWidth();
    }

    /**
     * 返回当前集合数据
     */
    public List<String> getOptions1Item() {
        // Returns the same list given to showWheelAbout, or a new empty list if none was set.
        if (options1Item == null) return new ArrayList<>();
        return options1Item;
    }

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole Activity window, from 0.0 (transparent) to 1.0 (opaque);
        // for example, 0.5 dims it to half.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Receives the comma-joined address, the three names, then the area, province and city ids in
     * that order.
     */
    public interface OnAddressSelectListener {
        void selectAddressItem(String address, String province, String city, String area, String idArea, String idProvince, String idCity);
    }

    /**
     * pickerText is the combined result, or "cancel" or "" when a picker was cancelled; province
     * and city carry the wheel parts from showWheelAbout and are null elsewhere.
     */
    public interface OnPickerText {
        void setText(String pickerText, String province, String city, String area);
    }
}
