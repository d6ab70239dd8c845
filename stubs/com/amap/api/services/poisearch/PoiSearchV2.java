/*
 * Part of the stand-in for AMap's search SDK (README: stubs/com/amap/api/services): place search over
 * the place table. A place matches when its title holds the query's keyword (an empty keyword holds
 * every title), its city holds the query's city when one is given, and, with a bound, it lies within
 * the bound's radius of its centre. A search with neither a keyword nor a bound is an invalid
 * parameter.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItemV2;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchV2 {
    private final List<PoiItemV2> places;
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearchV2(Context context, Query query) throws AMapException {
        places = PlaceTable.places();
        this.query = query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        if ((query == null || TextUtils.isEmpty(query.keyword)) && bound == null) {
            PlaceTable.answer(() -> listener.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER));
            return;
        }
        ArrayList<PoiItemV2> found = new ArrayList<>();
        for (PoiItemV2 place : places) {
            if ((query == null || TextUtils.isEmpty(query.keyword) || place.getTitle().contains(query.keyword))
                    && (query == null || TextUtils.isEmpty(query.city) || place.getCityName().contains(query.city))
                    && (bound == null || PlaceTable.distance(bound.center, place.getLatLonPoint()) <= bound.radiusInMeters)) {
                found.add(place);
            }
        }
        PoiResultV2 result = new PoiResultV2(query, bound, found);
        PlaceTable.answer(() -> listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }

    public static class Query {
        private final String keyword;
        private final String city;

        public Query(String keyword, String city) {
            this.keyword = keyword;
            this.city = city;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResultV2 poiResult, int rCode);

        void onPoiItemSearched(PoiItemV2 poiItem, int rCode);
    }
}
