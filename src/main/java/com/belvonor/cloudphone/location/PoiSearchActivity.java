package com.belvonor.cloudphone.location;

import com.belvonor.cloudphone.baidu.map.MapPlaceChooseActivity;

/**
 * The cloud phone's POI search: a place found by city and keyword, returned as "key_get_location"
 * the way the map place chooser returns it.
 */
public class PoiSearchActivity extends MapPlaceChooseActivity {
}
