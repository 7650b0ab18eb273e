// Stand-in for AndEngine's EntityModifier: a span of time applied to an entity as it passes.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public abstract class EntityModifier {
	protected final float mDuration;
	private double mElapsed;

	protected EntityModifier(float pDuration) { mDuration = pDuration; }

	// Returns the seconds it used.
	public float onUpdate(float pSecondsElapsed, Entity pEntity) {
		double left = mDuration - mElapsed, used = Math.min(pSecondsElapsed, left);
		mElapsed = used == left ? mDuration : mElapsed + used;
		onApply(pEntity, mDuration == 0 ? 1 : (float) (mElapsed / mDuration));
		return (float) used;
	}
	public boolean isFinished() { return mElapsed >= mDuration; }
	public void reset() { mElapsed = 0; }

	protected void onApply(Entity pEntity, float pPercentage) {
	}
}
