/*
 * Runs a plate search screen: an input field that holds only capitals, asks the API for plate
 * suggestions as the text changes and shows them in a dropdown. The Enter key and the search
 * button both run the same check on the stripped text before opening KentekenActivity; picking a
 * suggestion opens it directly. Either way the plate is first stored through DbHandler, and the
 * activity is started for a result so that returning closes any open dropdown. A clear button is
 * shown only while the field has text.
 */
package org.quavalin.kentekeninfo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.kittinunf.fuel.core.FuelError;

import java.util.Locale;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.activities.KentekenActivity;
import org.quavalin.kentekeninfo.adapters.VoertuigAdapter;
import org.quavalin.kentekeninfo.api.API;
import org.quavalin.kentekeninfo.api.ApiCall;
import org.quavalin.kentekeninfo.api.responses.VoertuigenResponse;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.fragments.base.BaseFragment;
import org.quavalin.kentekeninfo.model.Voertuig;
import org.quavalin.kentekeninfo.tools.Formatter;

public class ZoekKentekenFragment extends BaseFragment {
    private static final String TAG = "ZoekKentekenFragment";

    /**
     * Matches any character that is not an ASCII letter or digit, so separators such as dashes and
     * spaces are removed before checking or querying.
     */
    private static final String kenteken_regex = "[^a-zA-Z0-9]";
    /**
     * Used with matches(), so the whole string must contain at least two capital letters
     * somewhere.
     */
    private static final String letter_regex = ".*?[A-Z].*?[A-Z].*?";
    /**
     * Likewise requires at least two digits anywhere in the string.
     */
    private static final String nummer_regex = ".*?[0-9].*?[0-9].*?";

    /**
     * Compared with the number of characters inserted by one edit, not with the field length, so
     * an edit that inserts 8 or more characters at once asks for no suggestions.
     */
    private static final int MAX_LENGTH = 8;

    /**
     * Passed to startActivityForResult; onActivityResult closes the dropdown without checking it.
     */
    private static final int REQUEST_CODE = 30;

    private AutoCompleteTextView inputField;
    private ImageView clearButton;
    private ImageView zoekButton;

    private VoertuigAdapter<Voertuig> suggestionsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView = super.onCreateView(inflater, container, savedState);

        inputField = rootView.findViewById(R.id.inputField);

        // Keeps autofill away from the field and its descendants.
        inputField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        String kenteken = getKenteken();

        // A plate given to the fragment is formatted, shown and given a cursor at its end.
        if (kenteken != null) {
            if (kenteken.length() > 0) {
                kenteken = Formatter.formatKenteken(kenteken);

                inputField.setText(kenteken);
                inputField.setSelection(kenteken.length());
            }
        }

        inputField.setOnKeyListener(new KeyListener());
        inputField.addTextChangedListener(new TextListener());
        // AutoCompleteTextView applies a threshold of 1 for values at or below zero.
        inputField.setThreshold(0);
        inputField.setOnItemClickListener(new SuggestionListener());

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int destinationStart, int destinationEnd) {
                // Every inserted text is replaced by its uppercase form, so the field holds
                // capitals only.
                return source.toString().toUpperCase(Locale.GERMAN);
            }
        };

        inputField.setFilters(new InputFilter[] { filter });

        clearButton = rootView.findViewById(R.id.clearButton);

        Accessibility.accessibilityActionClick(clearButton, "Ingevulde tekst verwijderen");

        clearButton.setOnClickListener(new ClearListener());

        // The prefilled text above was set before the TextListener was added, so the clear button
        // state has to be set here once.
        updateClearIcon();

        zoekButton = rootView.findViewById(R.id.zoekButton);

        Accessibility.accessibilityActionClick(zoekButton, "Zoeken op kenteken");

        zoekButton.setOnClickListener(new ZoekListener());

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (inputField != null) {
            inputField.dismissDropDown();
        }
    }

    /**
     * For example "ab-12-cd" becomes "ab12cd" and then "AB12CD"; null input, or text with nothing
     * left after stripping such as "--", gives null.
     */
    private String stripKenteken(String kenteken) {
        if (kenteken != null) {
            kenteken = kenteken.replaceAll(kenteken_regex, "");

            if (kenteken.length() > 0) {
                kenteken = kenteken.toUpperCase(Locale.ENGLISH);

                return kenteken;
            }
        }

        return null;
    }

    private class KeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter runs a search, so one press searches once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    zoekKenteken();

                    return true;
                }
            }

            return false;
        }
    }

    private void zoekKenteken() {
        String kenteken = inputField.getText().toString();

        if (kenteken != null && kenteken.length() > 0) {
            String stripped = stripKenteken(kenteken);

            // Accepts exactly six characters after stripping, with at least two digits and two
            // letters: "12-AB-34" becomes "12AB34" and passes, "123-456" has no letters and fails,
            // "AB-12-CD-3" has seven characters and fails.
            if (stripped != null && stripped.length() == 6 && stripped.matches(nummer_regex) && stripped.matches(letter_regex)) {
                // The event records the text as typed, while the activity gets the stripped plate.
                sendEvent("zoek_kenteken", kenteken);

                startKentekenActivity(stripped);
            } else {
                onjuistKenteken("Ongeldig: een kenteken bestaat uit minimaal zes karakters waarvan twee of meer cijfers en twee of meer letters");
            }
        } else {
            onjuistKenteken("Een kenteken bestaat uit minimaal zes karakters");
        }
    }

    private void startKentekenActivity(String kenteken) {
        DbHandler dbHandler = new DbHandler(getActivity());

        long id = dbHandler.addKenteken(kenteken);

        Intent i = new Intent(getActivity(), KentekenActivity.class);

        putKentekenID(i, id);
        putKenteken(i, kenteken);

        // Started for a result so that onActivityResult runs on return and closes the suggestion
        // dropdown.
        startActivityForResult(i, REQUEST_CODE);
    }

    private void onjuistKenteken(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);

        // Shown at the top, centred horizontally, with no offset.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        toast.show();
    }

    private class TextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The count from TextWatcher is the number of characters just inserted, so typing or
            // deleting single characters always asks for new suggestions.
            if (count < MAX_LENGTH) {
                onSuggesties();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Also runs after programmatic changes such as the clear button's setText.
            updateClearIcon();
        }
    }

    private void updateClearIcon() {
        if (inputField != null) {
            CharSequence text = inputField.getText();
            if (text != null && text.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);

                clearButton.setContentDescription("Verwijder tekst");

                clearButton.setImageResource(R.drawable.icon_clear_black);

                // A visible button is reported to accessibility services; GONE removes it from the
                // layout.
                clearButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    private class ClearListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "Geklikt op clear button!");

            if (inputField != null) {
                // Clearing fires the TextListener: onSuggesties finds no text and sends no
                // request, and afterTextChanged hides this button.
                inputField.setText("");
                inputField.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputManager != null) {
                    // toggleSoftInputFromWindow toggles, so a keyboard that is already showing can
                    // be hidden by this call.
                    inputManager.toggleSoftInputFromWindow(inputField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    }

    private class ZoekListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "Er is op de zoek knop geklikt!");

            zoekKenteken();
        }
    }

    private void onSuggesties() {
        // Closes the old suggestions straight away so they do not stay on screen while the new
        // request runs.
        inputField.dismissDropDown();

        String text = inputField.getText().toString();
        text = text.replaceAll(kenteken_regex,"");
        text = text.toUpperCase();

        // Text with nothing left after stripping sends no request.
        if (text.length() > 0) {
            getSuggesties(text);
        }
    }

    private void getSuggesties(String text) {
        // Each edit starts its own task and none are cancelled; onPostExecute drops replies that
        // no longer match the field.
        new KentekensTask(text).run();
    }

    private class KentekensTask extends ApiCall<VoertuigenResponse> {
        private String text;

        private KentekensTask(String text) {
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            // One event is sent per query, before the request is made.
            sendEvent("zoek_suggesties", text);
        }

        @Override
        protected void doInBackground() {
            API.getSuggesties(text, this);
        }

        @Override
        protected void onPostExecute(VoertuigenResponse response, FuelError error) {
            if (response != null) {
                // Strips the input the same way as the query, so the two can be compared. A
                // reply for "AB" that arrives after "AC" was typed is dropped.
                String input = inputField.getText().toString();
                input = input.replaceAll(kenteken_regex, "");

                // Ignore results for a query that no longer matches the current input
                if (text != null && !input.equalsIgnoreCase(text)) {
                    return;
                }

                // A new adapter is made for each reply, so suggestions replace the old ones
                // instead of adding to them.
                suggestionsAdapter = new VoertuigAdapter<>(getActivity());
                inputField.setAdapter(suggestionsAdapter);

                // Posting delays showing the dropdown until this method has returned, by which
                // time addAll below has filled the adapter. The spoken count is the server's
                // total, not the number of items shown.
                new Handler().post(() -> {
                    inputField.showDropDown();

                    Accessibility.announce(getContext(), String.format(Locale.GERMANY, "%s zoekresultaten", Formatter.formatNumber(response.getTotal())));
                });

                suggestionsAdapter.addAll(response.getVoertuigen());

                suggestionsAdapter.notifyDataSetChanged();

            } else if (error != null) {
                // A 404 status means no plate starts with the query text; other failures show the
                // library's message.
                if (error.getResponse().getStatusCode() == 404) {
                    logToast("Er zijn geen kentekens gevonden startend met: " + text);
                } else {
                    logToast(error.getLocalizedMessage());
                }
            }
        }
    }

    private class SuggestionListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "On item click: " + position);

            // The position indexes the adapter currently set on the field, which is always the
            // latest suggestionsAdapter.
            Voertuig voertuig = suggestionsAdapter.getItem(position);

            if (voertuig != null) {
                sendEvent("zoek_suggestie", voertuig.getKentekenplaat());

                // Suggested plates skip the six-character check applied to typed text and only get
                // uppercased.
                String kenteken = voertuig.getKenteken().toUpperCase();

                startKentekenActivity(kenteken);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zoek_kenteken;
    }
}
