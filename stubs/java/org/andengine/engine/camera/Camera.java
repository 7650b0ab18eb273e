// Stand-in for AndEngine's Camera.
package org.andengine.engine.camera;

public class Camera {
	private final float mWidth, mHeight;

	/**
	 * Unlike AndEngine, this stub drops the position.
	 */
	public Camera(float pX, float pY, float pWidth, float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
}
