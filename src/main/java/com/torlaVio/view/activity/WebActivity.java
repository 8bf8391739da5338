/*
 * Shows a web page inside an AgentWeb view and lets the page call back into this activity through
 * a JavaScript bridge. initView reads the title and URL from the launching Intent, builds the
 * AgentWeb inside web_content, starts loading the URL, and then registers an AndroidInterfaceWeb
 * under the name slifeJsAgent. That bridge object is handed this activity as its
 * WebJsInterfaceCallback, so script on the page ends up in inviteDriver or callPhone. The pause,
 * resume and destroy hooks forward to AgentWeb's web life cycle, so the embedded page follows the
 * activity's state.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.listener.AndroidInterfaceWeb;
import com.torlaVio.net.HttpConstants;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebActivity extends BaseActivity implements AndroidInterfaceWeb.WebJsInterfaceCallback {

    private NavigationBarView web_bar;
    private LinearLayout web_content;
    private String title,url;

    /**
     * Created in initView during onCreate; the back handler and all three life-cycle hooks
     * dereference it, so they rely on onCreate having run first.
     */
    private AgentWeb mAgentWeb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        web_bar = (NavigationBarView) findViewById(R.id.web_bar);
        web_bar.setTitle(title);
        web_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            // back() first steps back through the page history and returns false when there is
            // nothing left to go back to; only then is the activity closed.
            @Override
            public void onBackClick() {
                // AgentWeb 后退键使用
                if (!mAgentWeb.back()) {
                    finish();
                }
            }

            @Override
            public void onRightClick() {

            }
        });
        web_content = (LinearLayout) findViewById(R.id.web_content);

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(web_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .createAgentWeb()
                .ready()
                .go(url);
        // Registered after go(url); page script reaches the bridge by the name slifeJsAgent, so
        // renaming it breaks every page that calls it.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent",
                new AndroidInterfaceWeb(mAgentWeb, this));
    }


    @Override
    public void onPause() {
        // The web life cycle is forwarded before the superclass call in each of the three hooks.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }


    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }


    @Override
    public void inviteDriver() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inviteDriverShare();
            }
        });
    }

    @Override
    public void callPhone() {
        // Opens the dialer prefilled with a fixed number rather than placing the call; the user
        // still has to confirm.
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:000-00000000"))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    private void inviteDriverShare() {

        // With an empty stored user name the generic title is used; otherwise only the first
        // character of the name goes into the title, e.g. a two-character name contributes just
        // its first character.
        String shareTitle = PyUtils.isEmpty(CarPreferences.getUserName())?"找货不如找客户，速达司机用户邀请你使用速达！":"找货不如找客户，"+CarPreferences.getUserName().substring(0,1)+"师傅邀请你使用速达！";

        String invitCode = CarPreferences.getInvitCode();
        String driverName = PyUtils.isEmpty(CarPreferences.getUserName()) ? "" : CarPreferences.getUserName().substring(0,1);
        String headImageUrl = CarPreferences.getHeadImage();
        // Each value is percent-encoded so it can sit in the query string; UTF-8 is a charset
        // every Java platform must support, so the catch branch is not reached in practice.
        try {
             driverName = URLEncoder.encode(driverName, "UTF-8");
             headImageUrl = URLEncoder.encode(headImageUrl, "UTF-8");
             invitCode = URLEncoder.encode(invitCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The share link is SHAREDRIVER followed by the driverName, headImageKey and invitCode
        // query parameters, built from the encoded values above.
        new ShareDialog(context,context)
                .setShareUrl(HttpConstants.SHAREDRIVER + "?driverName=" + driverName  + "&headImageKey=" + headImageUrl + "&invitCode=" + invitCode)
                .setShareDesc("来速达签约货站，合作稳定货找你，让利益回归司机群体！")
                .setShareTitle(shareTitle)
                .show();

    }

}
