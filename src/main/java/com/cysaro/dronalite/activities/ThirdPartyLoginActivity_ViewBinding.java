/*
 * Copies each bound view out of the source view into the activity's fields, using the view ids. A
 * missing id makes the findRequired call fail, and the message names the field. unbind sets the
 * same fields back to null and can run only once.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.drona5.R;

import butterknife.internal.Utils;

public class ThirdPartyLoginActivity_ViewBinding implements Unbinder {
  public ThirdPartyLoginActivity target;

  public ThirdPartyLoginActivity_ViewBinding(ThirdPartyLoginActivity target, View source) {
    this.target = target;

    target.statusBarGradientView = Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    target.webViewHolder = Utils.findRequiredViewAsType(source, R.id.rv_webViewHolder, "field 'webViewHolder'", RelativeLayout.class);
    target.signInHeaderView = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'signInHeaderView'", RelativeLayout.class);
    target.topBarSeperator = Utils.findRequiredView(source, R.id.top_bar_seperator, "field 'topBarSeperator'");
    target.ll_no_connection = Utils.findRequiredViewAsType(source, R.id.ll_no_connection, "field 'll_no_connection'", LinearLayout.class);
    target.tv_error_message = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'tv_error_message'", TextView.class);
    target.tv_retry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'tv_retry'", TextView.class);
  }

  @Override
  public void unbind() {
    ThirdPartyLoginActivity target = this.target;
    // A second call throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusBarGradientView = null;
    target.webViewHolder = null;
    target.signInHeaderView = null;
    target.topBarSeperator = null;
    target.ll_no_connection = null;
    target.tv_error_message = null;
    target.tv_retry = null;
  }
}
