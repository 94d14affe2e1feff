/*
 * A bottom-anchored dialog that walks the user through a province, city and county choice read
 * from the bundled area.json. The one list shows one level at a time: each tap replaces
 * mCityJsonArray with the tapped node's "children" and refills the list, until a county is tapped.
 * With mWay 1 the choice goes straight to CreateFamilyActivity. With mWay 2 it is first posted to
 * the server, and on success it is reported to FamilySettingActivity.
 */
package com.caldelio.littlebabysitter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.adapter.AddressAdapter;
import com.caldelio.littlebabysitter.been.Home;
import com.caldelio.littlebabysitter.ui.family.CreateFamilyActivity;
import com.caldelio.littlebabysitter.ui.family.FamilySettingActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressDialog extends Dialog {
    private Context mContext;
    private ListView mCity_lv;
    private List<String> mCityList;
    private AddressAdapter mAddressAdapter;
    private JSONArray mCityJsonArray;
    /**
     * Level shown in the list: 1 is provinces with the locate entry first, 2 is cities and 3 is
     * counties. getCityData sets it to 1 and parseCityData adds one per step.
     */
    private int mFlag;
    private String province;
    private String city;
    private String county;

    private int mWay; // 1、创建家庭 2、设置家庭
    private Home mHome;

    /**
     * mContext is cast by way, so it must be a CreateFamilyActivity when way is 1 and a
     * FamilySettingActivity when way is 2.
     */
    public AddressDialog(Context context, int themeResId, int way, Home home) {
        super(context, themeResId);
        this.mContext = context;
        this.mWay = way;
        this.mHome = home;

        setContentView(R.layout.dialog_address);
        mCity_lv = findViewById(R.id.dialog_address_city_lv);
        findViewById(R.id.dialog_address_footer_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mCityList = new ArrayList<>();
        // The adapter is built after getCityData so the first list already holds the locate entry
        // and the provinces.
        getCityData();
        mAddressAdapter = new AddressAdapter(mContext, mCityList);
        mCity_lv.setAdapter(mAddressAdapter);
        mCity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (mFlag == 1) {
                        // Position 0 is the locate entry added by getCityData, which is why
                        // provinces are read at position - 1 below.
                        if (position == 0) {
                            // 自动定位
                            ToastUtil.e("---自动去定位");
                            if (mWay == 1) {
                                ((CreateFamilyActivity) mContext).getLocation();
                                dismiss();
                            } else if (mWay == 2) {
                                ((FamilySettingActivity) mContext).getLocation();
                                dismiss();
                            }
                        } else {
                            JSONObject jsonObject = mCityJsonArray.getJSONObject(position - 1);
                            mCityJsonArray = jsonObject.getJSONArray("children");
                            province = jsonObject.getString("value");
                            // A province with one child uses its own name as the city and skips
                            // the city level. This increment plus the one in parseCityData moves
                            // mFlag from 1 straight to 3, and the list then shows that child's
                            // counties.
                            if (mCityJsonArray.length() == 1) {
                                mFlag++;
                                city = province;
                                // 最后的区
                                jsonObject = mCityJsonArray.getJSONObject(0);
                                mCityJsonArray = jsonObject.getJSONArray("children");
                            }
                            parseCityData();
                        }
                    } else if (mFlag == 2) {
                        // From level 2 on no entry is added in front, so position indexes the
                        // array directly.
                        JSONObject jsonObject = mCityJsonArray.getJSONObject(position);
                        mCityJsonArray = jsonObject.getJSONArray("children");
                        city = jsonObject.getString("value");
                        parseCityData();
                    } else if (mFlag == 3) {
                        JSONObject jsonObject = mCityJsonArray.getJSONObject(position);
                        county = jsonObject.getString("value");
                        if (mWay == 1) { // 创建家庭
                            ((CreateFamilyActivity) mContext).setFamilyLocation(province, city, county);
                            dismiss();
                        } else if (mWay == 2) { // 修改家庭资料
                            // For way 2 the dialog stays open until the server request finishes.
                            updateLocation();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the whole file through the class loader, joining lines with no separator. It then
     * builds the top level: the locate entry, then each province's "value".
     */
    private void getCityData() {
        try {
            ClassLoader loader = AddressDialog.this.getClass().getClassLoader();
            InputStream is = loader.getResourceAsStream("assets/area.json"); // src下的文件用类加载器便可以获取到 。
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            reader.close();
            try {
                mCityJsonArray = new JSONArray(sb.toString());
                mFlag = 1;
                mCityList.add("帮我定位");
                for (int i = 0; i < mCityJsonArray.length(); i++) {
                    String name = mCityJsonArray.getJSONObject(i).getString("value");
                    mCityList.add(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the "value" of each node in the current mCityJsonArray and then refills mCityList
     * in place, so the adapter, which holds that same list, sees the change. mFlag moves up only
     * if every node parsed.
     */
    private void parseCityData() {
        List<String> list = new ArrayList<>();
        try {
            for (int i = 0; i < mCityJsonArray.length(); i++) {
                JSONObject jsonObject = mCityJsonArray.getJSONObject(i);
                list.add(jsonObject.getString("value"));
            }
            mFlag++;
            mCityList.clear();
            mCityList.addAll(list);
            mAddressAdapter.notifyDataSetChanged();
            // Scrolls back to the top, since the previous level may have been scrolled down.
            mCity_lv.setSelection(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToastUtil.e("----AddressDialog---onCreate");
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private ShowDialog showDialog;

    /**
     * ShowDialog is shown while the request runs. The province is left out when it equals the
     * city, as in the single-child case from the province step.
     */
    private void updateLocation() {
        showShowDialog(2, null);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("homeId", mHome.getHomeId());
        if (!province.equals(city)) {
            data.put("province", province);
        }
        data.put("city", city);
        data.put("county", county);
        String json = new Gson().toJson(data);
        // On success both dialogs close and FamilySettingActivity gets the new values. On failure
        // the same ShowDialog is shown again on the UI thread with a message, and this dialog
        // stays open at the county level.
        new GSTask().postHttpRequest(mContext, "https://api.vendor.example/api/home/update/position", json, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                dismissShowDialog();
                dismiss();
                ((FamilySettingActivity) mContext).updateHomeLocationSuccess(province, city, county);
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();
                showDialogRunInUi(1, "修改失败");
            }
        });
    }

    private void showDialogRunInUi(final int flag, final String reminder) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(flag, reminder);
            }
        });
    }

    /**
     * One ShowDialog is created on first use and reused for every later call.
     */
    private void showShowDialog(int flag, String reminder) {
        if (showDialog == null) {
            showDialog = new ShowDialog(mContext, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(flag, reminder);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }
}
