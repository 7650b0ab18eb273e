// Stand-in for AndEngine's BaseAudioEntity: keeps the playing state, makes no sound.
package org.andengine.audio;

/**
 * Playing after release throws IllegalStateException here; AndEngine throws
 * AudioEntityReleasedException.
 */
public abstract class BaseAudioEntity {
	private float mVolume = 1;
	private boolean mLooping, mPlaying, mReleased;

	public void play() {
		if (mReleased) throw new IllegalStateException(getClass().getSimpleName() + " already released");
		mPlaying = true;
	}
	public void stop() { mPlaying = false; }
	public void pause() { mPlaying = false; }
	public void resume() { play(); }
	public boolean isPlaying() { return mPlaying; }
	public void setVolume(float pVolume) { mVolume = pVolume; }
	public float getVolume() { return mVolume; }
	public void setLooping(boolean pLooping) { mLooping = pLooping; }
	public boolean isLooping() { return mLooping; }
	public void release() { mPlaying = false; mReleased = true; }
	public boolean isReleased() { return mReleased; }
}
