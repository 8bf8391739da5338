/*
 * Shows a menu of roadside tools. Each tile launches another screen. The weather tile opens a web
 * page with a title and a URL. Every other tile opens the map tool screen and passes only a title
 * string, which that screen receives as its "title" extra. There is no shared state, and nothing
 * is returned from the launched screens.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

public class ToolsActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBarView tools_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools);
        initView();
    }

    private void initView() {
        tools_bar = (NavigationBarView) findViewById(R.id.tools_bar);
        // The bar title, plus a back action that closes this screen. The right-hand button has no
        // action.
        tools_bar.setTitle("更多工具");
        tools_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        // All ten tiles share the one onClick below, which tells them apart by view id.
        findViewById(R.id.tools_weather).setOnClickListener(this);
        findViewById(R.id.tools_repair).setOnClickListener(this);
        findViewById(R.id.tools_supermarket).setOnClickListener(this);
        findViewById(R.id.tools_bank).setOnClickListener(this);
        findViewById(R.id.tools_restaurant).setOnClickListener(this);
        findViewById(R.id.tools_accommodation).setOnClickListener(this);
        findViewById(R.id.tools_hospital).setOnClickListener(this);
        findViewById(R.id.tools_toilet).setOnClickListener(this);
        findViewById(R.id.tools_gas).setOnClickListener(this);
        findViewById(R.id.tools_park).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each case builds a new Intent and starts it. This screen stays on the back stack, so
        // returning from a tool lands here again.
        switch (v.getId()) {
            case R.id.tools_weather:
                // Only this tile goes to WebActivity, passing both a "title" and a "url" extra.
                startActivity(new Intent(context, WebActivity.class).putExtra("title", "天气预报").putExtra("url", "http://m.weather.com.cn/"));
                break;
            case R.id.tools_repair:
                // The map tool screen gets only the "title" extra. The string passed in each case
                // below is the only difference between them.
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "修车"));
                break;
            case R.id.tools_supermarket:
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "超市"));
                break;
            case R.id.tools_bank:
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "银行"));
                break;
            case R.id.tools_restaurant:
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "住宿"));
                break;
            case R.id.tools_accommodation:
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "餐馆"));
                break;
            case R.id.tools_hospital:
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "医院"));
                break;
            case R.id.tools_toilet:
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "厕所"));
                break;
            case R.id.tools_gas:
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "加油站"));
                break;
            case R.id.tools_park:
                startActivity(new Intent(context, MapToolsActivity.class).putExtra("title", "停车场"));
                break;

        }
    }
}
