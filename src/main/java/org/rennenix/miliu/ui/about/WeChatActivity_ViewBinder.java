/*
 * Gives ButterKnife a binder that wraps the activity, finder and source in a
 * WeChatActivity_ViewBinding and returns it as the Unbinder.
 */
package org.rennenix.miliu.ui.about;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WeChatActivity_ViewBinder implements ViewBinder<WeChatActivity> {
  @Override
  public Unbinder bind(Finder finder, WeChatActivity target, Object source) {
    return new WeChatActivity_ViewBinding<>(target, finder, source);
  }
}
