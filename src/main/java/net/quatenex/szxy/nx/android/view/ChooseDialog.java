/*
 * Builds a dialog that lists text choices, one tappable row per string; tapping a row reports its
 * index to the listener and closes the dialog. The outer class only passes a theme on to Dialog.
 * Builder assembles the dialog: setItems stores the strings and the listener, and create inflates
 * a row for each string into a container.
 */
package net.quatenex.szxy.nx.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;

public class ChooseDialog extends Dialog {

    public ChooseDialog(Context context, int theme) {
        super(context, theme);
    }

    public ChooseDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private final Context context;
        private List<String> messages;
        private DialogInterface.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Must be called before create(); with a non-empty list the listener must not be null,
         * since each row calls it without a check.
         */
        public void setItems(List<String> messages, DialogInterface.OnClickListener onClickListener) {
            this.messages = messages;
            this.onClickListener = onClickListener;
        }

        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Dialog dialog = new Dialog(context, R.style.dialog);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_conform_del, null);


            // The inflated container is emptied so that only the generated rows remain; with a
            // null or empty list the dialog shows an empty container.
            layout.removeAllViews();
            if (!Validators.isEmpty(messages)) {
                for (int i = 0; i < messages.size(); i++) {
                    TextView text = (TextView) inflater.inflate(R.layout.dialog_chooese_item, null);
                    // Copied into a final local so each anonymous listener keeps its own index;
                    // for example, the third row reports 2.
                    final int which = i;
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener runs before dismiss and receives the dialog built here,
                            // so it sees the same dialog the user tapped in.
                            onClickListener.onClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
                    text.setText(messages.get(i));
                    layout.addView(text);
                }
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }

}
