/*
 * A TextView that draws with a font from the app's assets, shared by every instance.
 */
package com.brivelia.wifianalyze.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 设置字体的文本
 */
public class MyTypefaceTextView extends TextView {

	/**
	 * 字体文件路径：/assets/fonts/flfbls.ttf
	 */
	private static Typeface face;
	
	public MyTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Loaded once by the first instance and kept in a static field for reuse by all later
		// ones.
		if(face == null){
			face = Typeface.createFromAsset(context.getAssets(), "fonts/flfbls.ttf");
		}
		this.setTypeface(face);
	}

}
