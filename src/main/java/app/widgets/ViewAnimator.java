/*
 * Applies alpha and vertical translation to a view that it holds only weakly, either directly or
 * through queued animations. While the shared static skipAnimation is true, its starting value,
 * setAlpha and setTranslationY write the property straight to the view. Otherwise setAlpha queues
 * an AlphaAnimation and setTranslationY defers to the subclass's animateTranslationY.
 * commitAnimations bundles the queue into a zero-duration, fill-after set so the changes jump to
 * their end state and persist, then clears the queue.
 */
package app.widgets;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class ViewAnimator
{
    /**
     * Once the view has been collected, get returns null and every method that reads it does
     * nothing.
     */
    public WeakReference viewRef;
    public List pendingAnimations;
    public int offset = 0;
    //To remove animation in view
    public static boolean skipAnimation = true;

    @SuppressWarnings("unchecked")
    public ViewAnimator(View view)
    {
        pendingAnimations = new ArrayList();
        viewRef = new WeakReference<View>(view);

    }

    @SuppressWarnings("unchecked")
    public synchronized void addAnimation(Animation animation)
    {
        pendingAnimations.add(animation);
    }

    public void animateAlpha(View view, float alpha)
    {
        // The start and end alpha are equal, so the animation just holds the view at that alpha.
        addAnimation(new AlphaAnimation(alpha, alpha));
    }

    public synchronized void commitAnimations()
    {
        final View view = (View) viewRef.get();
        // If the view is gone, the pending queue is left as it is and not cleared.
        if (view != null) {
            AnimationSet set = new AnimationSet(true);
            for (Object a : pendingAnimations) {
                Animation animation = (Animation) a;
                // Null entries added through addAnimation are skipped here.
                if (animation != null) {
                    set.addAnimation(animation);
                }
            }
            set.setDuration(0);
            set.setFillAfter(true);
            view.setAnimation(set);
            set.start();
            pendingAnimations.clear();
        }
    }

    public void setAlpha(float alpha)
    {
        final View view = (View) viewRef.get();
        if (view != null) {
            if(skipAnimation){
                view.setAlpha(alpha);
            }
            else
            animateAlpha(view, alpha);
        }
    }

    public void setTranslationY(float translationY)
    {
        final View view = (View) viewRef.get();
        if (view != null) {
            if(skipAnimation){
                view.setTranslationY(translationY);
            }
            else
            animateTranslationY(view, (float) (translationY));
        }
    }

    public abstract void animateTranslationY(View view, float translationY);
}
