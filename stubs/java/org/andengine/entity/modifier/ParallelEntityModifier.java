// Stand-in for AndEngine's ParallelEntityModifier.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class ParallelEntityModifier extends EntityModifier {
	private final EntityModifier[] mModifiers;

	public ParallelEntityModifier(EntityModifier... pModifiers) {
		super(0);
		mModifiers = pModifiers;
	}
	@Override
	public float onUpdate(float pSecondsElapsed, Entity pEntity) {
		float used = 0;
		for (EntityModifier modifier : mModifiers) {
			if (!modifier.isFinished()) used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pEntity));
		}
		return used;
	}
	@Override
	public boolean isFinished() {
		for (EntityModifier modifier : mModifiers) if (!modifier.isFinished()) return false;
		return true;
	}
	@Override
	public void reset() {
		for (EntityModifier modifier : mModifiers) modifier.reset();
	}
}
