/*
 * Builds a bottom dialog holding a title and a list, and on creation loads the region tree from
 * address.json in the assets. It then walks the tree one level at a time: select moves from
 * provinces to cities to districts, and each level is filtered by the chosen parent's id. sure
 * closes the dialog and reports the names plus one region code. selectProvince and selectCity
 * record how far the user has got, and items mirrors the adapter row for row.
 */
package com.torlaVio.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaVio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个地点的省市区选择：省份列表首项为“全国”，城市和区县列表首项为“不限”，
 * 选到“全国”、“不限”或区县即返回
 */
public class AddressPickerView extends Dialog {

    private static final String NATION = "全国";
    private static final String UNLIMITED = "不限";

    private final Context mContext;
    private AddressBean addressBean;
    private OnAddressPickerListener listener;

    private TextView titleView;
    private ArrayAdapter<String> adapter;
    private final List<AddressBean.ItemBean> items = new ArrayList<>();
    /**
     * Both null means the province level is showing. Only selectProvince set means the city level
     * is showing. Both set means the district level is showing.
     */
    private AddressBean.ItemBean selectProvince, selectCity;

    public AddressPickerView(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
    }

    public void setOnAddressPickerSure(OnAddressPickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        titleView = new TextView(mContext);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 30, 0, 30);
        layout.addView(titleView);
        ListView listView = new ListView(mContext);
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into items because showLevel fills items and the adapter
                // in the same order.
                select(items.get(position));
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.5)));
        setContentView(layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.PickerAnim);

        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("address.json")));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading fails, addressBean may be null. showLevel then lists only the NATION entry,
        // and picking it returns before addressBean is used.
        addressBean = new Gson().fromJson(builder.toString(), AddressBean.class);
        showLevel("选择省份", NATION, addressBean == null ? null : addressBean.getProvince(), null);
    }

    private void select(AddressBean.ItemBean item) {
        if (selectProvince == null) {
            // A NATION pick ends the selection at once, with an empty city, district and code.
            if (NATION.equals(item.getN())) {
                sure(NATION, "", "", "");
                return;
            }
            selectProvince = item;
            // Cities are filtered by the picked province's id.
            showLevel(item.getN(), UNLIMITED, addressBean.getCity(), item.getI());
        } else if (selectCity == null) {
            if (UNLIMITED.equals(item.getN())) {
                // Choosing UNLIMITED as the city reports the province's own id as the code.
                sure(selectProvince.getN(), UNLIMITED, "", selectProvince.getI());
                return;
            }
            selectCity = item;
            showLevel(selectProvince.getN() + item.getN(), UNLIMITED, addressBean.getDistrict(), item.getI());
        } else {
            // At the district level the area name is passed as listed, and an UNLIMITED pick falls
            // back to the city's id, so the "00" id of the first row never reaches the listener.
            sure(selectProvince.getN(), selectCity.getN(), item.getN(),
                    UNLIMITED.equals(item.getN()) ? selectCity.getI() : item.getI());
        }
    }

    /**
     * 显示一级列表：首项为 first，其后是上级为 parentId 的地区（parentId 为 null 时全部显示）
     */
    private void showLevel(String title, String first, List<AddressBean.ItemBean> source, String parentId) {
        titleView.setText(title);
        items.clear();
        AddressBean.ItemBean firstItem = new AddressBean.ItemBean();
        firstItem.setN(first);
        firstItem.setI("00");
        items.add(firstItem);
        if (source != null) {
            for (AddressBean.ItemBean item : source) {
                // A null parentId, which only the province level uses, keeps every entry.
                if (parentId == null || parentId.equals(item.getP())) {
                    items.add(item);
                }
            }
        }
        // The adapter is rebuilt from items rather than from source, so its rows include the first
        // entry and stay aligned with items.
        adapter.clear();
        for (AddressBean.ItemBean item : items) {
            adapter.add(item.getN());
        }
        adapter.notifyDataSetChanged();
    }

    private void sure(String province, String city, String area, String code) {
        // The dialog is dismissed before the listener runs. Street is always empty, and the region
        // code arrives in the last argument.
        dismiss();
        if (listener != null) {
            listener.onSureClick(province, city, area, "", code);
        }
    }

    public interface OnAddressPickerListener {
        void onSureClick(String province, String city, String area, String street, String detail);
    }
}
