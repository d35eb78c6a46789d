package com.jalvatro.goba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：总当作已获得焦点，故不需焦点也滚动
 * (the layout sets singleLine, ellipsize="marquee" and marqueeRepeatLimit).
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
