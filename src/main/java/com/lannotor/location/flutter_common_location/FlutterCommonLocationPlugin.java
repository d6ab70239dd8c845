/*
 * Bridges a Flutter method channel to Android location settings and AMap search services. Each
 * call arrives in onMethodCall, which answers the two GPS calls at once through the attached
 * Activity, or starts one of three asynchronous searches: address geocoding, keyword POI search or
 * nearby POI search. Each searcher is built on first use with a listener that turns the result
 * into maps of coordinates and place fields and answers the stored reply. The three searches share
 * one pending reply and one pending query, so only the newest search is answered with data and an
 * earlier one gets an error. Activity callbacks keep mBinding current, and engine callbacks open
 * and close the channel.
 */
package com.lannotor.location.flutter_common_location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterCommonLocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private MethodChannel channel;
    /**
     * Application context taken at engine attach and passed to every searcher constructor, so a
     * searcher can outlive any Activity.
     */
    private Context mContext = null;
    /**
     * Non-null only between an Activity attach or reattach and the next detach, which includes the
     * gap during a configuration change.
     */
    private ActivityPluginBinding mBinding;
    /**
     * The three searchers are created lazily by their init methods and kept after an engine
     * detach; nothing in this class resets them.
     */
    private GeocodeSearch geocoderSearch;
    private PoiSearchV2 keywordPoiSearch;
    /**
     * A separate instance from keywordPoiSearch, because its listener matches results by bound
     * rather than by query.
     */
    private PoiSearchV2 nearbyPoiSearch;
    /**
     * Holds the one reply still waiting for a search result. It is shared by all three search
     * types, so a new search answers any earlier pending reply with an error and replaces it. Each
     * listener sets it to null once the search finishes, so no result is answered twice.
     */
    private MethodChannel.Result mResult;
    /**
     * The query (for the nearby search, the bound) of the search that mResult waits for. A result
     * for any other search is dropped, so an earlier search never answers a newer call.
     */
    private Object mPendingQuery;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // An attach sets the context and creates the channel unless a channel is already open;
        // after a detach the next attach creates it again.
        if (channel == null) {
            mContext = binding.getApplicationContext();
            channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_common_location");
            channel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Dispatches on the method name; any name not listed is answered with notImplemented.
        switch (call.method) {
            case "gpsEnabled":
                // These checks need an Activity. While none is attached, mBinding is null and the
                // call is answered with an error.
                if (mBinding != null) {
                    LocationManager lm = (LocationManager) mBinding.getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = false;
                    // If isProviderEnabled throws, the exception is only printed and the answer
                    // stays false, reported as 0.
                    try {
                        gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("FlutterCommonLocation", "gpsEnabled: " + gpsEnabled);
                    // The answer is sent as an int, 1 or 0, not as a boolean.
                    result.success(gpsEnabled ? 1 : 0);
                } else {
                    result.error("-1", "activity is null", null);
                }
                break;
            case "gpsSetting":
                if (mBinding != null) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mBinding.getActivity().startActivity(intent);
                    // Success is sent as soon as the settings screen is started, not after the
                    // user returns from it, so it says nothing about whether GPS was turned on.
                    result.success(1);
                } else {
                    result.error("-1", "activity is null", null);
                }
                break;

            case "locationSearch":
                // Runs before the null check below, so a failed constructor leaves geocoderSearch
                // null and the call gets "search is unavailable".
                initGeocodeSearchListener();
                String address = call.argument("address");
                String city = call.argument("city");
                Log.e("FlutterCommonLocation", "address: " + address);
                if (geocoderSearch != null) {
                    // The older reply must be answered before the new one is stored; in the
                    // reverse order replyError would answer the new caller with an error.
                    replyError("-1", "replaced by a newer search");
                    this.mResult = result;
                    GeocodeQuery geocodeQuery = new GeocodeQuery(address, city);
                    // Set before the async call so the listener can compare against it. Example:
                    // search A then B; A gets "replaced by a newer search" at once, A's late
                    // result carries query A, which is not mPendingQuery, and is dropped; B's
                    // result answers B.
                    mPendingQuery = geocodeQuery;
                    geocoderSearch.getFromLocationNameAsyn(geocodeQuery);
                } else {
                    result.error("-1", "search is unavailable", null);
                }
                break;

            case "keyPoiSearch":
                initKeywordPoiSearchListener();
                String key = call.argument("key");
                Log.e("FlutterCommonLocation", "key: " + key);
                if (keywordPoiSearch != null) {
                    replyError("-1", "replaced by a newer search");
                    this.mResult = result;
                    // The keyword becomes the query text; the second argument is left empty.
                    PoiSearchV2.Query query = new PoiSearchV2.Query(key, "");
                    mPendingQuery = query;
                    keywordPoiSearch.setQuery(query);
                    keywordPoiSearch.searchPOIAsyn();
                } else {
                    result.error("-1", "search is unavailable", null);
                }
                break;

            case "latLonPoiSearch":
                initNearbyPoiSearchListener();
                // The arguments are read as doubles, so the Dart side has to send numbers under
                // these keys.
                double latitude = call.argument("latitude");
                double longitude = call.argument("longitude");
                Log.e("FlutterCommonLocation", "latitude: " + latitude + " longitude: " + longitude);
                if (nearbyPoiSearch != null) {
                    replyError("-1", "replaced by a newer search");
                    this.mResult = result;
                    int radius = 500;
                    // Builds a circular bound of radius 500 around the given point; the radius is
                    // fixed and cannot be set from Dart.
                    PoiSearchV2.SearchBound bound = new PoiSearchV2.SearchBound(new LatLonPoint(latitude, longitude), radius);
                    // The bound, not a query, is stored here, because every nearby search reuses
                    // one query object and only the bound tells two searches apart.
                    mPendingQuery = bound;
                    nearbyPoiSearch.setBound(bound);
                    nearbyPoiSearch.searchPOIAsyn();
                } else {
                    result.error("-1", "search is unavailable", null);
                }
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    private void initGeocodeSearchListener() {
        try {
            // The searcher is built lazily on first use, and its listener is attached only once.
            // If the constructor throws AMapException, the field stays null and the caller
            // answers with an error.
            if (geocoderSearch == null) {
                geocoderSearch = new GeocodeSearch(mContext);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    //逆地理编码查询
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    }

                    //地里地编码查询
                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        Log.e("FlutterCommonLocation", "onGeocodeSearched: " + rCode);
                        // Matches by object identity, not equals, so only the exact query stored
                        // at call time counts. A null result is not dropped here: it falls through
                        // to the rCode check and ends as "no address found" or "search failed".
                        if (geocodeResult != null && geocodeResult.getGeocodeQuery() != mPendingQuery) return;
                        // CODE_AMAP_SUCCESS is the only result code treated as success here. Any
                        // other code, or no address with a point, answers the pending reply with an
                        // error.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (geocodeResult != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                                // Only the first address is used. Example: if the list holds three
                                // matches, the reply is a map with just the first one's latitude
                                // and longitude.
                                GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                                if (geocodeAddress.getLatLonPoint() != null) {
                                    Map<String, Object> addressLocation = new HashMap<>();
                                    addressLocation.put("latitude", geocodeAddress.getLatLonPoint().getLatitude());
                                    addressLocation.put("longitude", geocodeAddress.getLatLonPoint().getLongitude());
                                    // The guard avoids calling a reply that another path has
                                    // already answered and cleared.
                                    if (mResult != null) {
                                        mResult.success(addressLocation);
                                        mResult = null;
                                    }
                                } else {
                                    replyError("-1", "no address found");
                                }
                            } else {
                                replyError("-1", "no address found");
                            }
                        } else {
                            // Any non-success code N is passed back as the error code string "N",
                            // so the Dart side can see the library's own code.
                            replyError(String.valueOf(rCode), "search failed");
                        }
                    }
                });
            }
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    private void initKeywordPoiSearchListener() {
        try {
            if (keywordPoiSearch == null) {
                // Created with a null query; each keyPoiSearch call sets its own query before
                // searching.
                keywordPoiSearch = new PoiSearchV2(mContext, null);
                keywordPoiSearch.setOnPoiSearchListener(new PoiSearchV2.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResultV2 poiResult, int rCode) {
                        Log.e("FlutterCommonLocation", "onPoiSearched: " + rCode);
                        // Keyword results are matched by their query object, the same one stored
                        // in mPendingQuery at the call.
                        if (poiResult != null && poiResult.getQuery() != mPendingQuery) return;
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            // A successful search with no POIs still answers success, with an
                            // empty list.
                            List<Object> poiList = new ArrayList<>();
                            for (PoiItemV2 item : poiResult.getPois()) {
                                // Each POI becomes a map of seven keys, and the list keeps the
                                // order returned by getPois.
                                Map<String, Object> poi = new HashMap<>();
                                poi.put("latitude", item.getLatLonPoint().getLatitude());
                                poi.put("longitude", item.getLatLonPoint().getLongitude());
                                poi.put("provinceName", item.getProvinceName());
                                poi.put("cityName", item.getCityName());
                                poi.put("adName", item.getAdName());
                                poi.put("title", item.getTitle());
                                poi.put("snippet", item.getSnippet());
                                poiList.add(poi);
                            }
                            if (mResult != null) {
                                mResult.success(poiList);
                                mResult = null;
                            }
                        } else {
                            replyError(String.valueOf(rCode), "search failed");
                        }

                    }

                    @Override
                    public void onPoiItemSearched(PoiItemV2 poiItemV2, int i) {

                    }
                });
            }
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    private void initNearbyPoiSearchListener() {
        try {
            if (nearbyPoiSearch == null) {
                nearbyPoiSearch = new PoiSearchV2(mContext, null);
                // The nearby searcher gets one empty-keyword query at creation and never another;
                // each call changes only the bound.
                PoiSearchV2.Query query = new PoiSearchV2.Query("", "");
                nearbyPoiSearch.setQuery(query);
                nearbyPoiSearch.setOnPoiSearchListener(new PoiSearchV2.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResultV2 poiResult, int rCode) {
                        Log.e("FlutterCommonLocation", "onPoiSearched: " + rCode);
                        // Compared by bound identity, since the query here is shared by every
                        // nearby search and could not tell them apart.
                        if (poiResult != null && poiResult.getBound() != mPendingQuery) return;
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            List<Object> poiList = new ArrayList<>();
                            // Builds the same seven-key maps as the keyword listener, so Dart can
                            // parse both POI replies alike.
                            for (PoiItemV2 item : poiResult.getPois()) {
                                Map<String, Object> poi = new HashMap<>();
                                poi.put("latitude", item.getLatLonPoint().getLatitude());
                                poi.put("longitude", item.getLatLonPoint().getLongitude());
                                poi.put("provinceName", item.getProvinceName());
                                poi.put("cityName", item.getCityName());
                                poi.put("adName", item.getAdName());
                                poi.put("title", item.getTitle());
                                poi.put("snippet", item.getSnippet());
                                poiList.add(poi);
                            }
                            if (mResult != null) {
                                mResult.success(poiList);
                                mResult = null;
                            }
                        } else {
                            replyError(String.valueOf(rCode), "search failed");
                        }

                    }

                    @Override
                    public void onPoiItemSearched(PoiItemV2 poiItemV2, int i) {

                    }
                });
            }
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the search that is still waiting, if any, with an error.
     */
    private void replyError(String code, String message) {
        // Clearing after the error keeps a later result or a newer search from answering the same
        // reply again.
        if (mResult != null) {
            mResult.error(code, message, null);
            mResult = null;
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Removing the handler and nulling the channel lets the next onAttachedToEngine build a
        // new channel; mContext and the searchers are left as they are.
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        Log.e("FlutterCommonLocation", "onAttachedToActivity: ");
        // Stores the binding that the GPS calls use to reach the Activity.
        mBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // During a configuration change the binding is null, so GPS calls made before reattach get
        // "activity is null".
        mBinding = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Restores the binding with the new Activity after the configuration change.
        mBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        mBinding = null;
    }
}
