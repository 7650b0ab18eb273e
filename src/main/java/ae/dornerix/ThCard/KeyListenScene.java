/*
 * Base for scenes that receive key events from MultiSceneActivity; it keeps the owning activity
 * and has subclasses prepare their audio during construction.
 */
package ae.dornerix.ThCard;

import android.view.KeyEvent;

import org.andengine.entity.scene.Scene;

/**
 * キー入力を受け取るシーンの基底クラス
 */
public abstract class KeyListenScene extends Scene {

	private MultiSceneActivity baseActivity;

	public KeyListenScene(MultiSceneActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
		// Runs before the subclass's own field initializers, so an override must not rely on them.
		prepareSoundAndMusic();
	}

	public MultiSceneActivity getBaseActivity() {
		return baseActivity;
	}

	// イニシャライザ
	public abstract void init();

	// サウンドを準備する
	public abstract void prepareSoundAndMusic();

	// KeyEventを受け取る
	public abstract boolean dispatchKeyEvent(KeyEvent e);
}
