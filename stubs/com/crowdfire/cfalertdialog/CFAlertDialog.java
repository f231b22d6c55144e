// Stand-in for the CFAlertDialog library (not served by a registry): a dialog with the message
// and one button a row, each calling its listener with the dialog and the button's index.
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class CFAlertDialog {
    public enum CFAlertStyle { NOTIFICATION, ALERT, BOTTOM_SHEET }

    public enum CFAlertActionStyle { DEFAULT, NEGATIVE, POSITIVE }

    public enum CFAlertActionAlignment { START, END, CENTER, JUSTIFIED }

    public static class Builder {
        private final Context context;
        private String message;
        private final List<String> titles = new ArrayList<>();
        private final List<DialogInterface.OnClickListener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The style is ignored in this stub. Each dialog is a plain AlertDialog, whereas the real
         * library draws notification, alert and bottom-sheet layouts.
         */
        public Builder setDialogStyle(CFAlertStyle style) {
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Only the text and listener are kept. The colours, action style and alignment that the
         * real library applies to the button are dropped.
         */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            titles.add(text);
            listeners.add(listener);
            return this;
        }

        public AlertDialog show() {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.VERTICAL);
            AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setView(buttons).create();
            for (int i = 0; i < titles.size(); i++) {
                Button button = new Button(context);
                button.setText(titles.get(i));
                int index = i;
                button.setOnClickListener(v -> listeners.get(index).onClick(dialog, index));
                buttons.addView(button);
            }
            dialog.show();
            return dialog;
        }
    }
}
