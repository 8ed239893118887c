/*
 * Stand-in for the progresshint library's io.techery.progresshint.addition.widget.SeekBar:
 * an android.widget.SeekBar that carries a ProgressHintDelegate (its hint popup over the thumb).
 */
package io.techery.progresshint.addition.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.techery.progresshint.ProgressHintDelegate;

public class SeekBar extends android.widget.SeekBar {

	private final ProgressHintDelegate hintDelegate;

	public SeekBar(Context context) {
		this(context, null);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		hintDelegate = new ProgressHintDelegate(this);
		setOnSeekBarChangeListener(hintDelegate);
	}

	public ProgressHintDelegate getHintDelegate() {
		return hintDelegate;
	}
}
