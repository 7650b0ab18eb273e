// Stand-in for AndEngine's AssetBitmapTexture: takes its size from the PNG header.
package org.andengine.opengl.texture.bitmap;

import android.content.res.AssetManager;
import java.io.DataInputStream;
import java.io.IOException;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;

public class AssetBitmapTexture extends Texture {
	private final String mAssetPath;

	public AssetBitmapTexture(TextureManager pTextureManager, AssetManager pAssetManager, String pAssetPath) throws IOException {
		mAssetPath = pAssetPath;
		try (DataInputStream in = new DataInputStream(pAssetManager.open(pAssetPath))) {
			// Non-PNG images give wrong sizes or fail in this stub, unlike AndEngine, which
			// decodes them.
			in.readFully(new byte[16]);
			mWidth = in.readInt();
			mHeight = in.readInt();
		}
	}

	public String getAssetPath() { return mAssetPath; }
}
