/*
 * Stand-in for the progresshint library's io.techery.progresshint.ProgressHintDelegate: a popup
 * over a SeekBar's thumb showing the text given to setPopTime; while it is always shown, progress
 * changes move it along with the thumb.
 */
package io.techery.progresshint;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

public class ProgressHintDelegate implements SeekBar.OnSeekBarChangeListener {

	private final SeekBar seekBar;
	private final TextView hint;
	private final PopupWindow popup;
	private boolean alwaysShown;

	public ProgressHintDelegate(SeekBar seekBar) {
		this.seekBar = seekBar;
		hint = new TextView(seekBar.getContext());
		hint.setTextColor(Color.WHITE);
		hint.setBackgroundColor(0xCC000000);
		hint.setPadding(12, 6, 12, 6);
		popup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setPopTime(String text) {
		hint.setText(text);
		if (popup.isShowing()) {
			place();
		}
	}

	public void showPopup() {
		if (popup.isShowing()) {
			place();
		} else {
			int[] xy = position();
			popup.showAtLocation(seekBar, Gravity.NO_GRAVITY, xy[0], xy[1]);
		}
	}

	public void hidePopup() {
		popup.dismiss();
	}

	public void setPopupAlwaysShown(boolean alwaysShown) {
		this.alwaysShown = alwaysShown;
	}

	/** Window position that puts the hint centred above the thumb. */
	private int[] position() {
		hint.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] loc = new int[2];
		seekBar.getLocationInWindow(loc);
		int thumbX = seekBar.getPaddingLeft() - seekBar.getThumbOffset() + seekBar.getThumb().getBounds().centerX();
		return new int[] {loc[0] + thumbX - hint.getMeasuredWidth() / 2, loc[1] - hint.getMeasuredHeight()};
	}

	private void place() {
		int[] xy = position();
		popup.update(xy[0], xy[1], -1, -1);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (alwaysShown && popup.isShowing()) {
			place();
		}
	}

	/**
	 * These are empty here, so touching the bar neither shows nor hides the hint, while the
	 * progresshint library shows it on touch and hides it on release unless it is always shown.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
