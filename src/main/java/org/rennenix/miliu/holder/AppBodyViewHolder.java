/*
 * Holds the views of one row in the app control list. The constructor inflates item_list_app for
 * that row, and AppBodyViewHolder_ViewBinding fills each annotated field with the view that has
 * the matching id.
 */
package org.rennenix.miliu.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import org.rennenix.miliu.R;
import org.rennenix.miliu.base.BaseHolder;

/**
 * 应用控制详情页
 */

public class AppBodyViewHolder extends BaseHolder {

	public AppBodyViewHolder(Context context, ViewGroup parent) {
		// Passing false keeps the row unattached, so the list can add it itself while parent still
		// supplies the layout params.
		super(LayoutInflater.from(context).inflate(R.layout.item_list_app, parent, false));
	}

	@BindView(R.id.app_ic_launcher_icon)
	public ImageView ic_launcher_icon;

	@BindView(R.id.app_label)
	public TextView app_label;

	@BindView(R.id.app_conn_switch)
	public ImageButton app_conn_switch;
	
	
	//流量
	@BindView(R.id.tv_traffic)
	public TextView tv_traffic;
	//后台流量
	@BindView(R.id.tv_bkgtraffic)
	public TextView tv_bkgtraffic;


}
