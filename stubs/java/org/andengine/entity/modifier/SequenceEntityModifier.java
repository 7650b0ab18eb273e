// Stand-in for AndEngine's SequenceEntityModifier.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class SequenceEntityModifier extends EntityModifier {
	private final EntityModifier[] mModifiers;
	private int mIndex;

	public SequenceEntityModifier(EntityModifier... pModifiers) {
		super(0);
		mModifiers = pModifiers;
	}
	@Override
	public float onUpdate(float pSecondsElapsed, Entity pEntity) {
		float used = 0;
		while (mIndex < mModifiers.length && (used < pSecondsElapsed || used == 0)) {
			used += mModifiers[mIndex].onUpdate(pSecondsElapsed - used, pEntity);
			if (!mModifiers[mIndex].isFinished()) break;
			mIndex++;
		}
		return used;
	}
	@Override
	public boolean isFinished() { return mIndex >= mModifiers.length; }
	@Override
	public void reset() {
		mIndex = 0;
		for (EntityModifier modifier : mModifiers) modifier.reset();
	}
}
