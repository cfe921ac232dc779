/*
 * Looks up the seven views that CustomHomeScreenActivity declares with @BindView by id in the
 * given source view and assigns them straight into the activity's fields; unbind sets them back to
 * null. ButterKnife.bind in the activity's onCreate triggers the lookups.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.drona5.R;

import butterknife.internal.Utils;

public class CustomHomeScreenActivity_ViewBinding implements Unbinder {
    public CustomHomeScreenActivity activity;

    /**
     * Each lookup passes the field name as the description used when the view is missing or has
     * the wrong type. unbind clears the references.
     */
    public CustomHomeScreenActivity_ViewBinding(CustomHomeScreenActivity activity, View source) {
        this.activity = activity;
        // findRequiredViewAsType throws when the id is absent or the view has another type, rather
        // than leaving the field null, so the layout must contain all seven ids.
        activity.imgDecoration1 = Utils.findRequiredViewAsType(source, R.id.img_decoration_1, "field 'imgDecoration1'", ImageView.class);
        activity.imgChannelIcon = Utils.findRequiredViewAsType(source, R.id.img_channel_icon, "field 'imgChannelIcon'", ImageThumbLayout.class);
        activity.txtChannelName = Utils.findRequiredViewAsType(source, R.id.txt_channel_name, "field 'txtChannelName'", TextView.class);
        activity.pbConfiguring = Utils.findRequiredViewAsType(source, R.id.pb_configuring, "field 'pbConfiguring'", ProgressBar.class);
        activity.tvConfiguring = Utils.findRequiredViewAsType(source, R.id.tv_configuring, "field 'tvConfiguring'", TextView.class);
        activity.tvBottomMsg = Utils.findRequiredViewAsType(source, R.id.txt_bottom_msg, "field 'tvBottomMsg'", TextView.class);
        activity.statusBarGradientView = Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        CustomHomeScreenActivity activity = this.activity;
        // The activity reference is cleared before the fields, so a second unbind returns here and
        // does nothing.
        if (activity == null) {
            return;
        }
        this.activity = null;
        activity.imgDecoration1 = null;
        activity.imgChannelIcon = null;
        activity.txtChannelName = null;
        activity.pbConfiguring = null;
        activity.tvConfiguring = null;
        activity.tvBottomMsg = null;
        activity.statusBarGradientView = null;
    }
}
