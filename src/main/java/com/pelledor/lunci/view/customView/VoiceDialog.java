/*
 * Builds one shared, non-focusable dialog showing the dialog_voice layout, created lazily by
 * getInstance and kept in a static field. Callers reuse that instance until toNull clears the
 * field; the next getInstance call then builds a fresh dialog from whatever context it is given.
 */
package com.pelledor.lunci.view.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelledor.lunci.R;

public class VoiceDialog extends Dialog {

    private VoiceDialog(Context context, int style) {
        super(context, style);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_voice, null);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        addContentView(view, lp);
        setContentView(view);
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath while the dialog is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private static VoiceDialog dialog = null;

    public static VoiceDialog getInstance(Context context) {
        if (dialog == null) {
            synchronized (VoiceDialog.class) {
                if (dialog == null) {
                    dialog = new VoiceDialog(context, R.style.Dialog);
                }
            }
        }
        return dialog;
    }

    /**
     * Only drops the static reference, so the next getInstance constructs a new dialog.
     */
    public static void toNull() {
        dialog = null;
    }
}
