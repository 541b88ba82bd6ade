/*
 * Gathers a message and a button label through chained setters; build turns them into a platform
 * AlertDialog, which the caller must still show.
 */
package com.elretra.manager.parentmodule.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog with a message and one button that closes it:
 * {@code MessageDialog.create(ctx).setMessage(s).setPositiveButton(s).build().show()}.
 */
public class MessageDialog {
    private final Context context;
    private String message;
    private String positiveText;

    private MessageDialog(Context context) {
        this.context = context;
    }

    public static MessageDialog create(Context context) {
        return new MessageDialog(context);
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setPositiveButton(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    /**
     * Each call makes a new AlertDialog from the current fields; an unset message or label goes in
     * as null, and the null listener still lets the button dismiss the dialog.
     */
    public AlertDialog build() {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, null)
                .create();
    }
}
