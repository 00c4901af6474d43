/*
 * Callback for zoom steps (scale, x and y shift) and for completion.
 */
package com.alroren.trainer.model;

public interface ZoomAnimationListener {
	void onZoom(float scale, float tranX, float tranY);
	void onComplete();
}
