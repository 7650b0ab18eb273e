/*
 * Creates sprites and buttons from asset images, loading each file's texture once and caching its
 * region in a static map keyed by file name. The instance and the map are static and tied to one
 * activity: calling getInstance with a different activity replaces the instance and empties the
 * map, so regions from the old activity's texture manager are not reused. getSprite and
 * getButtonSprite return a new entity on every call, sharing the cached region; after
 * resetAllTexture, the next request for any file loads it again.
 */
package ae.dornerix.ThCard;

import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

/**
 * 画像リソース管理クラス（assets から読み込む）
 */
public class ResourceUtil {

	private static ResourceUtil self;
	private static MultiSceneActivity gameActivity;
	private static HashMap<String, ITextureRegion> textureRegionPool = new HashMap<String, ITextureRegion>();

	public static ResourceUtil getInstance(MultiSceneActivity activity) {
		if (self == null || gameActivity != activity) {
			self = new ResourceUtil();
			gameActivity = activity;
			textureRegionPool.clear();
		}
		return self;
	}

	// 画像からSpriteを作成（呼び出しごとに新しいSprite）
	public Sprite getSprite(String fileName) {
		return new Sprite(0, 0, getTextureRegion(fileName), gameActivity.getVertexBufferObjectManager());
	}

	// 通常・押下時の画像からButtonSpriteを作成
	public ButtonSprite getButtonSprite(String normal, String pressed) {
		return new ButtonSprite(0, 0, getTextureRegion(normal), getTextureRegion(pressed),
				gameActivity.getVertexBufferObjectManager());
	}

	public Typeface getTypeface() {
		return Typeface.DEFAULT;
	}

	// 保持しているテクスチャを破棄（表示中のSpriteはそのまま使える）
	public void resetAllTexture() {
		textureRegionPool.clear();
	}

	private ITextureRegion getTextureRegion(String fileName) {
		ITextureRegion region = textureRegionPool.get(fileName);
		if (region == null) {
			try {
				AssetBitmapTexture texture = new AssetBitmapTexture(gameActivity.getTextureManager(),
						gameActivity.getAssets(), fileName);
				texture.load();
				region = TextureRegionFactory.extractFromTexture(texture);
			} catch (IOException e) {
				// A missing or unreadable asset surfaces as an unchecked exception whose message
				// is the file name.
				throw new IllegalStateException(fileName, e);
			}
			textureRegionPool.put(fileName, region);
		}
		return region;
	}
}
