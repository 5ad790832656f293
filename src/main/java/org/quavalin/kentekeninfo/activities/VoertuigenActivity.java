package org.quavalin.kentekeninfo.activities;

import android.os.Bundle;
import android.view.Menu;

import org.quavalin.kentekeninfo.R;

/**
 * Hosts VoertuigenFragment. The filter action in the menu is handled by the fragment.
 */
public class VoertuigenActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voertuigen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.voertuigen, menu);
        return true;
    }
}
