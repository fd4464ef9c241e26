/*
 * Draws one die face as a Drawable: a rounded border square, a smaller rounded fill square on top
 * of it, then either a centred label or a 3x3 grid of pips. The constructor picks the face style
 * once and builds its paints. draw lays the shapes out around the centre of the current bounds,
 * scaled from the size given at construction.
 */
package com.cynebex.dice;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class DieDrawable extends Drawable {
	
	private int mSize;
	private int mNumber;
	/**
	 * Label to draw; if it is still null after construction, the face is drawn with pips from mMap
	 * instead.
	 */
	private String mText;
	
	private Paint mBackPaint;
	private Paint mBorderPaint;
	
	private boolean [][] mMap;
	private Paint mDotPaint;

	private TextPaint mTextPaint;

	private static final int MAX_DOUBLE_DIGIT = 99;
	private static final int MAX_SINGLE_DIGIT = 9;
	
	private static final boolean [][] ONE   = {{false,false,false},
											   {false,true,false},
											   {false,false,false}};
	private static final boolean [][] TWO   = {{false,false,true}, 
											   {false,false,false}, 
											   {true,false,false}};
	private static final boolean [][] THREE = {{false,false,true}, 
											   {false,true,false}, 
											   {true,false,false}};
	private static final boolean [][] FOUR  = {{true,false,true}, 
											   {false,false,false}, 
											   {true,false,true}};
	private static final boolean [][] FIVE  = {{true,false,true}, 
											   {false,true,false}, 
											   {true, false, true}};
	private static final boolean [][] SIX   = {{true,true,true}, 
											   {false,false,false}, 
											   {true,true,true}};
	private static final boolean [][] SEVEN = {{true,true,true}, 
											   {false,true,false}, 
											   {true,true,true}};
	private static final boolean [][] EIGHT = {{true,true,true}, 
											   {true,false,true}, 
											   {true,true,true}};
	private static final boolean [][] NINE  = {{true,true,true}, 
											   {true,true,true}, 
											   {true,true,true}};

	/**
	 * Indexed by the rolled number counted from zero, so MAPS[0] is one pip and MAPS[8] nine.
	 */
	private static final boolean[][][] MAPS = {ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,EIGHT,NINE};
	public static final int MAX_NUMBER = 9;

	public DieDrawable(int sides, int size, int number, int backColour, int foreColour, int borderColour, String text) {
		mSize = size;
		mNumber = number;
		mText = text;
		
		// Dice with more than nine sides get the number as a label. Counted from zero, it is shown
		// plus one (0 on a d12 reads 1), except on a d100, where it is shown as is.
		if(mText == null && sides > MAPS.length)
			mText = String.valueOf((sides == 100) ? mNumber : mNumber + 1);

		if(mText != null) {
			mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			mTextPaint.setStyle(Paint.Style.FILL);
			mTextPaint.setColor(foreColour);
			mTextPaint.setDither(true);

			boolean isAlphabet = false;

			// Any label that doesn't parse as an int counts as alphabetic and gets the larger text
			// size.
			try {
				Integer.parseInt(mText);
			} catch (NumberFormatException ex) {
				isAlphabet = true;
			}

			// Numbers on dice above nine sides may have two digits, so they get half the size;
			// size 90 gives 45, against 90 - 30 = 60 otherwise.
			if(sides > MAX_SINGLE_DIGIT && !isAlphabet)
				mTextPaint.setTextSize(mSize / 2);
			else
				mTextPaint.setTextSize(mSize - (mSize / 3));

			mTextPaint.setFakeBoldText(true);
		} else {
			// mNumber must be 0..8 here, else the array lookup throws.
			mMap = MAPS[mNumber];
			
			mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mDotPaint.setStyle(Paint.Style.FILL);
			mDotPaint.setColor(foreColour);
		}
		
		mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackPaint.setStyle(Paint.Style.FILL);
		mBackPaint.setColor(backColour);
		
		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.FILL);
		mBorderPaint.setColor(borderColour);
	}
	
	@Override 
	public void draw(Canvas canvas) {
		int x = getBounds().centerX();
		int y = getBounds().centerY();
		
		int sizeOffset = mSize / 2;
		// The border square is larger than the fill, so the fill drawn over it leaves a rim. With
		// size 90 the offsets are 45 - 12 = 33 for the fill and 45 - 10 = 35 for the border, a 2
		// px rim.
		int backOffset = sizeOffset - mSize / 7;
		int borderOffset = sizeOffset - mSize / 9;
		RectF backRect = new RectF(x - backOffset,y - backOffset,x + backOffset,y + backOffset);
		RectF borderRect = new RectF(x - borderOffset,y - borderOffset,x + borderOffset,y + borderOffset);
		
		int radius = mSize / 10;
		// With size 90 this is (int) 20.93 = 20 between pip centres, with a pip radius of 9.
		int offset = (int) (mSize / 4.3f);
		
		int [] xArray = new int[] {x - offset,x,x + offset};
		int [] yArray = new int[] {y - offset,y,y + offset};
		
		int backCorners = mSize / 8;
		int borderCorners = mSize / 7;

		canvas.drawRoundRect(borderRect, borderCorners, borderCorners, mBorderPaint);
		canvas.drawRoundRect(backRect, backCorners, backCorners, mBackPaint);
		
		if(mText != null) {
			Rect bounds = new Rect();

			mTextPaint.getTextBounds(mText,0,mText.length(),bounds);

			// Text is placed by its baseline, so the measured glyph box is shifted by its left and
			// top and by half its size to put its centre on the drawable's centre.
			int xPos = x - bounds.left - bounds.width() / 2;
			int yPos = y - bounds.top - bounds.height() / 2;
			canvas.drawText(mText, xPos, yPos, mTextPaint);
		}
		else
			for(int i=0;i<3;i++) {
				for(int j=0;j<3;j++) {
					// The first index picks the x column and the second the y row, so each map is
					// read transposed from how it is written out.
					if(mMap[i][j])
						canvas.drawCircle(xArray[i], yArray[j], radius, mDotPaint);
				}
			}
	}

	@Override
	public void setAlpha(int a) {
		//not used
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		//not used
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
