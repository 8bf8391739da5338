/*
 * Fetches a shop's project records once, when the view is created, and shows them in a list or, if
 * there are none, shows a placeholder text instead. onCreateView builds the views and then calls
 * getLclProject with the shop id given to setShopId. A success stops the shared loader, sets
 * "isEdit" to false on each record and hands the list to the adapter. A failure stops the loader
 * and shows a toast or the token dialog.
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
import com.torlaVio.adapter.LclAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

public class LclProjectFragment extends BaseFragment {

    private View mContentView;
    private RecyclerView fg_lcl_project_rv;
    private LclAdapter adapter;
    private JSONArray lclProjects;
    private TextView fg_lcl_project_null_view;

    private String shopId;
    /**
     * Read only when onCreateView sends the request, so it must be set before the view is created.
     */
    public void setShopId(String shopId){
        this.shopId = shopId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_lcl_project,container,false);
        initView();
        // One request per view creation; this fragment has no paging or refresh.
        getLclProject();
        return mContentView;
    }

    private void initView(){
        fg_lcl_project_null_view = mContentView.findViewById(R.id.fg_lcl_project_null_view);
        fg_lcl_project_rv = mContentView.findViewById(R.id.fg_lcl_project_rv);
        nestedProblem(fg_lcl_project_rv);
        adapter = new LclAdapter(lclProjects,context);
        fg_lcl_project_rv.setAdapter(adapter);
    }

    private void getLclProject(){
        RequestCenter.getLclProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (PyUtils.isEmpty(object.getString("data"))){
                    // An empty "data" becomes an empty array, so the adapter and the size check
                    // below never get null.
                    lclProjects = new JSONArray();
                }else {
                    lclProjects = object.getJSONArray("data");
                    // Each record starts with "isEdit" false before the adapter sees it.
                    for (int i = 0;i<lclProjects.size();i++){
                        lclProjects.getJSONObject(i).put("isEdit",false);
                    }
                }
                adapter.setDatas(lclProjects);

                // For example, zero records hides the list and shows the placeholder text.
                if (lclProjects.size() > 0){
                    fg_lcl_project_null_view.setVisibility(View.GONE);
                    fg_lcl_project_rv.setVisibility(View.VISIBLE);
                }else {
                    fg_lcl_project_null_view.setVisibility(View.VISIBLE);
                    fg_lcl_project_rv.setVisibility(View.GONE);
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
