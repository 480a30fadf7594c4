/*
 * Keeps one shared dialog that shows the dialog_active layout. getInstance builds it on the first
 * call with the given context and returns that same object afterwards. toNull drops it, so the
 * next getInstance builds a new one from its own context.
 */
package com.pelledor.lunci.view.customView;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelledor.lunci.R;

public class ActiveDialog extends AlertDialog {

    private static ActiveDialog dialog = null;

    private ActiveDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                R.layout.dialog_active, null);
        setView(layout);
        setCancelable(true);
        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static ActiveDialog getInstance(Context context) {
        if (dialog == null) {
            synchronized (ActiveDialog.class) {
                if (dialog == null)
                    dialog = new ActiveDialog(context);
            }
        }
        return dialog;
    }

    public static void toNull(){
        dialog = null;
    }
}
