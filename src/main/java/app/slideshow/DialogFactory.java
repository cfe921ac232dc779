/*
 * Shows a dialog asking the user to open the phone's settings, with Cancel and Settings buttons
 * and a do-not-show checkbox. onCreateView inflates the layout and hands it to bindViews, which
 * looks up the views, sets their fonts, makes this fragment the click listener and opens the
 * "showdialogforpermission" preferences. Either button saves the checkbox state through
 * Utils.setShowDialog and dismisses the dialog. Settings then also launches a settings screen.
 * bindViews must have run before any click, because onClick reads the checkbox and preferences
 * fields that it sets.
 */
package app.slideshow;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

public class DialogFactory extends DialogFragment implements View.OnClickListener {
    /**
     * Assigned in bindViews; onClick reads isChecked() from it on both buttons.
     */
    public CheckBox doNotShowCheckBox;
    /**
     * Private preferences file opened in bindViews and passed to Utils.setShowDialog together with
     * the checkbox state.
     */
    public SharedPreferences sharedPreferences;
    public Typeface light,semibold;

    /**
     * Sets no arguments, so the fragment carries no state into a recreation.
     */
    public static DialogFactory newInstance() {

        return new DialogFactory();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_short_cut_permission, container, false);
        bindViews(rootView);
        return rootView;
    }

    public final void bindViews(View rootView) {
        doNotShowCheckBox = rootView.findViewById(R.id.cb_id_do_not_show);
        Button cancelBtn = rootView.findViewById(R.id.btn_id_cancel);
        Button settingsBtn = rootView.findViewById(R.id.btn_id_settings);
        TextView title = rootView.findViewById(R.id.tv_id_dialog_title);
        TextView description = rootView.findViewById(R.id.tv_id_dialog_message);
        // Typefaces are read from the app's font assets each time views are bound; only the title
        // gets the semibold face, the rest get the light one.
        semibold = Typeface.createFromAsset(getContext().getAssets(),"Montserrat_SemiBold.ttf");
        light = Typeface.createFromAsset(getContext().getAssets(),"Montserrat_Light.ttf");
        doNotShowCheckBox.setTypeface(light);
        cancelBtn.setTypeface(light);
        settingsBtn.setTypeface(light);
        description.setTypeface(light);
        title.setTypeface(semibold);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        cancelBtn.setOnClickListener(this);
        settingsBtn.setOnClickListener(this);

        // Needs an attached activity, since getActivity() is used directly.
        sharedPreferences = getActivity().getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE);
    }

    public final void openPhoneSettings() {
        try {
            Intent intent = null;
            // Only on the manufacturer this string matches does it build an explicit intent to
            // that vendor's permission editor for this package. Every other device gets the
            // general system settings screen, started with request code 0.
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity"));
                intent.putExtra("extra_pkgname", getContext().getPackageName());
            } else {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS),
                        0);
            }
            // Stays null on the generic branch, which has already started its activity, so nothing
            // is launched twice.
            if (intent != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure to start either screen, such as no activity matching the explicit
            // component, is only logged; the dialog is already gone by then.
            Utils.logMessage("e", "startPhoneSpecificSettings", String.valueOf(e));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the platform title bar so that only the layout's own title text shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_id_cancel:
                // The checkbox choice is saved before dismissing, so it is kept even though the
                // dialog then closes.
                Utils.setShowDialog(getContext(), sharedPreferences, doNotShowCheckBox.isChecked());
                dismiss();
                break;
            case R.id.btn_id_settings:
                Utils.setShowDialog(getContext(), sharedPreferences, doNotShowCheckBox.isChecked());
                dismiss();
                // Order is save, dismiss, then launch the settings screen.
                openPhoneSettings();
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
