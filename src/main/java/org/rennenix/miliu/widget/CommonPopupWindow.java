/*
 * A PopupWindow listing the entries of a string-array resource, with optional icons; tapping an
 * entry reports its position to ItemClickCallBack and closes the popup. initData must run before
 * showing, because the ListView gets its adapter only there. While the popup is shown, the
 * activity window is dimmed to 0.6 alpha, and onDismiss, registered as this popup's own dismiss
 * listener, restores full alpha on every close. The three show overloads either drop down under
 * the anchor (flipping above it when the screen has too little room below) or pin the popup to the
 * top-right with a scale-in animation. thisDismiss plays the matching scale-out and dismisses only
 * when that animation ends.
 */
package org.rennenix.miliu.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.rennenix.miliu.R;
import org.rennenix.miliu.util.DimenUtil;

public class CommonPopupWindow extends PopupWindow implements Animation.AnimationListener, PopupWindow.OnDismissListener  {
	private Activity mActivity;
	private Resources mResources;
	private ListView mListView;
	
	private ItemClickCallBack mCallBack;
	private View rootView;
	/**
	 * A window animation style resource id passed to setAnimationStyle; -1 leaves the default
	 * animation.
	 */
	private int  animStyle;
	/**
	 * The four scale animations are built lazily on first use and then reused.
	 */
	private ScaleAnimation rightShowAnim;
	private ScaleAnimation rightExitAnim;
	private ScaleAnimation leftShowAnim;
	private ScaleAnimation leftExitAnim;
	private DataAdapter mAdapter;
	
	public static enum AnimStyle{LEFTANIM, RIGHTANIM}
	
	public CommonPopupWindow(Activity mActivity,int  animStyle, int width, int height, ItemClickCallBack mCallBack){
		this.mActivity = mActivity;
		this.mResources = mActivity.getResources();
		this.mCallBack = mCallBack;
		this.animStyle = animStyle;
		init(width,height);
	}
	
	@SuppressLint("InflateParams") private void init(int width, int height){
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_layout, null);
		mListView = (ListView)rootView.findViewById(R.id.lv_popup_list);
		setContentView(rootView);
		setWidth(width);
		setHeight(height);
		setFocusable(true);//if true, you can't do other events beyond that of PopupWindow
		setOnDismissListener(this);// Sets the listener to be called when the window is dismissed.

		// A background that will be used to draw the window. 
		// If the background size is not the same bounds a the window then the drawable is scaled accordingly.
		setBackgroundDrawable(new BitmapDrawable());

		// -1 is the sentinel for keeping the default window animation.
		if(animStyle != -1){
			setAnimationStyle(animStyle);
		}
		setOutsideTouchable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Without a callback, an item tap neither reports a position nor closes the popup.
				if(mCallBack != null){
					mCallBack.callBack(position);
					dismiss();
				}
			}
		});
	}
	
	/**
	 * to initial the data ,with a string and image icon
	 * @param arraysID the id of strings.xml
	 * @param picture the image icon
	 */
	public void initData(int arraysID, int[] picture){
		// The icon array is indexed by the same positions as the strings, so it needs at least as
		// many entries; pass null to hide every icon.
		String[] arrays = mResources.getStringArray(arraysID);
		mAdapter = new DataAdapter(arrays,picture);
		mListView.setAdapter(mAdapter);
	}
	
	public void show(View anchor,int xoff, int yoff, int height,AnimStyle animStyle){	
		int[] location = new int[2];  
        anchor.getLocationOnScreen(location);  
        // location[1] is the anchor's top edge on screen. Example: screen height 1920, anchor top
        // 1700, height 400 gives 220 < 400, so the popup is placed at y 1300, ending at the
        // anchor's top; otherwise it drops down with xoff and yoff.
        int y = location[1];
        // not enough room below the anchor: show the popup above it
        if(DimenUtil.getScreenHeight(mActivity) - y < height) {
        	showAtLocation(anchor, Gravity.NO_GRAVITY, location[0]+xoff, location[1] -height);
        }else {
        	showAsDropDown(anchor,xoff, yoff);
		}
		 
		popupShowAlpha();
	}
	
	public void show(View anchor,int xoff, int yoff,AnimStyle animStyle){	
		// Always drops down, with no check for room below the anchor.
		showAsDropDown(anchor,xoff, yoff);
		popupShowAlpha();
	}
	
	/**
	 * dropdown to exit popupwindow ,if you want to call this method,you must have a dimiss(Arraystyle) function
	 */
	public void show(AnimStyle animStyle,View anchor) { 
		// The visible display frame starts below the status bar, so frame.top plus 12dp puts the
		// popup just under it, 16dp in from the right edge with RIGHT|TOP gravity.
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int mMorePopupMarginTop = frame.top +  DimenUtil.dip2px(mActivity,12);
		int mMorePopupMarginRight = DimenUtil.dip2px(mActivity,16);
		popupShowAlpha();
		showAtLocation(anchor,
				Gravity.RIGHT | Gravity.TOP, mMorePopupMarginRight,
				mMorePopupMarginTop);
		 showAnim(animStyle);
	}
	
	private void showAnim(AnimStyle animStyle){
		switch (animStyle) {
		case LEFTANIM:
			if(leftShowAnim == null){
				// Pivot (0,0) grows the content from its top-left corner over 250 ms; fillAfter
				// keeps the full scale once finished.
				leftShowAnim = new ScaleAnimation(0f, 1f, 0f, 1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
				leftShowAnim.setDuration(250);
				leftShowAnim.setFillAfter(true);
			}
			rootView.startAnimation(leftShowAnim);
			
			break;

		case RIGHTANIM:
			if(rightShowAnim == null){
				// Pivot (1,0) grows the content from its top-right corner instead.
				rightShowAnim = new ScaleAnimation(0f, 1f, 0f, 1f,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
				rightShowAnim.setDuration(250);
				rightShowAnim.setFillAfter(true);
			}
			rootView.startAnimation(rightShowAnim);
			break;
		}
		
	}
	
	/**
	 * Only these exit animations carry this class as listener, so their end triggers dismiss; the
	 * show animations finishing never closes the popup.
	 */
	public void thisDismiss(AnimStyle animStyle)   {
		switch (animStyle) {
		case LEFTANIM:
			if(leftExitAnim == null){
				// Shrinks toward the same corner the matching show animation grew from.
				leftExitAnim = new ScaleAnimation(1f, 0f, 1f, 0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
				leftExitAnim.setDuration(250);
				leftExitAnim.setFillAfter(true);
				leftExitAnim.setAnimationListener(this);
			}
			rootView.startAnimation(leftExitAnim);

			break;

		case RIGHTANIM:
			if(rightExitAnim == null){
				rightExitAnim = new ScaleAnimation(1f, 0f, 1f, 0f,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
				rightExitAnim.setDuration(250);
				rightExitAnim.setFillAfter(true);
				rightExitAnim.setAnimationListener(this);
			}
			rootView.startAnimation(rightExitAnim);
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs once the 250 ms exit animation ends, so the window closes after the shrink is
		// visible.
		dismiss();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	
	}
	
	
	public interface ItemClickCallBack{
		void callBack(int position);
	}
	
	
	private class DataAdapter extends BaseAdapter{
		private String[] arrays;
		private class ViewHolder{
			TextView dataView;
			ImageView icon;
		}
		private int[] icon;
		
		public  DataAdapter(String[] arrays, int[] icon){
			this.arrays = arrays;
			// A null icon array leaves the field null, which switches every row to the text-only
			// layout in getView.
			if(icon != null){
				this.icon = icon;
			}
			
		}
		@Override
		public int getCount() {
			// The row count comes from the strings only; icons never add or remove rows.
			return arrays != null ? arrays.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return arrays != null ? arrays[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Holder pattern: a new row is inflated and its views cached in the tag; a recycled
			// row reuses the cached views.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_popupwindow, null);
				vh.dataView = (TextView)convertView.findViewById(R.id.tv_list_item);
				vh.icon = (ImageView)convertView.findViewById(R.id.iv_list_item);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			vh.dataView.setText(arrays[position]);
			// Without icons, the text gets 5dp margins on all sides and the icon is removed from
			// layout with GONE.
			if(icon != null){
				vh.icon.setImageResource(icon[position]);
			}else{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(DimenUtil.dip2px(mActivity,5), DimenUtil.dip2px(mActivity,5), DimenUtil.dip2px(mActivity,5), DimenUtil.dip2px(mActivity,5));
				vh.dataView.setLayoutParams(lp);
				vh.icon.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}

	private void popupShowAlpha(){ 
		Window window =  mActivity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Lowers the alpha of the whole activity window behind the popup to dim it.
		params.alpha = 0.6f;
		window.setAttributes(params);
	}
	private void popupExitAlpha(){
		Window window =  mActivity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 1f;
		window.setAttributes(params);
	}

	@Override
	public void onDismiss() {
		// Runs on every close path (item tap, outside touch, end of the exit animation), so the
		// dimming is always undone.
		popupExitAlpha();
	}
	
}
