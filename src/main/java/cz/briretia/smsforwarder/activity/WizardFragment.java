/*
 * Base for setup wizard screens. It sets the setup title and binds the activity's shared Back and
 * Continue buttons; Back leaves the current step, and each subclass wires Continue.
 */
package cz.briretia.smsforwarder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.briretia.smsforwarder.R;

public abstract class WizardFragment extends BaseFragment {
    protected Button backButton;
    protected Button continueButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after super, so it replaces the app-name title set there.
        setTitle(getString(R.string.setup));

        // The buttons are looked up in the activity layout, not the fragment view, so the host
        // must contain both ids.
        backButton = getActivity().findViewById(R.id.btn_back);
        continueButton = getActivity().findViewById(R.id.btn_continue);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFragment();
            }
        });
    }
}
