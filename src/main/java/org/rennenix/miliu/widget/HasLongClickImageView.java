/*
 * An ImageView that hands every touch event to an optional OnTouchEvent listener before normal
 * ImageView handling; the listener only observes, since the result returned is still the
 * superclass's.
 */
package org.rennenix.miliu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class HasLongClickImageView extends ImageView {
	public interface OnTouchEvent{
		public void onTouch(MotionEvent ev);
	}
	private OnTouchEvent onTouchEvent = null;
	
	public HasLongClickImageView(Context context) {
		super(context);
	}
	
	public HasLongClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HasLongClickImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(onTouchEvent != null){
			onTouchEvent.onTouch(event);
		}
		// Called whether or not a listener is set, so click and long-click handling still work as
		// usual.
		return super.onTouchEvent(event);
	}
	
	public void setOnTouchEvent(OnTouchEvent onTouchEvent) {
		this.onTouchEvent = onTouchEvent;
	}
}
