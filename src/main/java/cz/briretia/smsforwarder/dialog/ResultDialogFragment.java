/*
 * Dialog base that reports a result code to one listener each time it is dismissed. Subclasses set
 * resultCode before dismissing. Otherwise the default -1 marks a close without a choice.
 */
package cz.briretia.smsforwarder.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public class ResultDialogFragment extends DialogFragment {
    private ResultListener listener;


    public interface ResultListener {
        void onResult(int resultCode);
    }

    /**
     * Defaults to -1 until a subclass sets it.
     */
    protected int resultCode = -1;


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the dialog is torn down and receives whatever code was stored
        // last.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onResult(resultCode);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
