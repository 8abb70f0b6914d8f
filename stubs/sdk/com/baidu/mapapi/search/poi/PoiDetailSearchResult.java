// Stand-in for the Baidu map search SDK's PoiDetailSearchResult (detail and indoor searches are not made by the app).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
