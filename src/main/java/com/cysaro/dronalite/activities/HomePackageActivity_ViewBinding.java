/*
 * Binds five views of a HomePackageActivity from a source view into its fields using ButterKnife's
 * required-view lookups, which fail when an id is missing or has the wrong type. unbind clears the
 * same fields again.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drona5.R;

public class HomePackageActivity_ViewBinding implements Unbinder {

    public HomePackageActivity target;

    public HomePackageActivity_ViewBinding(HomePackageActivity target, View source) {
        this.target = target;
        target.webviewLayout = Utils.findRequiredViewAsType(source, R.id.webviewLayout, "field 'webviewLayout'", RelativeLayout.class);
        target.homeFrame = Utils.findRequiredViewAsType(source, R.id.homeFrame, "field 'homeFrame'", FrameLayout.class);
        target.homeContainerLayout = Utils.findRequiredView(source, R.id.homeContainerLayout, "field 'homeContainerLayout'");
        target.bannerProgressBar = Utils.findRequiredViewAsType(source, R.id.banner_progress_bar, "field 'bannerProgressBar'", RelativeLayout.class);
        target.statusBarGradientView = Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        HomePackageActivity target = this.target;
        // A second call returns at once, because the first one already set target to null.
        if (target == null) {
            return;
        }
        this.target = null;
        target.webviewLayout = null;
        target.homeFrame = null;
        target.homeContainerLayout = null;
        target.bannerProgressBar = null;
        target.statusBarGradientView = null;
    }


}
