/*
 * Builds a dialog for one Kenteken record that lets the user toggle it as favourite or delete it
 * through DbHandler. The view shows the plate text and an icon matching the current favourite
 * state. Either action writes to the database, notifies the optional DatabaseCallback, shows a
 * centred toast and closes the dialog 250 ms later. The closing relies on the AlertDialog captured
 * in show().
 */
package org.quavalin.kentekeninfo.dialogs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.interfaces.DatabaseCallback;
import org.quavalin.kentekeninfo.model.Kenteken;

public class KentekenDialog extends AlertDialog.Builder {
    private static final String TAG = "KentekenDialog";

    private Kenteken kenteken;

    private DbHandler handler;
    private AlertDialog dialog;

    private TextView kentekenTextView;

    private ImageView favoriteIcon;
    private ImageView deleteIcon;

    private DatabaseCallback callback;

    public KentekenDialog(Context context, Kenteken kenteken) {
        super(context, R.style.Dialog_Theme);
        this.kenteken = kenteken;
        this.handler = new DbHandler(context);
        addView();
    }

    public void setCallback(DatabaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public AlertDialog show() {
        // Only this show() records the dialog. If the dialog is built with create() and shown from
        // there, dialog stays null and the delayed dismiss does nothing.
        dialog = super.show();
        return dialog;
    }

    private void addView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_kenteken, null);
        kentekenTextView = view.findViewById(R.id.kentekenTextView);
        kentekenTextView.setText(kenteken.getKentekenplaat());

        favoriteIcon = view.findViewById(R.id.favoriteImage);

        // The icon starts from the record's stored flag; FavoriteListener reads the same flag to
        // decide which way to toggle.
        if(kenteken.isFavoriet()) {
            favoriteIcon.setImageResource(R.drawable.icon_favorited_yellow);
        } else {
            favoriteIcon.setImageResource(R.drawable.icon_favorite_blue);
        }

        favoriteIcon.setOnClickListener(new FavoriteListener());

        deleteIcon = view.findViewById(R.id.deleteImage);
        deleteIcon.setOnClickListener(new DeleteListener());
        setView(view);
    }

    private void dismissWithMessage(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        // Disabling both icons stops a second tap from writing again during the 250 ms before the
        // dialog closes.
        favoriteIcon.setEnabled(false);
        deleteIcon.setEnabled(false);
        // Handler() binds to the looper of the calling thread, here the main thread running the
        // click, so the dismiss runs on the UI thread.
        new Handler().postDelayed(() -> {
            if(dialog != null) dialog.dismiss();
        }, 250);
    }

    private class FavoriteListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.d(TAG, "Favorite clicked!");
            if(kenteken != null) {
                // The stored flag sets the direction: a favourite is cleared and anything else is
                // set, with the icon swapped to match before closing.
                if(kenteken.isFavoriet()) {
                    favoriteIcon.setImageResource(R.drawable.icon_favorite_blue);
                    handler.setFavoriet(kenteken.getId(), false);
                    dismissWithMessage("Kenteken verwijderd als favoriet!");
                } else {
                    favoriteIcon.setImageResource(R.drawable.icon_favorited_yellow);
                    handler.setFavoriet(kenteken.getId(), true);
                    dismissWithMessage("Kenteken toegevoegd als favoriet!");
                }

                // The callback receives the same Kenteken object, whose favourite flag this code
                // does not change.
                if (callback != null)
                    callback.onFavorited(kenteken);
            }
        }
    }

    private class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.d(TAG, "Delete clicked!");
            if(kenteken != null) {
                handler.delete(kenteken.getId());
            }

            // The callback and the closing run even when kenteken is null; in that case nothing is
            // deleted and null is passed on.
            if (callback != null)
                callback.onDeleted(kenteken);

            dismissWithMessage("Kenteken verwijderd!");
        }
    }
}
