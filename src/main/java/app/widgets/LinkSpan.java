/*
 * Makes a span of text clickable so that a tap opens ActionButtonWebview with the span's url, an
 * empty title and screen type 3 as intent extras. Any exception while building or starting that
 * intent is caught and dropped.
 */
package app.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cysaro.dronalite.activities.ActionButtonWebview;

public class LinkSpan extends ClickableSpan
{

    public Context context;
    public String url;
    public LinkSpan(String url,Context ctx)
    {
        this.url = url;
        context = ctx;
    }


    @Override
    public void onClick(View widget)
    {
        try {
            Intent myIntent = new Intent(context, ActionButtonWebview.class);
            myIntent.putExtra("title", "");
            myIntent.putExtra("url", url);
            myIntent.putExtra("actionbuttonscreentype", 3);
            context.startActivity(myIntent);
        }catch (Exception e){

        }
    }
}
