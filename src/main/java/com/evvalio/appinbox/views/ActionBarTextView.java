/*
 * Styles a TextView as a menu entry: Dim scales its text size, padding and icon, an asset image is
 * drawn to its left, and its background changes colour while pressed. Subclasses provide the
 * action by implementing onTextViewClicked, which the constructor wires to the click listener.
 */
package com.evvalio.appinbox.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;

/**
 * A menu entry: the text with the named asset image on its left; a click calls
 * onTextViewClicked().
 */
public abstract class ActionBarTextView extends TextView {

	public ActionBarTextView(Context context, String text, String imageName) {
		super(context);
		setText(text);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, context));
		setTextColor(Color.parseColor(StringConstants.BOTTOM_VIEW_TEXT_COLOR));
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Dim.getW(30), Dim.getW(24), Dim.getW(30), Dim.getW(24));
		setCompoundDrawablePadding(Dim.getW(26));
		// When the asset cannot be read, getDrawableImage returns null and the entry shows no
		// icon.
		setCompoundDrawablesWithIntrinsicBounds(
				Utility.getDrawableImage(imageName, context, Dim.getW(42), Dim.getW(42)), null, null, null);

		StateListDrawable background = new StateListDrawable();
		// The pressed state must be added first. A StateListDrawable uses the first state set that
		// matches, and the empty set added next matches every state.
		background.addState(new int[] {android.R.attr.state_pressed},
				new ColorDrawable(Color.parseColor(StringConstants.COLOR_77C5DD)));
		background.addState(new int[0], new ColorDrawable(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR)));
		setBackground(background);

		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTextViewClicked();
			}
		});
	}

	public abstract void onTextViewClicked();
}
