/*
 * ButterKnife entry point for AppBodyViewHolder. bind creates an AppBodyViewHolder_ViewBinding,
 * which fills the holder's views at once and is returned as its Unbinder.
 */
package org.rennenix.miliu.holder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppBodyViewHolder_ViewBinder implements ViewBinder<AppBodyViewHolder> {
	@Override
	public Unbinder bind(Finder finder, final AppBodyViewHolder target, Object source) {
		
		return new AppBodyViewHolder_ViewBinding<>(target, finder, source);
	}
}
