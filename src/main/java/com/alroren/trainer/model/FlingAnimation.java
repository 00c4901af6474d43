package com.alroren.trainer.model;

/**
 * Implements the moving after the drag.
 */
public class FlingAnimation implements Animation {
	private float velocityX;
	private float velocityY;
	/**
	 * Each update multiplies both velocities by this factor, so for example a speed of 100 falls
	 * to 85 and then to 72.25.
	 */
	private float factor = 0.85f;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;
	
	/**
	 * Updates the translation properties of the specified gesture image view.
	 * 
	 * @return Returns true if the image view should continue to update, false if the animation is complete.
	 */
	@Override
	public boolean update(GestureImageView view, long now) {
		boolean result = false;
		// The offset is the current velocity times now, read in milliseconds and scaled to
		// seconds.
		float newPositionX = velocityX * (now / 1000.0f);
		float newPositionY = velocityY * (now / 1000.0f);
		velocityX *= factor;
		velocityY *= factor;
		// The fling goes on only while both axes stay above the threshold. Once either axis slows
		// down, the fling ends.
		if (Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold) {
			result = true;
		}
		if (listener != null) {
			listener.onMove(newPositionX, newPositionY);
			// onMove is called on every step, and onComplete is called after the final move.
			if (!result) {
				listener.onComplete();
			}
		}
		return result;
	}
	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
