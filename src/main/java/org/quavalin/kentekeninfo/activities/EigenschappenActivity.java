/*
 * Screen for choosing a value of one filter. When the Intent carries a Filter under the key from
 * R.string.intent_filter, a name Merk gives the title Kies een merk; otherwise the default title
 * stays.
 */
package org.quavalin.kentekeninfo.activities;

import android.content.Intent;
import android.os.Bundle;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.model.Filter;

public class EigenschappenActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eigenschap);

        // Set custom title
        String extraFilter = getString(R.string.intent_filter);
        Intent intent = getIntent();
        Filter filter = (Filter) intent.getSerializableExtra(extraFilter);
        if (filter != null) {
            setTitle("Kies een " + filter.getName().toLowerCase());
        }
    }
}
