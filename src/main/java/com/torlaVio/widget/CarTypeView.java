/*
 * Shows a bottom-anchored, full-width dialog that lists car types fetched from the server and
 * reports the picked names and ids through OnCarTypeViewListener. onCreate builds the window and
 * starts getCarType. On success, getCarType fills mCarTypes, may prepend a "不限" row, marks every
 * row unselected and only then attaches CarAdapter. In single-choice mode a row tap reports and
 * dismisses at once. In multi-choice mode row taps toggle each row's "isSelect" flag, and onClick
 * on the confirm button joins the ticked rows. The adapter and the confirm handler share
 * mCarTypes, so its order and flags are the dialog's selection state.
 */
package com.torlaVio.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.net.RequestCenter;

//选择车型的小窗口
public class CarTypeView extends Dialog implements View.OnClickListener{
    /**
     * Used for inflating rows and showing toasts; the token-expiry path casts it to Activity.
     */
    private Context mContext;
    private RecyclerView custom_car_picker_rv;
    /**
     * True means a row tap reports one car type immediately instead of toggling a tick.
     */
    private boolean isRadio; //是否单选
    private JSONArray mCarTypes;
    /**
     * Comma-joined result built at report time; it is rebuilt on every report, not accumulated
     * across them.
     */
    private String carNames;  //车型名称
    private String carIds;  //车型ID
    private CarAdapter adapter;
    /**
     * When true, row 0 is a synthetic "不限" entry that reports empty strings.
     */
    private boolean noLimit; //是否包含不限
    private OnCarTypeViewListener onCarTypeViewListener;

    /**
     * The context must be an Activity if the token-expiry callback can fire, since getCarType
     * casts it.
     */
    public CarTypeView(@NonNull Context context,boolean isRadio,boolean noLimit,OnCarTypeViewListener onCarTypeViewListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.isRadio = isRadio;
        this.noLimit = noLimit;
        this.setOnCarTypeViewListener(onCarTypeViewListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_car_picker_view);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PickerAnim);
        // The dialog can only be closed by the close button, a report, or a failed request.
        this.setCancelable(false);//点击空白处不取消
        custom_car_picker_rv = findViewById(R.id.custom_car_picker_rv);
        custom_car_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        findViewById(R.id.custom_car_picker_close).setOnClickListener(this);
        findViewById(R.id.custom_car_picker_sure).setOnClickListener(this);
        // A single-choice tap already reports and dismisses, so the confirm button would have
        // nothing to confirm.
        if (isRadio){ //单选就没有下一步
            findViewById(R.id.custom_car_picker_sure).setVisibility(View.GONE);
        }else {
            findViewById(R.id.custom_car_picker_sure).setVisibility(View.VISIBLE);
        }

        // mCarTypes stays null until this request succeeds; the adapter is only set then, and the
        // confirm handler finds nothing ticked before it.
        getCarType(); //获取车型
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.custom_car_picker_close:
                dismiss();
                break;
            case R.id.custom_car_picker_sure:
                // Reset on every press so names from an earlier confirm are not carried over. Before
                // the car types arrive nothing can be ticked.
                carNames = "";
                carIds = "";
                // Concatenates each ticked row followed by a comma; e.g. ticked "A" (id 3) and "B"
                // (id 7) give "A,B," and "3,7,".
                for (int i = 0 ; mCarTypes != null && i < mCarTypes.size() ; i++){
                    if (mCarTypes.getJSONObject(i).getBoolean("isSelect")){
                        carNames += mCarTypes.getJSONObject(i).getString("carTypeName") + ",";
                        carIds += mCarTypes.getJSONObject(i).getString("carTypeId") + ",";
                    }
                }

                // Still empty here means no row was ticked, so the user is asked to pick one and
                // the dialog stays open.
                if (PyUtils.isEmpty(carNames)){
                    ToastUtil.showToast(mContext,"请选择车型");
                    return;
                }
                // Drops the single trailing comma, turning "A,B," into "A,B" and "3,7," into
                // "3,7".
                carNames = carNames.substring(0,carNames.length()-1);
                carIds = carIds.substring(0,carIds.length()-1);
                // Without a listener the result is built but the dialog is neither dismissed nor
                // reported.
                if (onCarTypeViewListener != null){
                    dismiss();
                    onCarTypeViewListener.clickSure(carNames,carIds);
                }
                break;
        }

    }

    //获取车型
    private void getCarType() {
        //发请求获取车型
        RequestCenter.getCarType(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed from its string form, so any object whose toString is
                // JSON text works.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // An empty "data" field ends the dialog instead of showing an empty list.
                if (PyUtils.isEmpty(jsonObject.getString("data"))){
                    //返回参数有误
                    ToastUtil.showToast(mContext,"carType null");
                    dismiss(); //退出当前页面
                }else {
                    //拿到车型
                    mCarTypes = jsonObject.getJSONArray("data");
                    if (noLimit){ //添加是否包含不限
                        JSONObject json = new JSONObject();
                        json.put("carTypeName","不限");
                        //添加到第一个
                        mCarTypes.add(0,json);
                    }
                    // Every row, the inserted one included, gets an explicit false so the later
                    // boolean reads in binding and confirm always find a value.
                    for (int i = 0 ; i < mCarTypes.size() ; i++){
                        mCarTypes.getJSONObject(i).put("isSelect",false);
                    }
                    // The adapter is created only after mCarTypes holds its final rows, since
                    // getItemCount reads mCarTypes directly.
                    adapter = new CarAdapter();
                    custom_car_picker_rv.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                Loader.stopLoading();
                dismiss(); //退出当前页面
                //提示错误
                ToastUtil.showToast(mContext,failuerException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                dismiss(); //退出当前页面
                // The dialog is built on its caller's activity.
                CarDialogs.showTokenInvaldDialog((Activity) mContext);
            }
        });
    }

    public void setOnCarTypeViewListener(OnCarTypeViewListener onCarTypeViewListener) {
        this.onCarTypeViewListener = onCarTypeViewListener;
    }

    public interface OnCarTypeViewListener{

        /**
         * Multi-choice results arrive comma-joined in matching order; the no-limit row sends two
         * empty strings.
         */
        public abstract void clickSure(String carTypeName,String carTypeId);

    }


    class CarAdapter extends RecyclerView.Adapter<CarAdapter.ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_car,parent,false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Same JSONObject instance that the confirm loop reads, so toggling its flag here
            // changes the shared selection.
            final JSONObject item = mCarTypes.getJSONObject(position);
            holder.mTitle.setText(item.getString("carTypeName"));
            if (item.getBoolean("isSelect")){
                holder.mImg.setImageResource(R.drawable.icon_select);
            }else {
                holder.mImg.setImageResource(R.drawable.icon_no_select);
            }

            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is captured at bind time; it stays valid because rows are never
                    // added or removed after the adapter is set.
                    if (noLimit && position == 0){ //点击的是不限
                        dismiss(); //退出当前页面
                        onCarTypeViewListener.clickSure("","");
                        return;
                    }
                    if (isRadio){ //单选
                        // Single choice clears any earlier result and reports exactly one name and
                        // id without a trailing comma.
                        carNames = "";
                        carIds = "";
                        if (onCarTypeViewListener != null){
                            carNames += mCarTypes.getJSONObject(position).getString("carTypeName");
                            carIds += mCarTypes.getJSONObject(position).getString("carTypeId");
                            dismiss();
                            onCarTypeViewListener.clickSure(carNames,carIds);
                        }
                    }else { //多选
                        // Flips the tick; e.g. a row read as true becomes false.
                        if (item.getBoolean("isSelect")){ //不选中
                            mCarTypes.getJSONObject(position).put("isSelect",false);
                        }else { //选中
                            mCarTypes.getJSONObject(position).put("isSelect",true);
                        }
                        // Rebinding redraws the row so its icon matches the new flag.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCarTypes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout mLayout;
            TextView mTitle;
            ImageView mImg;

            ViewHolder(View view){
                super(view);
                mLayout = view.findViewById(R.id.item_select_car_layout);
                mTitle = view.findViewById(R.id.item_select_car_name);
                mImg = view.findViewById(R.id.item_select_car_img);
            }

        }
    }

}
