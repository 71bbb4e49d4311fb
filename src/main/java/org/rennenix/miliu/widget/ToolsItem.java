/*
 * A tool entry that inflates item_tool into this LinearLayout and sets its icon, title and divider
 * from the toolIcon, toolTitle and toolDividerVisible XML attributes; nothing changes them after
 * construction.
 */
package org.rennenix.miliu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rennenix.miliu.R;

public class ToolsItem extends LinearLayout {  
	private Drawable icon;
	private String title;
	private boolean if_show_divider;
	private ImageView iv_icon;
	private TextView tv_title;
	private View divider;
	
    public ToolsItem(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        TypedArray a = context.obtainStyledAttributes(attrs,  
                R.styleable.ToolsItem);  
        icon = a.getDrawable(R.styleable.ToolsItem_toolIcon);
        title = a.getString(R.styleable.ToolsItem_toolTitle);
        // The divider shows by default when the attribute is absent.
        if_show_divider = a.getBoolean(R.styleable.ToolsItem_toolDividerVisible, true);
        a.recycle();
        initView(context);
        // A missing icon or an empty title leaves the layout's own drawable or text in place.
        if(icon != null){
        	iv_icon.setImageDrawable(icon);
        }
        if(!TextUtils.isEmpty(title)){
        	tv_title.setText(title);
        }
        if(if_show_divider){
        	divider.setVisibility(View.VISIBLE);
        }else{
        	// INVISIBLE keeps the divider's space, so rows keep the same height with or without
        	// it.
        	divider.setVisibility(View.INVISIBLE);
        }
        
    }  
  
    private void initView(Context context){
    	LayoutInflater.from(context).inflate(R.layout.item_tool, this);
    	iv_icon = (ImageView)findViewById(R.id.item_set_icon);
    	tv_title = (TextView)findViewById(R.id.item_set_title);
    	divider = findViewById(R.id.item_set_divider);
    }
    
}
