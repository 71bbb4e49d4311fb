/*
 * Holds the views of one row in the tool list. Here the row is a ToolsItem view built in code
 * rather than inflated, and ToolListViewHolder_ViewBinding fills the three fields from it by id.
 */
package org.rennenix.miliu.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import org.rennenix.miliu.R;
import org.rennenix.miliu.base.BaseHolder;
import org.rennenix.miliu.widget.ToolsItem;

/**
 * 工具箱列表页
 */

public class ToolListViewHolder extends BaseHolder {

	public ToolListViewHolder(Context context, ViewGroup parent) {
		// parent is not used; the row is created with null as its second argument.
		super(new ToolsItem(context, null));
	}

	@BindView(R.id.item_set_icon)
	public ImageView iv_icon;

	@BindView(R.id.item_set_title)
	public TextView tv_title;

	@BindView(R.id.item)
	public View item;

}
