/*
 * Form for binding a bank card. onCreate builds the views and then requests the bank list. The
 * list fills a spinner with a prompt at position 0, followed by bank names in the order the server
 * returned them. Picking an entry stores that bank's id and name. Submitting checks the card
 * number and the chosen bank, sends both together with the cardholder name from preferences, and
 * on success returns result code 10002 and finishes. BankCardActivity reloads its card list when
 * it receives that code.
 */
package com.torlaVio.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;

import java.util.ArrayList;
import java.util.List;

public class AddBankCardActivity extends BaseActivity {

    private NavigationBarView add_bankcard_bar;
    private LinearLayout add_bankcard_content_layout;
    private TextView add_bankcard_name;
    private EditText add_bankcard_number;
    private Spinner add_bankcard_spinner;
    /**
     * Spinner labels: index 0 is the prompt and index i+1 matches datas index i.
     */
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;
    /**
     * Raw bank array from the server. bankCategoryId and bankCategoryName hold the current
     * selection; they are null before any selection and empty strings when the prompt is selected.
     */
    private JSONArray datas;
    private String bankCategoryId;
    private String bankCategoryName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initView();
        getBanks();
    }

    private void initView() {
        add_bankcard_bar = findViewById(R.id.add_bankcard_bar);
        add_bankcard_bar.setTitle("绑定银行卡");
        add_bankcard_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

        });
        add_bankcard_content_layout = findViewById(R.id.add_bankcard_content_layout);
        add_bankcard_name=findViewById(R.id.add_bankcard_name);
        // The cardholder name is shown read-only from preferences and sent unchanged as
        // cardholderName on submit.
        add_bankcard_name.setText(CarPreferences.getUserName());
        data_list = new ArrayList<>();
        add_bankcard_number=findViewById(R.id.add_bankcard_number);
        add_bankcard_spinner = findViewById(R.id.add_bankcard_spinner);
        add_bankcard_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 第0项为提示文字，不对应银行
                if (position != 0) {
                    // Positions are shifted by one because of the prompt row. For example,
                    // position 3 reads datas index 2.
                    bankCategoryId = datas.getJSONObject(position - 1).getString("bankTypeId");
                    bankCategoryName = datas.getJSONObject(position - 1).getString("bankTypeName");
                } else {
                    // Clearing the selection here makes bindBanCard reject the prompt row.
                    // TextUtils.isEmpty treats the initial null the same way.
                    bankCategoryId = "";
                    bankCategoryName = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.add_bankcard_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindBanCard();
            }
        });
    }

    private void getBanks() {
        RequestCenter.banks(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                datas = object.getJSONArray("data");
                // The list is cleared and the prompt re-added before refilling, so a repeated load
                // never duplicates entries.
                data_list.clear();
                data_list.add("请选择发卡银行");
                for (int i = 0; i < datas.size(); i++) {
                    data_list.add(datas.getJSONObject(i).getString("bankTypeName"));
                }
                // The adapter is only created once data has arrived; until then the spinner has no
                // entries.
                arr_adapter = new ArrayAdapter<String>(AddBankCardActivity.this,
                        android.R.layout.simple_spinner_item,data_list);
                arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                add_bankcard_spinner.setAdapter(arr_adapter);
                // The form becomes visible only after the bank list has loaded, so a bank cannot
                // be chosen from an empty spinner.
                add_bankcard_content_layout.setVisibility(View.VISIBLE);
            }

            // Failure shows the server message and token loss the shared dialog; the content
            // layout keeps its visibility from the layout.
            @Override
            public void onFailure(OkHttpException failuer) {
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }


    private void bindBanCard() {
        String bankCardNumber=add_bankcard_number.getText().toString();
        // The card number is checked only for emptiness, with no length or digit check. The number
        // is validated before the bank choice, so its toast appears first.
        if (TextUtils.isEmpty(bankCardNumber)) {
            ToastUtil.showToast(context, "请输入正确的银行卡号");
            return;
        }
        if (TextUtils.isEmpty(bankCategoryId)) {
            ToastUtil.showToast(context, "请选择开户银行");
            return;
        }
        // The loader starts only after both checks pass, so the early returns never leave it
        // showing.
        Loader.showLoading(context, getApplication());
        RequestParams params=new RequestParams();
        params.put("bankCardNumber",bankCardNumber);
        params.put("bankTypeId",bankCategoryId);
        params.put("bankTypeName",bankCategoryName);
        // The card is bound in the stored user's name, the same value shown in add_bankcard_name.
        params.put("cardholderName",CarPreferences.getUserName());
        RequestCenter.bindBanCard(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "绑定成功");
                Intent result=new Intent();
                // Result code 10002 with an empty Intent signals success; BankCardActivity matches
                // it against request code 10001 and reloads its list.
                setResult(10002, result);
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }

}
