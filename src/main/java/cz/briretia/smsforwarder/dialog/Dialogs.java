/*
 * Factory methods for common AdvancedDialogFragment dialogs. Each one sets the message argument,
 * shows the dialog under the activity's simple class name, then adds the buttons. That order works
 * because the button row is built when the show transaction runs, after these methods return.
 */
package cz.briretia.smsforwarder.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class Dialogs {
    /**
     * Create simple OK dialog
     */
    public static AdvancedDialogFragment createOkDialog(FragmentActivity activity, String message) {
        AdvancedDialogFragment dialog = new AdvancedDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        dialog.setArguments(bundle);

        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());

        // OK reports result code 0. Closing without it reports -1.
        dialog.addButton(activity, activity.getString(android.R.string.ok), null, 0);

        return dialog;
    }

    /**
     * Create simple Yes/No Dialog
     */
    public static AdvancedDialogFragment createYesNoDialog(FragmentActivity activity, String message) {
        AdvancedDialogFragment dialog = new AdvancedDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        dialog.setArguments(bundle);

        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());

        // Yes reports 0 and No reports 1, so callers can test for resultCode == 0.
        dialog.addButton(activity, activity.getString(android.R.string.yes), null, 0);
        dialog.addButton(activity, activity.getString(android.R.string.no), null, 1);

        return dialog;
    }
}
