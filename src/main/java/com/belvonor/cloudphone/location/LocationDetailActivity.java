package com.belvonor.cloudphone.location;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvonor.cloudphone.R;

/**
 * Shows the place the cloud phone marks ("key_get_location"): its description and coordinates.
 */
public class LocationDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);
        PLocationData location = getIntent().getParcelableExtra("key_get_location");
        if (location != null) {
            ((TextView) findViewById(R.id.location_detail_tv)).setText(location.getTitle() + "\n"
                    + location.getLatitude() + ", " + location.getLongitude());
        }
    }
}
