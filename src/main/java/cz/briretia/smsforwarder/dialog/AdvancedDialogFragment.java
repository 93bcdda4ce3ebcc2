/*
 * Dialog that shows a message above a row of buttons, each button carrying an integer result code.
 * Pressing a button runs its optional listener, stores the code, and dismisses.
 * ResultDialogFragment then reports that code. Buttons can be added after show(), because the row
 * is built in onCreateView. Message, texts and codes survive recreation through the saved state.
 */
package cz.briretia.smsforwarder.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.briretia.smsforwarder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pokrocily dialog
 */
public class AdvancedDialogFragment extends ResultDialogFragment {
    /**
     * Set from the "message" argument or from saved state.
     */
    protected String message;

    /**
     * Buttons are kept in insertion order here and reversed in place each time the view is built.
     */
    protected List<Button> buttons = new ArrayList<>();

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The message is only read when the key is present, so other arguments leave it untouched.
        if (args.containsKey("message")) {
            message = args.getString("message");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);

        // Saved state, when present, replaces the message and brings the buttons back.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
            ArrayList<String> texts = savedInstanceState.getStringArrayList("buttonTexts");
            ArrayList<Integer> resultCodes = savedInstanceState.getIntegerArrayList("buttonResultCodes");
            // The saved list was reversed by onCreateView, so each button goes back in at the front.
            for (int i = 0; i < texts.size(); i++) {
                // Worked example: saved [OK, Cancel] is inserted at index 0 each time, giving
                // [Cancel, OK]. Reversal in onCreateView then shows OK, Cancel again.
                addButton(getContext(), texts.get(i), 0, null, resultCodes.get(i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_advanceddialog, container, false);

        TextView textView = view.findViewById(android.R.id.message);
        textView.setText(message);

        LinearLayout llButtons = view.findViewById(R.id.llButtons);
        // Clears the layout's own children so only the added buttons appear.
        llButtons.removeAllViews();

        Collections.reverse(buttons);
        for (Button button : buttons) {
            llButtons.addView(button);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        assert getDialog() != null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("message", message);

        // Each button is saved as its text and result code; a listener given to addButton is not kept.
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<Integer> resultCodes = new ArrayList<>();
        for (Button button : buttons) {
            texts.add(button.getText().toString());
            // The tag holds the result code set in addButton.
            resultCodes.add((Integer) button.getTag());
        }
        outState.putStringArrayList("buttonTexts", texts);
        outState.putIntegerArrayList("buttonResultCodes", resultCodes);
    }

    /**
     * A pos of -1 appends the button. Any other value inserts it at that index and must be within
     * 0..size, or List.add throws. The button uses the AppDialogButton style for both its theme
     * and its default style.
     */
    public void addButton(final Context context, final String text, final int pos, final View.OnClickListener listener, final int resultCode) {
        AppCompatButton button = new AppCompatButton(new ContextThemeWrapper(context, R.style.AppDialogButton), null, R.style.AppDialogButton);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTag(resultCode);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Set before dismiss() so the dismissal reports the code of the pressed button. The
                // caller's listener runs first.
                AdvancedDialogFragment.this.resultCode = resultCode;
                dismiss();
            }
        });
        // Each button keeps its natural size inside the row.
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (pos == -1) {
            buttons.add(button);
        } else {
            buttons.add(pos, button);
        }
    }

    /**
     * Appends the button at the end of the list.
     */
    public void addButton(final Context context, final String text, final View.OnClickListener listener, final int resultCode) {
        addButton(context, text, -1, listener, resultCode);
    }
}
