package com.alroren.trainer.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that an Animation updates step by step.
 */
public class GestureImageView extends ImageView {

	/**
	 * Only the attribute constructor exists, so the view is made by inflating a layout.
	 */
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
