/*
 * Draws text and numbers from a glyph atlas read out of a game asset. The constructor reads a
 * leading byte, the character list, a count of glyph rectangles stored as x, y, width and height
 * shorts, and one int, then decodes the atlas image from the rest of the stream. Glyph i belongs
 * to chars.charAt(i); a space draws nothing and advances by the width of glyph 0, and characters
 * not in the list are skipped without advancing. Each draw copies a glyph at its own size into the
 * reused destRect, and numbers are split into digits starting from their highest power of ten.
 */
package com.lorrelia.game.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.DataInputStream;

public final class BitmapFont {
	/**
	 * Static, so the alpha set by drawNumberSpaced or drawTextWithSpacing carries over to every
	 * BitmapFont that uses it afterwards.
	 */
	static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Bitmap atlas;
	Rect[] glyphs;
	String chars;
	Rect destRect = new Rect();
	
	public BitmapFont(String assetName) {
		try {
			DataInputStream dis = new DataInputStream(GameUtil.openAsset(assetName));
			
			dis.readByte();
			chars = dis.readUTF();
			
			short count = dis.readShort();
			glyphs = new Rect[count];
			for(int i = 0; i < count; i++) {
				int x = dis.readShort();
				int y = dis.readShort();
				int w = dis.readShort();
				int h = dis.readShort();
				glyphs[i] = new Rect(x, y, x + w, y + h);
			}
			
			dis.readInt();
			atlas = BitmapFactory.decodeStream(dis);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 for characters missing from the list, so they add no width.
	 */
	private int glyphWidth(char c) {
		int w = 0;
		if(c == ' ') {
			w = glyphs[0].width();
		} else {
			for(int j = 0; j < chars.length(); j++) {
				if(c == chars.charAt(j)) {
					w = glyphs[j].width();
					break;
				}
			}
		}
		return w;
	}
	
	private int drawChar(Canvas canvas, char c, int startX, int startY, Paint paint) {
		if(c == ' ') {
			startX += glyphs[0].width();
		} else {
			int j = chars.indexOf(c);
			if(j >= 0) {
				destRect.set(startX, startY, startX + glyphs[j].width(), startY + glyphs[j].height());
				canvas.drawBitmap(atlas, glyphs[j], destRect, paint);
				startX += glyphs[j].width();
			}
		}
		return startX;
	}

	private void drawTextSpaced(Canvas canvas, String text, int x, int yPos, int spacing, Paint paint) {
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if( c == ' ') {
				x += glyphs[0].width() + spacing;
			} else {
				int j = chars.indexOf(c);
				if(j >= 0) {
					destRect.set(x, yPos, x + glyphs[j].width(), yPos + glyphs[j].height());
					canvas.drawBitmap(atlas, glyphs[j], destRect, paint);
					x += glyphs[j].width() + spacing;
				}
			}
		}
	}
	
	public final int getDigitHeight() {
		int h = 0;
		for(int i = 0; i < chars.length(); i++) {
			if('0' == chars.charAt(i)) {
				h = glyphs[i].height();
				break;
			}
			
		}
		return h;
	}
	
	/**
	 * Adds the width of the sign glyph ('+' for zero and up) and of each digit to prewidth with no
	 * spacing, which matches what drawNumberSpaced draws only when its spacing is 0.
	 */
	public final int measureSignedNumber(int n, int prewidth) {
		int w = prewidth;
		if( n >= 0) {
			w += glyphWidth('+');
		} else {
			n = -n;
			w += glyphWidth('-');
		}
		// Finds the leading place value: for n = 407, mod grows 1, 10, 100, 1000 and the division
		// brings it back to 100, giving the digits 4, 0 and 7.
		int mod = 1;
		while( mod <= n ){
			mod *= 10;
		}
		mod /= 10;
		
		// at least one digit, so zero is measured as "0"
		do {
			int q = mod == 0 ? 0 : n / mod;
			int ch = '0' + q;
			w += glyphWidth((char)ch);
			n = mod > 0 ? n % mod : 0;
			mod /= 10;
		} while(mod > 0);
		return w;
	}
	
	/**
	 * Spacing is added after every drawn character, including the last: "AB" with spacing 2
	 * measures widthA + 2 + widthB + 2, the same advance drawTextSpaced uses.
	 */
	public final int measureText(String text, int spacing) {
		int width = 0;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(c == ' ') {
				width += glyphs[0].width() + spacing;
			} else {
				int j = chars.indexOf(c);
				if(j >= 0) {
					width += glyphs[j].width() + spacing; 
				}
			}
		}
		return width;
	}

	public final void drawNumber(Canvas canvas, int n, int xPos) {
		// Only the magnitude is drawn, with no sign.
		if( n <= 0) {
			n = -n;
		}
		int mod = 1;
		while( mod <= n ){
			mod *= 10;
		}
		mod /= 10;
		int x = xPos;
		do {
			int q = mod == 0 ? 0 : n / mod;
			char c = (char) ('0' + q);
			int j = chars.indexOf(c);
			if(j >= 0) {
				// Each digit sits in a fixed 16-pixel cell at y = 2, centered horizontally, so a
				// 10-pixel glyph is drawn 3 pixels into its cell.
				destRect.set(x + (16 - glyphs[j].width()) / 2, 2, x + (16 - glyphs[j].width()) / 2 + glyphs[j].width(), 2 + glyphs[j].height());
				canvas.drawBitmap(atlas, glyphs[j], destRect, null);
				x += 16;
			}
			n = mod > 0 ? n % mod : 0;
			mod /= 10;
		} while(mod > 0);
	}
	
	public final void drawNumberSpaced(Canvas canvas, int n, int x, int y, int spacing, int alpha) {
		sharedPaint.setAlpha(alpha);
		Paint paint = sharedPaint;
		if( n >= 0) {
			// The sign is always drawn, '+' for zero and for positive values.
			x = drawChar(canvas, '+', x, y, paint) + spacing;
		} else {
			n = -n;
			x = drawChar(canvas, '-', x, y, paint) + spacing;
		}
		
		int mod = 1;
		while( mod <= n ){
			mod *= 10;
		}
		mod /= 10;
		
		do {
			int q = mod == 0 ? 0 : n / mod;
			char c = (char) ('0' + q);
			int j = chars.indexOf(c);
			if(j >= 0) {
				destRect.set(x, y, x + glyphs[j].width(), y + glyphs[j].height());
				canvas.drawBitmap(atlas, glyphs[j], destRect, paint);
				x += glyphs[j].width() + spacing;
			}
			n = mod > 0 ? n % mod : 0;
			mod /= 10;
		} while(mod > 0);
	}
	public final void drawText(Canvas canvas, String text, int x, int y) {
		drawTextSpaced(canvas, text, x, y, 0, null);		
	}

	public final void drawTextWithSpacing(Canvas canvas, String text, int x, int y, int spacing, int alpha) {
		sharedPaint.setAlpha(alpha);
		drawTextSpaced(canvas, text, x, y, spacing, sharedPaint);
	}
}
