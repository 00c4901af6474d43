/*
 * Callbacks for an image view's position, scale factor and touch point.
 */
package com.alroren.trainer.model;

public interface GestureImageViewListener {
	public void onPosition(float x, float y);
	public void onScale(float scale);
	public void onTouch(float x, float y);
}
