/*
 * Sets activity_kenteken as the content view and otherwise relies on ParentActivity.
 */
package org.quavalin.kentekeninfo.activities;

import android.os.Bundle;

import org.quavalin.kentekeninfo.R;

public class KentekenActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kenteken);
    }
}
