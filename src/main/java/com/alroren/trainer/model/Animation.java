/*
 * Per-frame step contract; FlingAnimation's update returns true while it should keep running.
 */
package com.alroren.trainer.model;

public interface Animation {
	public boolean update(GestureImageView view, long now);
}
