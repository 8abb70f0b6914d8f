package com.belvonor.cloudphone.baidu.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.search.core.PoiInfo;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.location.PLocationData;

/**
 * Picks a place: the city typed here is searched in MapSearchActivity, and the place chosen there
 * is returned as "key_get_location" (PLocationData) with RESULT_OK. Leaving without a choice
 * returns result 9.
 */
public class MapPlaceChooseActivity extends AppCompatActivity {
    private static final int REQUEST_SEARCH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_place_choose);
        setResult(CloudPhoneContents.TAG_GET_LOCATION_RESULT_CODE_CANCEL);
        EditText cityEt = findViewById(R.id.city_et);
        findViewById(R.id.search_place_btn).setOnClickListener(v -> {
            Intent intent = new Intent(this, MapSearchActivity.class);
            intent.putExtra("key_current_city", cityEt.getText().toString());
            startActivityForResult(intent, REQUEST_SEARCH);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == 2 && data != null) {
            PoiInfo poi = data.getParcelableExtra("key_selected_location_from_search");
            if (poi != null) {
                Intent result = new Intent();
                result.putExtra("key_get_location", new PLocationData(poi.location.latitude, poi.location.longitude,
                        poi.name, poi.address, poi.city));
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }
}
