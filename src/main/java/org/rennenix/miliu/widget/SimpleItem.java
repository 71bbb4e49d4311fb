/*
 * A settings row that inflates simple_setting_item into this LinearLayout, reads its left and
 * right text, right text color, divider and arrow visibility from XML attributes, and applies them
 * once. The setters later change the same views and keep the fields in sync. Only the constructor
 * taking an AttributeSet exists, so rows are created from layouts.
 */
package org.rennenix.miliu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rennenix.miliu.R;

public class SimpleItem extends LinearLayout {  
	private String leftStr = null;
	private String rightStr = null;
	private boolean dividerVisible = true;
	private boolean rightImgVisible = true;
	private TextView leftText,rightText;
	private View divider;
	private View rightImg;
	private int rightTextColor;
	
    public SimpleItem(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        TypedArray a = context.obtainStyledAttributes(attrs,  
                R.styleable.SimpleItem);  
        leftStr = a.getString(R.styleable.SimpleItem_leftText);
        rightStr = a.getString(R.styleable.SimpleItem_rightText);
        dividerVisible = a.getBoolean(R.styleable.SimpleItem_dividerVisible, true);
        // -1 marks an unset color; since -1 is also opaque white as an ARGB int, white given in
        // XML is treated as unset and the layout's color stays.
        rightTextColor = a.getColor(R.styleable.SimpleItem_rightTextColor, -1);
        rightImgVisible = a.getBoolean(R.styleable.SimpleItem_rightArrowVisible, true);
        // Values are copied into fields before recycling, so nothing reads the TypedArray
        // afterward.
        a.recycle();
        initView(context);
        // Null or empty attribute text keeps whatever text the layout defines.
        if(!TextUtils.isEmpty(leftStr)){
        	leftText.setText(leftStr);
        }
        if(!TextUtils.isEmpty(rightStr)){
        	rightText.setText(rightStr);
        }
        if(dividerVisible){
        	divider.setVisibility(View.VISIBLE);
        }else{
        	// The divider uses GONE and takes no space.
        	divider.setVisibility(View.GONE);
        }
        if(rightTextColor != -1){
        	rightText.setTextColor(rightTextColor);
        }
        if(rightImgVisible){
        	rightImg.setVisibility(View.VISIBLE);
        }else{
        	// The arrow uses INVISIBLE, so it keeps its space in the row.
        	rightImg.setVisibility(View.INVISIBLE);
        }
    }  
  
    private void initView(Context context){
    	LayoutInflater.from(context).inflate(R.layout.simple_setting_item, this);
    	leftText = (TextView)this.findViewById(R.id.tv_lefttxt);
    	rightText = (TextView)this.findViewById(R.id.tv_righttxt);
    	divider = this.findViewById(R.id.item_divider);
    	rightImg = this.findViewById(R.id.right_arrow);
    }
    
    /**
     * Unlike the constructor, the setters apply null or empty text and any color, including -1, as
     * given.
     */
    public void setRightText(String text){
    	rightStr = text;
    	rightText.setText(rightStr);
    	postInvalidate();
    }
    
    public void setLeftText(String text){
    	leftStr = text;
    	leftText.setText(leftStr);
    	postInvalidate();
    }
    
    public void setRightTextColor(int color){
    	rightTextColor = color;
    	rightText.setTextColor(color);
    	postInvalidate();
    }
    
    public void setRightImagVisible(boolean visible){
    	rightImgVisible = visible;
    	if(rightImgVisible){
        	rightImg.setVisibility(View.VISIBLE);
        }else{
        	rightImg.setVisibility(View.INVISIBLE);
        }
    	postInvalidate();
    }
    
}
