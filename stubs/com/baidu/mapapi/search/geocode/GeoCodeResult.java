// Stand-in for the Baidu search SDK's GeoCodeResult: forward geocoding is never requested, so it carries nothing.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
