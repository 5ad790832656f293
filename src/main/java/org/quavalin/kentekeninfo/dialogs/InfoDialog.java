/*
 * Builds the app's information dialog: a fixed title, a text body taken from a string resource id,
 * and buttons to rate the app in the store, send feedback by mail, or close. The built AlertDialog
 * is kept so the close button can dismiss it.
 */
package org.quavalin.kentekeninfo.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.quavalin.kentekeninfo.R;

public class InfoDialog extends AlertDialog.Builder {
    private static final String TAG = "InfoDialog";

    private AlertDialog dialog;

    /**
     * info is a string resource id, passed straight to TextView.setText(int).
     */
    public InfoDialog(Context context, int info) {
        super(context, R.style.Dialog_Theme);
        addTitle();
        addView(info);
    }

    @Override
    public AlertDialog create() {
        // AlertDialog.Builder.show() also goes through create(), so the reference is captured
        // whichever way the dialog is shown; CloseListener depends on it.
        dialog = super.create();
        return dialog;
    }

    private void addTitle() {
        String title = getContext().getString(R.string.informatie);
        setTitle(title);
    }

    private void addView(int info) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_info, null);
        TextView textView = view.findViewById(R.id.infoTextView);
        textView.setText(info);
        view.findViewById(R.id.ratingButton).setOnClickListener(new RatingListener());
        view.findViewById(R.id.feedbackButton).setOnClickListener(new FeedbackListener());
        view.findViewById(R.id.closeButton).setOnClickListener(new CloseListener());
        setView(view);
    }

    private class RatingListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Starting the store intent throws when no app handles market URIs; the exception is
            // caught and printed, so the tap does nothing instead of crashing.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.quavalin.kentekeninfo"));
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class FeedbackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@app.example"));
                // The subject line is prefilled for whichever mail app handles the mailto intent.
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Kenteken Check app Android");
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // dialog stays null until create() has run.
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
