/*
 * ButterKnife entry point for ToolListViewHolder. bind creates a ToolListViewHolder_ViewBinding,
 * which fills the views immediately and serves as the returned Unbinder.
 */
package org.rennenix.miliu.holder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ToolListViewHolder_ViewBinder implements ViewBinder<ToolListViewHolder> {
	@Override
	public Unbinder bind(Finder finder, final ToolListViewHolder target, Object source) {
		
		return new ToolListViewHolder_ViewBinding<>(target, finder, source);
	}
}
