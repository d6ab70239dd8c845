/* Part of the stand-in for AMap's search SDK (README: stubs/com/amap/api/services): reverse geocoding is never asked for. */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
