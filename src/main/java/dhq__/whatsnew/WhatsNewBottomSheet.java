/*
 * Builds the bottom sheet's content in code as one padded TextView showing the "whatsNewData"
 * argument in the asset's Montserrat font.
 */
package dhq__.whatsnew;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet showing the message passed in the "whatsNewData" argument (what changed in a
 * micro app, or a success message).
 */
public class WhatsNewBottomSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView messageView = new TextView(getActivity());
        // Converts 24 dp to pixels for the screen density, e.g. 48 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_Regular.ttf"));
        // With no arguments the view keeps its empty default text; with arguments but no key, ""
        // is shown.
        if (getArguments() != null) {
            messageView.setText(getArguments().getString("whatsNewData", ""));
        }
        return messageView;
    }
}
