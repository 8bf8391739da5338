/*
 * Lists map search results with title, address, distance to a reference point and a tick on
 * selected entries, and reports taps with the POI's coordinates and position to a listener.
 * setDatas swaps the POIs and a parallel selection array together and redraws all rows; the
 * reference point is kept when null is passed. Distances come from the chord between the two
 * points on a sphere of the Earth's diameter, turned into a central angle.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.torlaVio.R;

import java.util.ArrayList;
import java.util.List;

public class SendLocationAdapter extends RecyclerView.Adapter<SendLocationAdapter.ViewHolder> {
    private List<PoiItem> pois;
    /**
     * Selection flags read by position from each object's isSelect, so index i describes
     * pois.get(i).
     */
    private JSONArray select;

    /**
     * Reference point for distances; it stays null, and rows show --km, until setDatas receives a
     * non-null point.
     */
    private LatLng latLng;

    private Context context;

    private OnSendLocationAdapter onSendLocationAdapter;


    /**
     * A null list becomes an empty one, so getItemCount returns zero before setDatas is called.
     */
    public SendLocationAdapter(List<PoiItem> pois, Context context) {
        if (pois == null) {
            this.pois = new ArrayList<>();
        } else {
            this.pois = pois;
        }
        this.context = context;
    }


    /**
     * pois is stored without a null check. A null latLng keeps the previous point, so a point once
     * set cannot be cleared here.
     */
    public void setDatas(List<PoiItem> pois, JSONArray select, LatLng latLng) {
        this.pois = pois;
        this.select = select;
        if(latLng!=null){
            this.latLng = latLng;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_location, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final PoiItem item = pois.get(position);

        holder.item_send_location_title.setText(item.getTitle());

        if (latLng == null) {
            holder.item_send_location_km.setText("--km");
        } else {
            LatLng poiLatLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            int meters = calculateDistance(latLng, poiLatLng);
            // Under 100 m shows 100m内, and 100 to 999 m shows whole meters such as 350m. From 1000
            // m up it shows meters divided by 1000 as a double, so 1234 gives 1.234km and 2000
            // gives 2.0km.
            if(meters<1000){
                if(meters<100){
                    holder.item_send_location_km.setText("100m内");
                }else{
                    holder.item_send_location_km.setText(meters+"m");
                }
            }else{
                holder.item_send_location_km.setText((double)meters/1000+"km");
            }
        }

        holder.item_send_location_des.setText(item.getCityName() + item.getAdName() + item.getSnippet());
        // Reads the selection flag by the POI's position, so select throws if it is shorter than
        // pois; before setDatas has given one, no entry is ticked.
        if (select != null && select.getJSONObject(position).getBoolean("isSelect")) {
            holder.item_send_location_img.setVisibility(View.VISIBLE);
        } else {
            holder.item_send_location_img.setVisibility(View.GONE);
        }
        holder.item_send_location_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSendLocationAdapter != null) {
                    // Latitude is passed before longitude, the order clickItem declares.
                    onSendLocationAdapter.clickItem(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item_send_location_layout;
        private TextView item_send_location_title;
        private TextView item_send_location_km;
        private TextView item_send_location_des;
        private ImageView item_send_location_img;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_send_location_layout = itemView.findViewById(R.id.item_send_location_layout);
            item_send_location_title = itemView.findViewById(R.id.item_send_location_title);
            item_send_location_km = itemView.findViewById(R.id.item_send_location_km);
            item_send_location_des = itemView.findViewById(R.id.item_send_location_des);
            item_send_location_img = itemView.findViewById(R.id.item_send_location_img);
        }
    }

    /**
     * 计算两个点之间的距离
     *
     * @return 返回数据单位为m米
     */
    public int calculateDistance(LatLng ll1, LatLng ll2) {
        // The four-argument overload takes longitude before latitude for each point, so the LatLng
        // fields are passed in that order here.
        return calculateDistance(ll1.longitude, ll1.latitude, ll2.longitude, ll2.latitude);
    }

    /**
     * 算法公式 根据“经纬度”计算地面上2点之间的距离
     *
     * @return 返回的距离，单位m
     */
    public int calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        //地球直径，单位m
        double diameter = 1.27420015798544E07;
        //角度转弧度
        double radLongitude1 = longitude1 * 0.01745329251994329;
        double radLatitude1 = latitude1 * 0.01745329251994329;
        double radLongitude2 = longitude2 * 0.01745329251994329;
        double radLatitude2 = 0.01745329251994329 * latitude2;
        //转换成单位球面上的直角坐标，求两点间的弦长
        double sinLongitude1 = Math.sin(radLongitude1);
        double sinLatitude1 = Math.sin(radLatitude1);
        double cosLongitude1 = Math.cos(radLongitude1);
        double cosLatitude1 = Math.cos(radLatitude1);
        double sinLongitude2 = Math.sin(radLongitude2);
        double sinLatitude2 = Math.sin(radLatitude2);
        double cosLongitude2 = Math.cos(radLongitude2);
        double cosLatitude2 = Math.cos(radLatitude2);

        // x, y and z are the coordinate differences of the two points on a unit sphere, each point
        // being (cos lat * cos lon, cos lat * sin lon, sin lat). The square root of the sum of
        // their squares is the chord length c.
        double x = cosLongitude1 * cosLatitude1 - cosLongitude2 * cosLatitude2;
        double y = cosLatitude1 * sinLongitude1 - cosLatitude2 * sinLongitude2;
        // The return turns the chord c into a distance: the central angle is 2 * asin(c/2), so
        // angle times radius equals asin(c/2) times the diameter. Two equator points one degree
        // apart give c ≈ 0.017453, asin(c/2) ≈ 0.0087266 and about 111195 m. The int cast
        // truncates, so 99.9 m becomes 99.
        double z = sinLatitude1 - sinLatitude2;
        //路程 = 圆心角（弧度数） * 半径，求出来在转换成整数
        return (int) (Math.asin(Math.sqrt(x * x + y * y + z * z) / 2.0) * diameter);
    }

    public void setOnSendLocationAdapter(OnSendLocationAdapter onSendLocationAdapter) {
        this.onSendLocationAdapter = onSendLocationAdapter;
    }

    public interface OnSendLocationAdapter {
        void clickItem(double lat, double lon, int index);
    }
}
