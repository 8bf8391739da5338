// Stand-in for the AMap search SDK's PoiSearch, written for this project. It answers from the
// stand-in's places file (see com.amap.api.services.core.AmapStandIn for the file, the setting that
// names it and the matching rules): by keyword and/or type, optionally limited to a city, optionally
// within a circle around a point (nearest first), one page at a time. The result arrives on the main
// thread with code 1000; a query with neither keyword nor type gets 1901, an unreadable file 1902
// (both with an empty result).
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AmapStandIn;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        AmapStandIn.post(new Runnable() {
            @Override
            public void run() {
                int code = AmapStandIn.SUCCESS;
                ArrayList<PoiItem> page = new ArrayList<>();
                int pageCount = 0;
                if (q == null || (isEmpty(q.keyword) && isEmpty(q.types))) {
                    code = AmapStandIn.INVALID_PARAMETER;
                } else {
                    try {
                        List<PoiItem> all = AmapStandIn.search(q.keyword, q.types, q.city, q.cityLimit,
                                b == null ? null : b.center, b == null ? 0 : b.range);
                        int size = Math.max(1, q.pageSize);
                        int from = (Math.max(1, q.pageNum) - 1) * size;
                        for (int i = from; i < all.size() && i < from + size; i++) {
                            page.add(all.get(i));
                        }
                        pageCount = (all.size() + size - 1) / size;
                    } catch (IOException e) {
                        code = AmapStandIn.IO_ERROR;
                    }
                }
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(page, pageCount), code);
                }
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String types;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;

        /** types: '|'-separated type codes or names, or ""; city: name, citycode or adcode, or "". */
        public Query(String keyword, String types, String city) {
            this.keyword = keyword;
            this.types = types;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1; 0 is taken as the first page too. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        /**
         * Accepted and ignored: a search with a bound always comes nearest first, one without
         * a bound in the file's order, since it has no point to measure from.
         */
        public void setDistanceSort(boolean distanceSort) {
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        /** A circle of range metres around center. */
        public SearchBound(LatLonPoint center, int range) {
            this.center = center;
            this.range = range;
        }
    }
}
