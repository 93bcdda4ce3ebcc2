/*
 * Base screen for the app's fragments: it sets the action bar title, shows a progress dialog, and
 * runs a permission check across resumes. The flags below carry that check from onResume to the
 * permission result callback and back. Work queued while the fragment is not resumed is drained
 * after the next resume. Tasks started through the TaskRegistry are cancelled on destroy unless
 * the fragment is retaining. Keyboard hiding and link navigation both go to the host activity.
 */
package cz.briretia.smsforwarder.activity;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cz.briretia.smsforwarder.R;
import cz.briretia.smsforwarder.dialog.AdvancedDialogFragment;
import cz.briretia.smsforwarder.dialog.Dialogs;
import cz.briretia.smsforwarder.dialog.ResultDialogFragment;
import cz.briretia.smsforwarder.scopes.UriHandler;
import cz.briretia.smsforwarder.task.TaskRegistry;

import java.util.ArrayDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragment extends Fragment {
    private static final Logger log = LoggerFactory.getLogger(BaseFragment.class);

    /**
     * Holds the dialog from showProgress until hideProgress clears it.
     */
    private ProgressDialog progressDialog;

    /**
     * The first onResume requests permissions, and requestPermissions clears this flag. Choosing
     * settings in the denial dialog sets it again, so returning from settings checks once more.
     */
    private boolean needsPermissionCheck = true;
    /**
     * Set when a permission was denied with no rationale to show. In onResume this selects the
     * settings dialog instead of the plain refusal dialog.
     */
    private boolean permissionDenied = false;
    /**
     * True while at least one permission from getPermissions() is not granted after the last check
     * or result.
     */
    private boolean permissionMissing = false;
    /**
     * Set with permissionDenied by onRequestPermissionsResult. It is cleared as soon as the
     * settings dialog is shown, so that dialog appears once per denial.
     */
    private boolean settingsNeeded = false;

    /**
     * Filled by runWhenResumed while the fragment is not resumed. onResume empties it.
     */
    private ArrayDeque<Runnable> pendingActions = new ArrayDeque<>();

    private boolean active = false;

    /**
     * When true, onDestroy leaves the registered tasks running.
     */
    private boolean retaining = false;

    /**
     * Tasks started here belong to this fragment and are cancelled in onDestroy unless retaining
     * is set.
     */
    protected TaskRegistry loaders = new TaskRegistry();

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The host must be an AppCompatActivity that has a support action bar.
     */
    protected void setTitle(String title) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subclasses may call setTitle again after super, as WizardFragment does.
        setTitle(getString(R.string.app_name));
    }

    public void setRetaining(boolean retaining) {
        this.retaining = retaining;
    }

    protected void showProgress(String title, String message) {
        progressDialog = ProgressDialog.show(getActivity(), title, message);
    }

    /**
     * Safe to call repeatedly. The field is cleared even when dismiss throws, so later calls do
     * nothing.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                log.error("could not dismiss progress dialog", e);
            }
            progressDialog = null;
        }
    }

    /**
     * Clears needsPermissionCheck first so the resume that follows the system prompt does not
     * prompt again. If any one permission is missing, the whole array is requested with request
     * code 1. With the default empty array nothing is requested and permissionMissing stays false.
     */
    protected void requestPermissions() {
        needsPermissionCheck = false;

        String[] permissions = getPermissions();

        boolean granted = true;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        if (!granted) {
            permissionMissing = true;
            requestPermissions(permissions, 1);
        }
    }

    /**
     * Subclasses override this to list the runtime permissions they need. The default empty array
     * skips the prompt.
     */
    protected String[] getPermissions() {
        return new String[0];
    }

    /**
     * By default the user leaves the screen when a permission stays refused.
     */
    protected void onPermissionRefused() {
        exitFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first check clears any earlier denial state.
        if (needsPermissionCheck) {
            permissionDenied = false;
            requestPermissions();
        } else if (permissionMissing && !permissionDenied) {
            // Reached when permissions are still missing but were not permanently denied. Closing
            // the OK dialog in any way exits through onPermissionRefused.
            AdvancedDialogFragment errorDialog = Dialogs.createOkDialog(getActivity(), getString(R.string.not_granted_permission));
            errorDialog.setListener(new ResultDialogFragment.ResultListener() {
                @Override
                public void onResult(int resultCode) {
                    onPermissionRefused();
                }
            });
        } else if (settingsNeeded && permissionDenied) {
            settingsNeeded = false;

            AdvancedDialogFragment permissionDialog = createPermissionDialog();
            // Cancel has result code 1 and is inserted at index 0. The list [Cancel, OK] is
            // reversed when the view is built, so OK shows first.
            permissionDialog.addButton(getContext(), getString(android.R.string.cancel), 0, null, 1);

            permissionDialog.setListener(new ResultDialogFragment.ResultListener() {
                @Override
                public void onResult(int resultCode) {
                    // Only OK (0) opens the app's system settings page. Cancel (1), or dismissing
                    // without a button (-1), counts as refusal.
                    if (resultCode == 0) {
                        needsPermissionCheck = true;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(intent);
                    } else {
                        onPermissionRefused();
                    }
                }
            });
        }

        // The actions are copied and the field cleared, so anything queued while they run goes to
        // a fresh queue.
        final ArrayDeque<Runnable> queued = new ArrayDeque<>(pendingActions);
        pendingActions.clear();

        // Posting to the main thread's handler runs the actions after onResume has returned, in
        // the order they were queued.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Runnable runnable;
                while ((runnable = queued.poll()) != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Runs now when isResumed() is true. Otherwise it is queued until the next resume.
     */
    protected void runWhenResumed(Runnable r) {
        if (isResumed()) {
            r.run();
        } else {
            log.debug(getClass().getName() + " enqueue action when resumed");
            pendingActions.offer(r);
        }
    }

    /**
     * With an empty back stack the whole activity finishes. Otherwise only the top entry is
     * popped.
     */
    public void exitFragment() {
        if (getActivity() == null) return;

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private AdvancedDialogFragment createPermissionDialog() {
        return Dialogs.createOkDialog(getActivity(), getString(R.string.perm_required));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // All results must be granted. For example, [GRANTED, DENIED] gives false. Empty arrays
        // leave it true, so permissionMissing is cleared.
        boolean granted = true;

        for (int i = 0; i < permissions.length; i++) {
            if (granted && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }

            // A denial with no rationale allowed means the prompt will not appear again, so the
            // user is sent to settings on the next resume.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                settingsNeeded = true;
                permissionDenied = true;
            }

        }

        permissionMissing = !granted;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A retaining fragment keeps its tasks across destroy.
        if (!retaining) {
            loaders.cancelAll();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Keyboard
    public void hideKeyboard() {
        // Nothing happens when no view in the activity has focus.
        InputMethodManager myImm = (InputMethodManager) getContext()
                .getSystemService(Service.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v == null) {
            return;
        }
        myImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Vola hanbler finktionality
     */
    public void navigateTo(Uri link) {
        // The host activity must implement UriHandler, or the cast fails.
        hideKeyboard();
        ((UriHandler) getActivity()).handleUri(link);
    }

    /**
     * Walks the view tree depth first and sets the flag on every view and descendant. A null view
     * stops that branch.
     */
    public static void setSaveEnabledRecursive(View view, boolean save) {
        if (view == null) return;

        view.setSaveEnabled(save);

        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            setSaveEnabledRecursive(viewGroup.getChildAt(i), save);
        }
    }
}
