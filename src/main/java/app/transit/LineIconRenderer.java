package app.transit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class LineIconRenderer {

	/**
	 * Draws a icon for a given subway or bus line
	 * @param lineName Name of the line, e.g. "UBAHN_U7"
	 * @return Drawable with the icon
	 */
	public static Drawable createLineIcon(String lineName) {
		// lineName must be non-null, because fromName calls equals on it.
		LineType type = LineType.fromName(lineName);

		Paint textPaint = new Paint();
		int textColor = LineType.textColorOf(type);

		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setLinearText(true);
		textPaint.setTextSize(80);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		Paint linePaint = new Paint();
		linePaint.setColor(LineType.colorOf(type));
		linePaint.setAntiAlias(true);

		// create the Bitmap and its Canvas
		Bitmap bmpLine = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		// The U7/U8 shader is set before any drawing; it replaces the paint's plain color, and the
		// gradient makes the paint opaque.
		Canvas canvas = new Canvas(bmpLine);

		// for U7/8 gradiented background
		if (type == LineType.UBAHN_U7)
			LineType.applyU7Gradient(linePaint, 200, 120);
		else if (type == LineType.UBAHN_U8)
			LineType.applyU8Gradient(linePaint, 200, 120);

		// draw line specific background
		if (LineType.isSBahn(type)) {
			// Two circles of radius 60 centred at x = 60 and x = 140, joined by the rectangle
			// between them, form a 200×120 pill shape.
			canvas.drawCircle(60, 60, 60, linePaint);
			canvas.drawCircle(140, 60, 60, linePaint);
			canvas.drawRect(60, 0, 140, 120, linePaint);
		}
		else if (LineType.isUBahn(type)) {
			canvas.drawRect(0, 0, 200, 120, linePaint);
		}
		else if (LineType.isTram(type)) {
			// Tram and bus shapes are inset 16 px horizontally and 12 px vertically inside the
			// bitmap.
			canvas.drawRect(16, 12, 184, 108, linePaint);
			// trams with a coloured text have a white background, so outline the icon
			if (textColor != Color.WHITE) {
				// The outline uses the text color at width 8; the style is set back to FILL
				// afterwards so the label is drawn solid.
				textPaint.setStyle(Paint.Style.STROKE);
				textPaint.setStrokeWidth(8);
				canvas.drawRect(16, 12, 184, 108, textPaint);
				textPaint.setStyle(Paint.Style.FILL);
			}
		}
		else if (LineType.isBus(type)) {
			// Only BUS_ gets a background; REGIONAL_BUS_ and OTHER match no branch and show only
			// their text.
			RectF rect = new RectF(16, 12, 184, 108);
			canvas.drawRoundRect(rect, 24, 24, linePaint);
		}

		// draw the part of the line name after the last underscore
		if (lineName != null && lineName.length() > 0) {
			Rect bounds = new Rect();
			// e.g. "UBAHN_U7" draws "U7" and "REGIONAL_BUS_220" draws "220".
			lineName = lineName.substring(lineName.lastIndexOf('_') + 1);
			textPaint.getTextBounds(lineName, 0, lineName.length(), bounds);

			// Placing the baseline half the text height below y = 60 centres the label vertically.
			// Example: a bounds height of 58 gives a baseline of 89 (integer division).
			canvas.drawText(lineName, 100, 60 + bounds.height() / 2, textPaint);
		}
		return new BitmapDrawable(Resources.getSystem(), bmpLine);
	}

}
