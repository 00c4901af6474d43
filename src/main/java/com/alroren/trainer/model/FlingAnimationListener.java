/*
 * FlingAnimation calls onMove after each update and onComplete on the update that returns false.
 */
package com.alroren.trainer.model;

public interface FlingAnimationListener {
	public void onMove(float x, float y);
	public void onComplete();
}
