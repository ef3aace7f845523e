/*
 * Abstract contract for a contextual action mode: title, subtitle, custom view, menu and inflater,
 * plus invalidate and finish. Subclasses supply all behaviour, and customView and titleOptional
 * are plain fields for them to keep state in.
 */
package unnamed;

import android.view.MenuInflater;
import android.view.View;

public abstract class ActionModeBase {

  public Object customView;
  public boolean titleOptional;

  public abstract void finish();

  public abstract android.view.Menu getMenu();

  public abstract MenuInflater getMenuInflater();

  public abstract CharSequence getSubtitle();

  public abstract CharSequence getTitle();

  public abstract void invalidate();

  public abstract boolean isTitleOptional();

  public abstract void setCustomView(View v);

  public abstract void setSubtitle(int rId);

  public abstract void setSubtitle(CharSequence subtitle);

  public abstract void setTitle(int rId);

  public abstract void setTitle(CharSequence title);

  public abstract void setTitleOptionalHint(boolean titleOptional);

  public abstract View getCustomView();

  public ActionModeBase() {}
}
