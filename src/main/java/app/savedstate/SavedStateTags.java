package app.savedstate;

import com.drona5.R;

/**
 * View tag ids used by the saved state classes.
 */
public abstract class SavedStateTags {
  /** The view tag under which the {SavedStateOwner} is stored. */
  public static final int registryOwnerViewTag = R.id.registryOwnerViewTag;
}
