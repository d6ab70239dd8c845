/*
 * Part of the stand-in for AMap's search SDK (README: stubs/com/amap/api/services). The SDK searches
 * on its maker's servers; this stand-in searches the place table in places.csv beside this file.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PlaceTable {
    private static List<PoiItemV2> places;

    private PlaceTable() {
    }

    /** The places, read once; a missing or unreadable table is an AMapException. */
    public static synchronized List<PoiItemV2> places() throws AMapException {
        if (places != null) return places;
        InputStream in = PlaceTable.class.getResourceAsStream("places.csv");
        if (in == null) throw new AMapException("places.csv is missing");
        List<PoiItemV2> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.readLine(); // province,city,district,title,address,latitude,longitude
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split(",");
                list.add(new PoiItemV2(f[0], f[1], f[2], f[3], f[4],
                        new LatLonPoint(Double.parseDouble(f[5]), Double.parseDouble(f[6]))));
            }
        } catch (IOException | RuntimeException e) {
            throw new AMapException("places.csv is unreadable: " + e);
        }
        places = list;
        return places;
    }

    /** The great-circle distance between two points, in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** Searches answer later, on the main thread, as the SDK's asynchronous searches do. */
    public static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
