/*
 * Lists the stored history of registrations from the local database, relying on DatabaseFragment
 * for display and supplying its own title and empty-list placeholder. The DbHandler is created
 * before the base class builds its view, so retrieveKentekens can read through it from then on.
 */
package org.quavalin.kentekeninfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.fragments.base.DatabaseFragment;
import org.quavalin.kentekeninfo.model.Kenteken;

public class GeschiedenisFragment extends DatabaseFragment {

    private static final String TAG = "GeschiedenisFragment";
    private DbHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        handler = new DbHandler(getActivity());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public ArrayList<Kenteken> retrieveKentekens() {
        // The handler is null until onCreateView has run, so calls before that point are not
        // possible.
        return handler.getGeschiedenis();
    }

    @Override
    public String getTitle() {
        return getString(R.string.geschiedenis);
    }

    @Override
    protected String getPlaceholder() {
        return getString(R.string.geschiedenis_placeholder);
    }
}
