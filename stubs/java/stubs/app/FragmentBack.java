/*
 * Stand-in for the framework's first step of Activity.onBackPressed, which Robolectric's ShadowActivity leaves out (its
 * onBackPressed only finishes): back pops the platform (android.app) fragment back stack when it has an entry, as on a
 * device, and otherwise does what Robolectric does. Active in every run through
 * src/test/resources/robolectric.properties.
 */
package stubs.app;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class FragmentBack extends ShadowActivity {
    @Implementation
    @Override
    protected void onBackPressed() {
        // Unlike the framework, an expanded action view in the action bar is not collapsed before
        // the back stack is tried.
        FragmentManager fragments = realActivity.getFragmentManager();
        if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }
}
