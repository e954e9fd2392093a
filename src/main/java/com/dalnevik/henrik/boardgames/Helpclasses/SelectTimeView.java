/*
 * Lets the user enter a duration as hours, minutes and seconds in three text fields, and converts
 * it to and from milliseconds. The constructor inflates view_select_time, attaches an upper limit
 * to each field and then fills the fields from the stored "CURRENT_FRIEND_LIMIT" value. getTime
 * adds the three fields into milliseconds, and setTime splits milliseconds back into the three
 * fields.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnevik.henrik.boardgames.ActivityBaseNew;
import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.checkers.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.TimeUnit;

public final class SelectTimeView extends ConstraintLayout {
	private final void bindMaxLimit(final EditText editText, final int maxValue) {
		AppUtilsKt.afterTextChanged(editText, new Function0<Unit>() {
			// Caps the typed number at maxValue and keeps the cursor at the end
			public final void clampValue() {
				CharSequence text = editText.getText();
				// An empty field is skipped, so the user can clear it; getTime then counts it as
				// zero.
				if (text.length() > 0) {
					int value = Integer.parseInt(editText.getText()
							.toString());
					if (value > maxValue) {
						editText.setText(String.valueOf(maxValue));
						editText.setSelection(editText.length());
					}
				}

			}

			@Override
			public Unit invoke() {
				this.clampValue();
				return Unit.INSTANCE;
			}
		});
	}

	/**
	 * Each field is converted on its own and an empty field adds 0, e.g. 1, 30 and 15 give 3600000
	 * + 1800000 + 15000 = 5415000 ms.
	 */
	public final int getTime() {
		boolean hasText = true;
		int hours = 0;
		int min = 0;
		int sec = 0;
		CharSequence text = ((EditText) this.findViewById(ViewIds.edt_hours)).getText();
		if (text.length() <= 0) {
			hasText = false;
		}

		if (hasText) {
			hours = Integer.parseInt(((EditText) this.findViewById(ViewIds.edt_hours))
					.getText()
					.toString()) * 60 * 60 * 1000;
		}
		text = ((EditText) this.findViewById(ViewIds.edt_min)).getText();
		if (text.length() > 0) {
			// hasText is set again for each field, so an empty hours field doesn't affect how
			// minutes are read.
			hasText = true;
		} else {
			hasText = false;
		}

		if (hasText) {
			min = Integer.parseInt(((EditText) this.findViewById(ViewIds.edt_min))
					.getText()
					.toString()) * 60 * 1000;
		}
		text = ((EditText) this.findViewById(ViewIds.edt_sec)).getText();
		if (text.length() > 0) {
			hasText = true;
		} else {
			hasText = false;
		}

		if (hasText) {
			sec = Integer.parseInt(((EditText) this.findViewById(ViewIds.edt_sec))
					.getText()
					.toString()) * 1000;
		}
		return hours + min + sec;
	}

	/**
	 * For 5415000 ms: hours is 1, leaving 1815000; minutes is 30; seconds is 1815000 - 1800000 =
	 * 15000 ms, so 15. Fields are shown without leading zeros.
	 */
	public final void setTime(int milliSeconds) {
		long milliseconds = milliSeconds;
		long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
		milliseconds -= hours * 60 * 60 * 1000;
		long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds - minutes * 60 * 1000);
		((EditText) this.findViewById(ViewIds.edt_hours)).setText(String.valueOf(hours));
		((EditText) this.findViewById(ViewIds.edt_min)).setText(String.valueOf(minutes));
		((EditText) this.findViewById(ViewIds.edt_sec)).setText(String.valueOf(seconds));
	}

	public SelectTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.view_select_time, this);
		EditText edtHours = (EditText) this.findViewById(ViewIds.edt_hours);
		// Hours are capped at 24 and minutes and seconds at 60.
		this.bindMaxLimit(edtHours, 24);
		EditText edtMin = (EditText) this.findViewById(ViewIds.edt_min);
		this.bindMaxLimit(edtMin, 60);
		EditText edtSec = (EditText) this.findViewById(ViewIds.edt_sec);
		this.bindMaxLimit(edtSec, 60);
		// The context must be an ActivityBaseNew, or this cast throws; the stored value is read as
		// milliseconds.
		this.setTime(((ActivityBaseNew) context).getIntPref("CURRENT_FRIEND_LIMIT"));
	}

	// Default-arguments constructor: set bits in mask replace the matching arguments with their defaults
	public SelectTimeView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
		// Bit 2 replaces attrs with null and bit 4 replaces defStyle with 0.
		this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
	}

	public SelectTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 4, null);
	}
}
