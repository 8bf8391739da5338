/*
 * Loads a shop's main project records once per view and fills a list with them, or shows a
 * placeholder text when there are none. The shop id must come through setShopId before
 * onCreateView runs, since onCreateView calls getMainProject with it right after initView. On
 * success the shared loader is stopped, each record gets "isEdit" set to false and the adapter
 * receives the array. Failures stop the loader and show either a toast with the error message or
 * the token dialog.
 */
package com.torlaVio.view.fragment.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.adapter.MainProjectAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

public class MainProjectFragment extends BaseFragment {

    private View mContentView;
    private RecyclerView fg_decor_main_project_rv;
    private MainProjectAdapter adapter;
    private JSONArray mainProjects;

    private TextView fg_main_project_null_view;

    private String shopId;
    public void setShopId(String shopId){
        // Stored for the single request made in onCreateView, so setting it after the view exists
        // changes nothing.
        this.shopId = shopId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_main_project,container,false);
        initView();
        // Sent right after initView, because the callbacks use the adapter and views that initView
        // sets up.
        getMainProject();
        return mContentView;
    }

    private void initView(){

        fg_main_project_null_view = mContentView.findViewById(R.id.fg_main_project_null_view);

        fg_decor_main_project_rv = mContentView.findViewById(R.id.fg_main_project_rv);
        nestedProblem(fg_decor_main_project_rv);
        adapter = new MainProjectAdapter(mainProjects,context);
        fg_decor_main_project_rv.setAdapter(adapter);
    }

    private void getMainProject(){
        RequestCenter.getMainProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (PyUtils.isEmpty(object.getString("data"))){
                    // Empty "data" gives an empty array, so the adapter and the size check never
                    // see null.
                    mainProjects = new JSONArray();
                }else {
                    mainProjects = object.getJSONArray("data");
                    // Every record is given "isEdit" false before the adapter receives it.
                    for (int i = 0;i<mainProjects.size();i++){
                        mainProjects.getJSONObject(i).put("isEdit",false);
                    }
                }
                adapter.setDatas(mainProjects);

                // For example, an empty array hides the list and shows the placeholder text.
                if (mainProjects.size() > 0){
                    fg_main_project_null_view.setVisibility(View.GONE);
                    fg_decor_main_project_rv.setVisibility(View.VISIBLE);
                }else {
                    fg_main_project_null_view.setVisibility(View.VISIBLE);
                    fg_decor_main_project_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(OkHttpException error) {
                Loader.stopLoading();
                ToastUtil.showToast(context,error.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();CarDialogs.showTokenInvaldDialog(context);
            }
        },shopId);
    }
}
