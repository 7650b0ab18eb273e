/*
 * Base activity that creates the ResourceUtil on first request and keeps it, keeps every scene
 * passed to appendScene, and routes key events to the engine's current scene.
 */
package ae.dornerix.ThCard;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleBaseGameActivity;

/**
 * 複数シーンを管理するActivityの基底クラス
 */
public abstract class MultiSceneActivity extends SimpleBaseGameActivity {

	private ResourceUtil resourceUtil;
	private ArrayList<KeyListenScene> sceneArray = new ArrayList<KeyListenScene>();

	public ResourceUtil getResourceUtil() {
		if (resourceUtil == null) {
			resourceUtil = ResourceUtil.getInstance(this);
		}
		return resourceUtil;
	}

	// 起動済みのシーンを保持する
	public void appendScene(KeyListenScene scene) {
		sceneArray.add(scene);
	}

	// ブラウザでURLを開く
	public void browserStart(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// キー入力は表示中のシーンに渡す（戻るキーでアプリは閉じない）
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		Scene scene = getEngine().getScene();
		if (scene instanceof KeyListenScene) {
			// The back key is consumed whenever the current scene is a KeyListenScene, even if the
			// scene returns false; other keys go on to default handling unless the scene claims
			// them.
			if (((KeyListenScene) scene).dispatchKeyEvent(e) || e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.dispatchKeyEvent(e);
	}
}
