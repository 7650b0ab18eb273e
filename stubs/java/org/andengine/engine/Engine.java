// Stand-in for AndEngine's Engine: time passes only in onUpdate(seconds).
package org.andengine.engine;

import java.util.ArrayList;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
	private final EngineOptions mEngineOptions;
	private final ArrayList<Runnable> mQueue = new ArrayList<Runnable>();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();
	private Scene mScene;

	public Engine(EngineOptions pEngineOptions) { mEngineOptions = pEngineOptions; }

	public EngineOptions getEngineOptions() { return mEngineOptions; }
	public Scene getScene() { return mScene; }
	public void setScene(Scene pScene) { mScene = pScene; }
	public TextureManager getTextureManager() { return mTextureManager; }
	public FontManager getFontManager() { return mFontManager; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }
	public SoundManager getSoundManager() { return mSoundManager; }
	public MusicManager getMusicManager() { return mMusicManager; }

	/**
	 * No update thread runs in this stub: the runnable waits in the queue until a caller invokes
	 * onUpdate, whereas AndEngine's engine ticks its own update thread.
	 */
	public void runOnUpdateThread(Runnable pRunnable) {
		synchronized (mQueue) { mQueue.add(pRunnable); }
	}

	public void onUpdate(float pSecondsElapsed) {
		ArrayList<Runnable> queued;
		synchronized (mQueue) {
			queued = new ArrayList<Runnable>(mQueue);
			mQueue.clear();
		}
		for (Runnable runnable : queued) runnable.run();
		if (mScene != null) mScene.onUpdate(pSecondsElapsed);
	}
}
