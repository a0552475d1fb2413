/*
 * Text view that uses one shared font: the first instance loads it from the app assets into a
 * static field, and later instances reuse that same typeface.
 */
package com.brivelia.tvman.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTypefaceTextView extends TextView {

	private static Typeface typeface = null;

	public MyTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/flfbls.ttf");
		}
		setTypeface(typeface);
	}

}
