/*
 * Part of the stand-in for AMap's search SDK (README: stubs/com/amap/api/services): geocoding over the
 * place table. A place matches when its full address or its title holds the asked address, and its
 * city holds the asked city when one is given. An empty address is an invalid parameter.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItemV2;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    private final List<PoiItemV2> places;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        places = PlaceTable.places();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        String address = query.getLocationName();
        String city = query.getCity();
        if (TextUtils.isEmpty(address)) {
            PlaceTable.answer(() -> listener.onGeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER));
            return;
        }
        List<GeocodeAddress> found = new ArrayList<>();
        for (PoiItemV2 place : places) {
            String fullAddress = place.getProvinceName() + place.getCityName() + place.getAdName() + place.getSnippet();
            if ((fullAddress.contains(address) || place.getTitle().contains(address))
                    && (TextUtils.isEmpty(city) || place.getCityName().contains(city))) {
                found.add(new GeocodeAddress(place.getLatLonPoint()));
            }
        }
        GeocodeResult result = new GeocodeResult(query, found);
        PlaceTable.answer(() -> listener.onGeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode);

        void onGeocodeSearched(GeocodeResult geocodeResult, int rCode);
    }
}
