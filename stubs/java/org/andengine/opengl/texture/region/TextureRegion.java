// Stand-in for AndEngine's TextureRegion: the whole texture.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	private final ITexture mTexture;

	public TextureRegion(ITexture pTexture) { mTexture = pTexture; }

	public float getWidth() { return mTexture.getWidth(); }
	public float getHeight() { return mTexture.getHeight(); }
	public ITexture getTexture() { return mTexture; }
}
