// Stand-in for AndEngine's Text: sized from the font size, half the size per ASCII character.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
	private final Font mFont;
	private CharSequence mText;

	public Text(float pX, float pY, Font pFont, CharSequence pText, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mFont = pFont;
		setText(pText);
	}

	public CharSequence getText() { return mText; }

	/**
	 * This stub sets no length cap, whereas AndEngine's Text throws when new text is longer than
	 * its first text.
	 */
	public void setText(CharSequence pText) {
		mText = pText;
		float size = mFont.getSize();
		String[] lines = pText.toString().split("\n", -1);
		mWidth = 0;
		for (String line : lines) {
			float width = 0;
			for (int i = 0; i < line.length(); i++) width += line.charAt(i) < 128 ? size / 2 : size;
			mWidth = Math.max(mWidth, width);
		}
		mHeight = lines.length * size;
	}
}
