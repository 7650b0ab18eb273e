// Stand-in for AndEngine's Texture: a size and a loaded flag.
package org.andengine.opengl.texture;

public abstract class Texture implements ITexture {
	protected int mWidth, mHeight;
	private boolean mLoaded;

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
	public void load() { mLoaded = true; }
	public void unload() { mLoaded = false; }
	public boolean isLoadedToHardware() { return mLoaded; }
}
