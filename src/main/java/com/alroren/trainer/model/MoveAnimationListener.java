/*
 * Single callback receiving new x and y positions as a move runs.
 */
package com.alroren.trainer.model;

public interface MoveAnimationListener {
	public void onMove(float x, float y);
}
