/*
 * Binding factory for ToolsActivity: bind wraps the activity, the finder and the view source in a
 * new ToolsActivity_ViewBinding, which does all the lookups.
 */
package org.rennenix.miliu.ui.tools;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class ToolsActivity_ViewBinder implements ViewBinder<org.rennenix.miliu.ui.tools.ToolsActivity> {
  @Override
  public Unbinder bind(Finder finder, org.rennenix.miliu.ui.tools.ToolsActivity target,
      Object source) {
    return new org.rennenix.miliu.ui.tools.ToolsActivity_ViewBinding<>(target, finder, source);
  }
}
