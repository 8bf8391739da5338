/*
 * Holds address data as three lists of ItemBean entries, named province, city and district. The
 * class has plain getters and setters and no logic of its own.
 */
package com.torlaVio.widget.picker;

import java.io.Serializable;
import java.util.List;

public class AddressBean {
    /**
     * These lists are null until set, and each setter stores the list reference it is given.
     */
    private List<ItemBean> province, city, district;

    public List<ItemBean> getProvince() {
        return province;
    }

    public void setProvince(List<ItemBean> province) {
        this.province = province;
    }

    public List<ItemBean> getCity() {
        return city;
    }

    public void setCity(List<ItemBean> city) {
        this.city = city;
    }

    public List<ItemBean> getDistrict() {
        return district;
    }

    public void setDistrict(List<ItemBean> district) {
        this.district = district;
    }

    /**
     * Only these nested entries implement Serializable; the outer AddressBean does not.
     */
    public static class ItemBean implements Serializable{
        /**
         * The coordinates are kept as strings and are not parsed here, and i, n and p are stored
         * exactly as given.
         */
        private String center_lng,center_lat,  i, n, p;

        public String getCenter_lng() {
            return center_lng;
        }

        public void setCenter_lng(String center_lng) {
            this.center_lng = center_lng;
        }

        public String getCenter_lat() {
            return center_lat;
        }

        public void setCenter_lat(String center_lat) {
            this.center_lat = center_lat;
        }

        public String getI() {
            return i;
        }

        public void setI(String i) {
            this.i = i;
        }

        public String getN() {
            return n;
        }

        public void setN(String n) {
            this.n = n;
        }

        public String getP() {
            return p;
        }

        public void setP(String p) {
            this.p = p;
        }
    }
}
