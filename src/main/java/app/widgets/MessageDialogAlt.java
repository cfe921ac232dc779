/*
 * Shows a fixed, non-cancelable message dialog built from the dialog_new_1 layout, taking only a
 * Context. Both display methods go through initView. initView inflates the layout, sets the font,
 * matches the button rows to the top bar height, chooses the ok-only, yes/no or three-button
 * arrangement and records the chosen views in fields. Only the close section and ok button have
 * getters; the primary, secondary and start buttons are reached through their public fields.
 */
package app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

public class MessageDialogAlt extends Dialog {
    public int topBarHeight;
    public Context context;
    public Button okButton,primaryButton,secondaryButton,startButton;

    public RelativeLayout commentsLayout,topBar,closeSection,closeSectionLayout;

    public MessageDialogAlt(Context context) {
        super(context);
        this.context=context;
    }

    public RelativeLayout getCloseSection() {
        return closeSection;
    }

    public Button getOkButton() {
        return okButton;
    }

    /**
     * startNewContent is fixed to false here, so the three-button arrangement is never chosen from
     * this entry point.
     */
    public void displayDialog(String positive,String negative,String description,String title,boolean onlyOk,int positiveIcon,int negativeIcon){
        displayDialogWithOptions(positive,negative,description,title,onlyOk,positiveIcon,negativeIcon,false);
    }

    public void displayDialogWithOptions(String positive,String negative,String description,String title,boolean onlyOk,int positiveIcon,int negativeIcon,boolean startNewContent){
        initView(positive,negative,description,title,context,onlyOk,positiveIcon,negativeIcon,startNewContent);
    }

    /**
     * The startNewContent test comes before onlyOk, so setting both still shows three buttons.
     */
    public final void initView(String positive,String negative,String description,String title,Context mContext,boolean onlyOk,int positiveIcon,int negativeIcon,boolean startNewContent){
        Button yesButton, noButton, startNewButton, okBtn;


        // createFromAsset runs on every call and throws if the named font file is absent from
        // assets.
        Typeface typeFace= Typeface.createFromAsset(mContext.getAssets(), "Montserrat_Medium.ttf");
        if (getWindow()!= null){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
        }
        // Not cancelable, so neither back nor an outside tap closes the dialog on its own.
        setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.dialog_new_1, null);
        // This must precede setContentView; inflating into a detached view first keeps that order
        // valid.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(view);
        final TextView descriptionTV = (TextView) view.findViewById(R.id.description);
        // The dialog-level lookup only works after setContentView has attached view.
        final TextView titleTV=(TextView) findViewById(R.id.title);

        titleTV.setTypeface(typeFace);
        descriptionTV.setTypeface(typeFace);

        commentsLayout=(RelativeLayout) findViewById(R.id.commentsLayout);
        topBar=(RelativeLayout) findViewById(R.id.topBar);
        closeSectionLayout=(RelativeLayout) findViewById(R.id.closeSection);
        LinearLayout twoButtonLayout= (LinearLayout) view.findViewById(R.id.twobtnlayout);
        RelativeLayout okButtonLayout=(RelativeLayout) view.findViewById(R.id.okbtnlayout);
        LinearLayout threeButtonLayout= (LinearLayout) view.findViewById(R.id.threeBtnlayout);

        // The top bar's declared height is reused for each button row. A constant like
        // WRAP_CONTENT or MATCH_PARENT propagates as that same negative value.
        topBarHeight= topBar.getLayoutParams().height;

        twoButtonLayout.getLayoutParams().height=topBarHeight;
        okButtonLayout.getLayoutParams().height=topBarHeight;
        titleTV.setText(title);
        descriptionTV.setText(description);
        if(startNewContent){
            startNewButton = (Button) view.findViewById(R.id.startNewContent);
            yesButton = (Button) view.findViewById(R.id.btnSubmit);
            noButton = (Button) view.findViewById(R.id.btnCancel);

            yesButton.setTypeface(typeFace);
            noButton.setTypeface(typeFace);
            startNewButton.setTypeface(typeFace);

            yesButton.setText(positive);
            noButton.setText(negative);

            yesButton.getLayoutParams().height=topBarHeight;
            noButton.getLayoutParams().height=topBarHeight;
            startNewButton.getLayoutParams().height=topBarHeight;
            // This replaces the description passed in, so in this arrangement the description
            // argument never shows.
            descriptionTV.setText(mContext.getResources().getString(R.string.start_next_content_form));
            setPrimaryButton(yesButton);
            setSecondaryButton(noButton);
            setStartButton(startNewButton);
            // threeButtonLayout is switched on only in this branch; otherwise it keeps the
            // layout's own visibility.
            twoButtonLayout.setVisibility(View.GONE);
            okButtonLayout.setVisibility(View.GONE);
            threeButtonLayout.setVisibility(View.VISIBLE);

        }else if (onlyOk){
            // Ok-only mode ignores the positive and negative labels and leaves the primary and
            // secondary fields as they were, null on a first call.
            twoButtonLayout.setVisibility(View.GONE);
            okButtonLayout.setVisibility(View.VISIBLE);
            okBtn = (Button) view.findViewById(R.id.ok);
            okBtn.setTypeface(typeFace);
            setOkButton(okBtn);
        }  else {
            // The yes and no ids differ from btnSubmit and btnCancel, and these buttons keep their
            // layout heights.
            yesButton = (Button) view.findViewById(R.id.yes);
            noButton = (Button) view.findViewById(R.id.no);
            yesButton.setTypeface(typeFace);
            noButton.setTypeface(typeFace);

            yesButton.setText(positive);
            noButton.setText(negative);

            setPrimaryButton(yesButton);
            setSecondaryButton(noButton);
        }

        setCloseSection(closeSectionLayout);
        // A failing show is logged and swallowed, so nothing tells the caller whether the dialog
        // is visible.
        try {
            show();
        } catch (Exception e) {
            Utils.logException(e,"initView","CustomDialog");
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    public final void setPrimaryButton(Button button){
        this.primaryButton=button;
    }

    public final void setSecondaryButton(Button button){
        this.secondaryButton=button;
    }

    public final void setCloseSection(RelativeLayout button){
        this.closeSection=button;
    }

    public final void setOkButton(Button button){
        this.okButton=button;
    }

    public void setStartButton(Button startButton) {
        this.startButton = startButton;
    }
}
