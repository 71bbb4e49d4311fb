/*
 * Gives ButterKnife a binder that wraps the activity, finder and source in an
 * AboutActivity_ViewBinding and returns it as the Unbinder.
 */
package org.rennenix.miliu.ui.about;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutActivity_ViewBinder implements ViewBinder<AboutActivity> {
  @Override
  public Unbinder bind(Finder finder, AboutActivity target, Object source) {
    return new AboutActivity_ViewBinding<>(target, finder, source);
  }
}
