// Stand-in for AndEngine's IEntity.
package org.andengine.entity;

public interface IEntity {
	float getX();
	float getY();
	float getWidth();
	float getHeight();
	boolean isVisible();
	float getAlpha();
	int getTag();
	int getZIndex();
	IEntity getParent();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);
	float[] convertLocalToSceneCoordinates(float pX, float pY);
}
