package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.drona5.R;

import dhq__.views.ViewFinder;

public class CustomHomeScreenActivity_ViewBinding implements Unbinder {
    public CustomHomeScreenActivity activity;

    /**
     * Each lookup passes the field name as the description used when the view is missing or has
     * the wrong type. There is no unbind, so the references stay set.
     */
    public CustomHomeScreenActivity_ViewBinding(CustomHomeScreenActivity activity, View source) {
        this.activity = activity;
        activity.imgDecoration1 = ViewFinder.findViewAsType(source, R.id.img_decoration_1, "field 'imgDecoration1'", ImageView.class);
        activity.imgChannelIcon = ViewFinder.findViewAsType(source, R.id.img_channel_icon, "field 'imgChannelIcon'", ImageThumbLayout.class);
        activity.txtChannelName = ViewFinder.findViewAsType(source, R.id.txt_channel_name, "field 'txtChannelName'", TextView.class);
        activity.pbConfiguring = ViewFinder.findViewAsType(source, R.id.pb_configuring, "field 'pbConfiguring'", ProgressBar.class);
        activity.tvConfiguring = ViewFinder.findViewAsType(source, R.id.tv_configuring, "field 'tvConfiguring'", TextView.class);
        activity.tvBottomMsg = ViewFinder.findViewAsType(source, R.id.txt_bottom_msg, "field 'tvBottomMsg'", TextView.class);
        activity.statusBarGradientView = ViewFinder.findViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    }
}
