/*
 * Shows a spinner progress dialog with a loading title and a please-wait message as soon as the
 * activity is created, then applies the app's status bar colour.
 */
package com.cysaro.dronalite.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import app.core.AppUiHelper;

public class DialogPopup extends AbstractAppPauseActivity {

    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getResources().getString(R.string.Popup_loading));
        progressDialog.setMessage(getResources().getString(R.string.Popup_Please_wait));
        // Back presses and outside taps cannot close the dialog, and nothing in this class
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        AppUiHelper.applyStatusBarColor(this);
    }

}
