// Stand-in for AndEngine's FadeInModifier.
package org.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(float pDuration) { super(pDuration, 0, 1); }
}
