// Stand-in for AndEngine's FadeOutModifier.
package org.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(float pDuration) { super(pDuration, 1, 0); }
}
