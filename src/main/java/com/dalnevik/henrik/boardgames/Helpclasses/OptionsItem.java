/*
 * A linear layout row holding a title text and an icon, inflated from view_options_item. bind
 * fills both and tints the icon; setTitle changes only the text.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.checkers.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OptionsItem extends LinearLayout {
	/**
	 * image is a drawable resource id; colorId is a color resource id that ContextCompat resolves
	 * to a color before it becomes the icon's tint.
	 */
	public final void bind(String title, int image, int colorId) {
		((TextView) this.findViewById(ViewIds.options_title)).setText(title);
		((ImageView) this.findViewById(ViewIds.options_icon)).setImageResource(image);
		ImageViewCompat.setImageTintList((ImageView) this.findViewById(ViewIds.options_icon), ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorId)));
	}

	public final void setTitle(String text) {
		((TextView) this.findViewById(ViewIds.options_title)).setText(text);
	}

	public OptionsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.view_options_item, this);
	}

	// Default-arguments constructor: set bits in mask replace the matching arguments with their defaults
	public OptionsItem(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
		// Bit 2 replaces attrs with null and bit 4 replaces defStyle with 0; the context always
		// passes through unchanged.
		this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
	}

	public OptionsItem(Context context, AttributeSet attrs) {
		// Mask 4 keeps attrs and sets defStyle to 0, matching the usual constructor for views
		// inflated from XML.
		this(context, attrs, 0, 4, null);
	}
}
