/*
 * Copies five views from the inflated layout into the fragment's package-private fields.
 * findRequiredViewAsType fails when an id is missing or has the wrong type. unbind clears the same
 * fields and drops the target.
 */
package com.cysaro.dronalite.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.drona5.R;

import butterknife.internal.Utils;

public class HomeScreenUpdateFragment_ViewBinding implements Unbinder {
    public HomeScreenUpdateFragment target;

    public HomeScreenUpdateFragment_ViewBinding(HomeScreenUpdateFragment target, View source) {
        this.target = target;

        target.imgAppIcon = Utils.findRequiredViewAsType(source, R.id.img_app_logo, "field 'imgAppIcon'", ImageThumbLayout.class);
        target.txtAppName = Utils.findRequiredViewAsType(source, R.id.txt_app_name, "field 'txtAppName'", TextView.class);
        target.tvDoNotClose = Utils.findRequiredViewAsType(source, R.id.tv_do_not_close, "field 'tvDoNotClose'", TextView.class);
        target.tvNecessary = Utils.findRequiredViewAsType(source, R.id.tv_necessary, "field 'tvNecessary'", TextView.class);

        target.titleTextview = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'titleTextview'", TextView.class);
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second unbind call do nothing.
        HomeScreenUpdateFragment target = this.target;
        if (target != null) {
            this.target = null;

            target.imgAppIcon = null;
            target.txtAppName = null;
            target.tvDoNotClose = null;
            target.tvNecessary = null;


            target.titleTextview = null;

        }
    }
}
