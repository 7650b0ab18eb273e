// Stand-in for AndEngine's SoundManager, with the game's releasePool().
package org.andengine.audio.sound;

import java.util.ArrayList;

public class SoundManager {
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();

	void add(Sound pSound) { mSounds.add(pSound); }

	public void releasePool() {
		for (Sound sound : mSounds) sound.release();
		mSounds.clear();
	}
}
