/*
 * Scrolls its one-line text as an endless marquee (repeat limit -1). isFocused always returns true
 * because TextView runs a marquee only for a view it takes as focused.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line TextView that always reports focus, so its marquee keeps running without the view
 * being focused.
 */
public class AJMarqueeText extends TextView {

	public AJMarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
