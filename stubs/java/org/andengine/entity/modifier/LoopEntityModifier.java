// Stand-in for AndEngine's LoopEntityModifier: endless, or a given number of loops.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class LoopEntityModifier extends EntityModifier {
	private final EntityModifier mModifier;
	private final int mLoopCount;
	private int mLoop;

	public LoopEntityModifier(EntityModifier pModifier) { this(pModifier, -1); }
	public LoopEntityModifier(EntityModifier pModifier, int pLoopCount) {
		super(0);
		mModifier = pModifier;
		mLoopCount = pLoopCount;
	}
	@Override
	public float onUpdate(float pSecondsElapsed, Entity pEntity) {
		float used = 0;
		while (!isFinished() && used < pSecondsElapsed) {
			used += mModifier.onUpdate(pSecondsElapsed - used, pEntity);
			if (!mModifier.isFinished()) break;
			mLoop++;
			if (!isFinished()) mModifier.reset();
		}
		return used;
	}
	@Override
	public boolean isFinished() { return mLoopCount >= 0 && mLoop >= mLoopCount; }
	@Override
	public void reset() {
		mLoop = 0;
		mModifier.reset();
	}
}
