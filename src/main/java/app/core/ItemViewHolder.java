/*
 * A field-only holder of public references to the text views, image views, layouts, seek bar and
 * progress bar of one view. It has no constructor logic or methods. Whatever code creates it must
 * assign the fields it needs, and any field it leaves unassigned stays null. Several declarations
 * put two or three fields in one statement. Code that reads a field should therefore not assume
 * the view exists, since one layout may fill only a subset of these references.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;

public class ItemViewHolder {
    public ImageThumbLayout thumbImage2;
    public ImageThumbLayout thumbImage1;
    public ImageThumbLayout thumbImage3;
    public TextView captionText2;
    public ImageView imageView4;
    public TextView captionText1;
    public ImageThumbLayout thumbLayout;
    public RelativeLayout rowLayout1;
    public RelativeLayout rowLayout2;
    public RelativeLayout rowLayout3;
    public RelativeLayout bodyLayout;
    public LinearLayout linearLayout;
    public TextView      textView1;
    public RelativeLayout rowLayout4;
    public RelativeLayout rowLayout5;
    public ImageView menuIcon;
    public ImageView shareIcon;
    public RelativeLayout rowLayout6;
    public RelativeLayout rowLayout7;
    public RelativeLayout rowLayout8,thumbLayoutHost;
    public View dividerTop;
    public RelativeLayout rowLayout9;
    /**
     * durationText, elapsedText and both remaining fields are plain TextViews, and nothing here
     * formats or updates their text.
     */
    public TextView textView2,    durationText;
    public TextView remainingText,remainingText2;
    public ImageView playIcon;
    public RelativeLayout rowLayout10;
    public RelativeLayout controlsLayout;
    public TextView      elapsedText;
    public RelativeLayout itemLayout,cardLayout;
    public ImageView nextIcon;
    /**
     * Only the reference is held; no range, progress or change listener is set on the SeekBar
     * here.
     */
    public SeekBar seekBar;
    public ImageView backIcon;
    public RelativeLayout searchLayout;
    public RelativeLayout contentLayout;
    public TextView subtitleText;
    public TextView labelText;
    public ImageView imageView2,imageView5;
    public RelativeLayout headerLayout;
    public RelativeLayout homeLayout;
    public TextView titleText;
    public RelativeLayout footerLayout;
    public TextView valueText;
    public ImageView imageView1;
    public TextView textView3;
    public ProgressBar progressBar;
    public FrameLayout frameContainer;
    public RelativeLayout overlayLayout;
    public TextView textView4;
    public TextView textView5;
    public RelativeLayout menuLayout;
    public TextView textView6;
    public TextView textView7;
    public TextView textView8;
    public TextView textView9;
    public TextView textView10;
    public ImageView imageView3;
    public TextView textView11;
    public TextView textView12;
    public TextView textView13, slideTitle1, slideTitle2;
    public View dividerBottom;
    public ImageView imageView6;
    public View divider;
}
