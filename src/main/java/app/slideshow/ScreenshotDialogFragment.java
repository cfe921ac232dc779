/*
 * Shows one of four prompts chosen by an integer screen type: screenshot detected (1), shake
 * detected (2), account lock (3), and account lock that closes the app (4). newInstance stores the
 * type and a JSON object in the arguments. onCreateDialog inflates the layout, and onStart sizes
 * the window to a square. Each onResume runs populateViews, which reads the arguments, fills the
 * texts and image, and sets the action text's click handler. Types 1 and 2 launch a bug report.
 * Types 3 and 4 finish the activity and send the "finish_all_activities_close_app" local
 * broadcast. Type 3 also sends that broadcast whenever the dialog is dismissed.
 */
package app.slideshow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.BugReportWebviewActivity;
import com.drona5.R;
import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class ScreenshotDialogFragment extends DialogFragment {

  /**
   * Stays 1 until populateViews reads the argument; onDismiss and the click handler read this
   * field, not the arguments.
   */
  public int screenType = 1; // 1 for screenshot, 2 for shake screen, 3 for account lock and 4 for account lock that closes the app
  /**
   * Parsed from the "account_lock_array" argument only for types 3 and 4; the click handler reads
   * "info_url" from it.
   */
  public JSONObject accountLockJson;
  /**
   * Read from the "key_screenshot_path" argument for types 1 and 2 and handed to the bug report
   * launcher.
   */
  public String screenshotPath;

  /**
   * The empty public constructor lets the framework recreate the fragment; all state travels in
   * the arguments bundle.
   */
  public ScreenshotDialogFragment() {
  }

  public static ScreenshotDialogFragment newInstance(JSONObject jsonObject, int screenType) {
    ScreenshotDialogFragment screenshotDialogFragment = new ScreenshotDialogFragment();
    // toString() is called on the JSON for every type, so callers must pass a non-null object even
    // for screenshot or shake prompts.
    Utils.logMessage("e", "ScreenshotDialogFragment", jsonObject.toString());
    Bundle args = new Bundle();
    args.putInt("key_screen_type", screenType);
    args.putString("account_lock_array", jsonObject.toString());
    screenshotDialogFragment.setArguments(args);
    // Type 4 holds like the forced update: neither Back nor a touch outside dismisses it.
    screenshotDialogFragment.setCancelable(screenType != 4);
    return screenshotDialogFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated with a null root because the builder owns the view; populateViews later finds these
    // views through the window's decor view.
    View view = inflater.inflate(R.layout.screenshot_dialog, null);
    builder.setView(view);
    Dialog dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Sizing runs in onStart, when the dialog's window exists.
    adjustDialogSize();
  }

  public final void adjustDialogSize() {
    if (getDialog() != null) {
      if (getDialog().getWindow() == null)
        return;
      DisplayMetrics displayMetrics = Utils.getDisplayMetrics(getActivity());
      int width = displayMetrics.widthPixels;
      int height = displayMetrics.heightPixels;
      double size = 0.9;
      // Worked example: on a 1080×1920 screen the smaller side is 1080, 90% of it is 972, and then
      // the scaled 40 is added. If scaleForDensity returned 120 for 40, the size would be 1092,
      // and it is then capped at the scaled 415.
      int smallerDimension = width > height ? height : width;
      smallerDimension = (int) (smallerDimension * size);
      smallerDimension = smallerDimension + Utils.scaleForDensity(getActivity(), 40);
      int maxDimen = Utils.scaleForDensity(getActivity(), 415);
      if (smallerDimension > maxDimen) {
        smallerDimension = maxDimen;
      }
      // Width and height get the same value, so the window is always square.
      getDialog().getWindow().setLayout(smallerDimension, smallerDimension);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  public final void populateViews() {
    // Without a dialog, window or decor view nothing is filled in; the next onResume tries again.
    if (getDialog() == null || getDialog().getWindow() == null
        || getDialog().getWindow().getDecorView() == null) {
      return;
    }
    View view = getDialog().getWindow().getDecorView();
    if (view != null) {
      TextView textViewBug = (TextView) view.findViewById(R.id.text_bug_feedback);
      TextView textVieww = (TextView) view.findViewById(R.id.textView);
      TextView textViewww2 = (TextView) view.findViewById(R.id.textView2);
      TextView textViewAccLock = (TextView) view.findViewById(R.id.textViewAccLock);
      ImageView screenshotImageView = view.findViewById(R.id.iv_screenshot);
      LinearLayout ll_id_screenshot = view.findViewById(R.id.ll_id_screenshot);
      LinearLayout ll_id_account_lock = view.findViewById(R.id.ll_id_account_lock);
      WebView screenshotWebView = (WebView) view.findViewById(R.id.iv_screenshot_svg);
      // Fonts are loaded on every call, and populateViews runs on every onResume.
      Typeface regular = Typeface.createFromAsset(getContext().getAssets(),"Montserrat_Regular.ttf");
      Typeface light = Typeface.createFromAsset(getContext().getAssets(),"Montserrat_Light.ttf");
      Typeface semibold = Typeface.createFromAsset(getContext().getAssets(),"Montserrat_SemiBold.ttf");
      textVieww.setTypeface(regular);
      textViewww2.setTypeface(light);
      textViewAccLock.setTypeface(light);
      textViewBug.setTypeface(semibold);
      if (getArguments() != null) {
        // A missing type falls back to 1, the screenshot prompt.
        screenType = getArguments().getInt("key_screen_type", 1);
        if (screenType == 3 || screenType == 4) {
          try {
            // A parse failure is only logged; accountLockJson is left as it was.
            accountLockJson = new JSONObject(getArguments().getString("account_lock_array"));
          } catch (Exception e) {
            Utils.logException(e, "fnInitialize", "ScreenshotDialogFragment");
          }
        } else {
          screenshotPath = getArguments().getString("key_screenshot_path");
        }
      }
      // JavaScript is enabled for the bundled asset pages shown for types 1 and 2.
      screenshotWebView.getSettings().setJavaScriptEnabled(true);
      switch (screenType) {
        case 1:
          textVieww.setText(getResources().getString(R.string.screenshot_detected));
          textViewww2.setText(getResources().getString(R.string.screenshot_capture_message));
          screenshotWebView.loadUrl("file:///android_asset/reporting/screenshot.html");
          break;
        case 2:
          textVieww.setText(getResources().getString(R.string.shake_detected));
          textViewww2.setText(getResources().getString(R.string.shake_capture_message));
          screenshotWebView.loadUrl("file:///android_asset/reporting/shake.html");
          break;
        // Lock types hide the screenshot section, show the lock section and take the message from
        // "lock_msg".
        case 3:
          ll_id_screenshot.setVisibility(View.GONE);
          ll_id_account_lock.setVisibility(View.VISIBLE);
          textViewAccLock.setText(accountLockJson.optString("lock_msg"));
          // org.json's optString returns an empty string for a missing key, so a missing or empty
          // "action_button_text" falls back to R.string.more_info.
          if (accountLockJson.optString("action_button_text") != null && !accountLockJson.optString("action_button_text").isEmpty()) {
            textViewBug.setText(accountLockJson.optString("action_button_text"));
          } else {
            textViewBug.setText(R.string.more_info);
          }
          // With no image URL, the bundled lock drawable is shown. Otherwise Glide loads the URL,
          // center-cropped, with that drawable as placeholder. The web view is hidden in both
          // cases.
          if (accountLockJson.optString("img_url") == null || accountLockJson.optString("img_url").isEmpty()) {
            screenshotWebView.setVisibility(View.GONE);
            screenshotImageView.setVisibility(View.VISIBLE);
            screenshotImageView.setImageResource(R.drawable.lock_screen);
          } else {
            Glide.with(getActivity()).load(accountLockJson.optString("img_url"))
                .placeholder(R.drawable.lock_screen)
                .centerCrop().into(screenshotImageView);
            screenshotWebView.setVisibility(View.GONE);
            screenshotImageView.setVisibility(View.VISIBLE);
          }
          break;
        // Type 4 ignores any button text or image in the JSON; it always shows the close_app text
        // and the lock drawable.
        case 4:
          ll_id_screenshot.setVisibility(View.GONE);
          ll_id_account_lock.setVisibility(View.VISIBLE);
          textViewAccLock.setText(accountLockJson.optString("lock_msg"));
          textViewBug.setText(R.string.close_app);
          screenshotWebView.setVisibility(View.GONE);
          screenshotImageView.setVisibility(View.VISIBLE);
          screenshotImageView.setImageResource(R.drawable.lock_screen);
          break;
      }


      // Each populateViews call sets a new listener, replacing the previous one.
      textViewBug.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String buttonUrl = null, sourceType = null, siteId = null, pluginEnv = null, pluginVersion = null;
          if (getArguments() != null) {
            // Any type other than 3 reads bug-report metadata from the arguments. Type 3 instead
            // reads "info_url" from the parsed lock JSON.
            if (getArguments().getInt("key_screen_type") != 3) {
              sourceType = getArguments().getString("source_type");
              siteId = getArguments().getString("icon_id");
              pluginEnv = getArguments().getString("plugin_evn");
              pluginVersion = getArguments().getString("plugin_version");
            } else {
              try {
                buttonUrl = getAccountLockJson(ScreenshotDialogFragment.this).optString("info_url");
              } catch (Exception e) {
                Utils.logException(e, "fnInitialize", "ScreenshotDialogFragment");
              }
            }
          }
          // Branches on the screenType field that populateViews last set.
          switch (screenType) {
            case 1:
            case 2:
              BugReportWebviewActivity.launchBugReport(getActivity(), "BUG", "", "", getScreenshotPath(ScreenshotDialogFragment.this), sourceType, siteId, pluginEnv, pluginVersion );
              dismiss();
              break;
            case 3:
              // Type 3 opens the info URL only when an activity is attached and the URL is
              // non-empty. It then finishes the activity and broadcasts the close-all message in
              // every case.
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(buttonUrl));
              if (getActivity() != null && buttonUrl != null && !buttonUrl.isEmpty())
                getActivity().startActivity(intent);
              getActivity().finish();
              Utils.sendLocalBroadcast("finish_all_activities_close_app", getActivity(), null);
              break;
            case 4:
              // Type 4 closes only when attached; with no activity nothing happens.
              if (getActivity() != null) {
                getActivity().finish();
                Utils.sendLocalBroadcast("finish_all_activities_close_app", getActivity(), null);
              }
              break;
          }
        }
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    populateViews();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Type 3 stays cancelable, so Back or an outside touch also closes the app through this
    // broadcast. Type 4 is not cancelable, so only its button closes the app.
    if (screenType == 3) {
      Utils.sendLocalBroadcast("finish_all_activities_close_app", getActivity(), null);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Static accessor that the anonymous click listener uses to read the parsed lock JSON.
   */
  public static JSONObject getAccountLockJson(ScreenshotDialogFragment fragment) {
    return fragment.accountLockJson;
  }

  public static String getScreenshotPath(ScreenshotDialogFragment fragment) {
    return fragment.screenshotPath;
  }
}
