/*
 * A constraint layout inflated from view_staples that holds three progress bars (top, middle,
 * bottom) and three matching explain views. setBarColors gives each bar and its explain view the
 * same color, so each bar can be matched with its explanation. The progress values are not set
 * here.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.checkers.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StapleView extends ConstraintLayout {
	/**
	 * color1, color2 and color3 are color resource ids for the top, middle and bottom bars. They
	 * are resolved through ContextCompat for the bar tints but passed to setBorder as ids.
	 */
	public final void setBarColors(int color1, int color2, int color3, int timer) {
		DrawableCompat.setTint(((ProgressBar) this.findViewById(ViewIds.progress_top)).getProgressDrawable(), ContextCompat.getColor(getContext(), color1));
		DrawableCompat.setTint(((ProgressBar) this.findViewById(ViewIds.progress_mid)).getProgressDrawable(), ContextCompat.getColor(getContext(), color2));
		DrawableCompat.setTint(((ProgressBar) this.findViewById(ViewIds.progress_bot)).getProgressDrawable(), ContextCompat.getColor(getContext(), color3));
		View view = this.findViewById(ViewIds.view_explain_top);
		// All three explain views get the same setBorder arguments; only the color differs.
		AppUtilsKt.setBorder(view, 0, R.color.transparent, 12, color1);
		view = this.findViewById(ViewIds.view_explain_mid);
		AppUtilsKt.setBorder(view, 0, R.color.transparent, 12, color2);
		view = this.findViewById(ViewIds.view_explain_bot);
		AppUtilsKt.setBorder(view, 0, R.color.transparent, 12, color3);
	}

	public StapleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// All views that setBarColors looks up come from this layout, so it must be inflated
		// before that method is called.
		inflate(context, R.layout.view_staples, this);
	}

	// Default-arguments constructor: set bits in mask replace the matching arguments with their defaults
	public StapleView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
		// Bit 2 replaces attrs with null and bit 4 replaces defStyle with 0.
		this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
	}

	public StapleView(Context context, AttributeSet attrs) {
		// Mask 4 keeps attrs and sets defStyle to 0, as inflation from XML expects.
		this(context, attrs, 0, 4, null);
	}
}
