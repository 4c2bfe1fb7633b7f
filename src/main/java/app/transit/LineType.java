package app.transit;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * isSBahn, isUBahn and isTram test the first letter of these names, so any new constant needs the
 * matching prefix.
 */
public enum LineType {
	SBAHN_S1,
	SBAHN_S2,
	SBAHN_S3,
	SBAHN_S4,
	SBAHN_S6,
	SBAHN_S7,
	SBAHN_S8,
	SBAHN_S20,
	SBAHN_S27,
	UBAHN_U1,
	UBAHN_U2,
	UBAHN_U3,
	UBAHN_U4,
	UBAHN_U5,
	UBAHN_U6,
	UBAHN_U7,
	UBAHN_U8,
	UBAHN_U,
	BUS_,
	REGIONAL_BUS_,
	TRAM_,
	TRAM_12,
	TRAM_15,
	TRAM_16,
	TRAM_17,
	TRAM_18,
	TRAM_19,
	TRAM_20,
	TRAM_21,
	TRAM_22,
	TRAM_23,
	TRAM_25,
	TRAM_27,
	TRAM_28,
	OTHER;

	public static int colorOf(LineType type) {
		// A null type, and any type without a case here (U7, U8, S27, BUS_, REGIONAL_BUS_, TRAM_),
		// returns 0, which is fully transparent.
		if (type == null) return 0;
		switch (type) {
			case SBAHN_S1:
				return Color.argb(255, 0x15, 0xBf, 0xE9);
			case SBAHN_S2:
				return Color.argb(255, 0x71, 0xBF, 0x44);
			case SBAHN_S3:
				return Color.argb(255, 0x90, 0x53, 0x8F);
			case SBAHN_S4:
				return Color.argb(255, 0xEE, 0x1C, 0x28);
			case SBAHN_S6:
				return Color.argb(255, 0x00, 0x98, 0x64);
			case SBAHN_S7:
				return Color.argb(255, 0x88, 0x32, 0x2C);
			case SBAHN_S8:
				return Color.argb(255, 0x23, 0x1F, 0x20);
			case SBAHN_S20:
				return Color.argb(255, 0xF0, 0x59, 0x72);
			case UBAHN_U1:
				return Color.argb(255, 0x43, 0x81, 0x36);
			case UBAHN_U2:
				return Color.argb(255, 0xc4, 0x0c, 0x37);
			case UBAHN_U3:
				return Color.argb(255, 0xf3, 0x79, 0x41);
			case UBAHN_U4:
				return Color.argb(255, 0x0A, 0xB3, 0x8D);
			case UBAHN_U5:
				return Color.argb(255, 0xb8, 0x74, 0x0e);
			case UBAHN_U6:
				return Color.argb(255, 0x00, 0x6C, 0xB3);
			// U7 and U8 are drawn with a gradient
			case TRAM_12:
				return Color.argb(255, 0xDE, 0x6A, 0xE8);
			case TRAM_15:
				return Color.WHITE;
			case TRAM_16:
				return Color.argb(255, 0x00, 0x04, 0xE8);
			case TRAM_17:
				return Color.argb(255, 0x66, 0x43, 0x34);
			case TRAM_18:
				return Color.argb(255, 0x1B, 0x9A, 0x39);
			case TRAM_19:
				return Color.argb(255, 0xCD, 0x0A, 0x21);
			case TRAM_20:
				return Color.argb(255, 0x1b, 0xAA, 0xCD);
			case TRAM_21:
				return Color.WHITE;
			case TRAM_22:
				return Color.WHITE;
			case TRAM_23:
				return Color.argb(255, 0x9b, 0xc4, 0x2c);
			case TRAM_25:
				return Color.argb(255, 0xE1, 0x70, 0x7c);
			case TRAM_27:
				return Color.argb(255, 0xE8, 0x8D, 0x24);
			case TRAM_28:
				return Color.WHITE;
			case UBAHN_U: // special line U
			case OTHER:
				return Color.argb(255, 100, 100, 100);
			default:
				return 0;
		}
	}

	public static int textColorOf(LineType type) {
		// A null type gets magenta text.
		if (type == null) return Color.argb(255, 255, 0, 255);
		switch (type) {
			case TRAM_21:
			case TRAM_22:
				return Color.argb(255, 0x1b, 0xaa, 0xCD);
			case TRAM_15:
				return Color.argb(255, 0xE1, 0x70, 0x7c);
			case TRAM_28:
				return Color.argb(255, 0xE8, 0x8D, 0x24);
			case SBAHN_S8:
				return Color.argb(255, 0xFE, 0xCA, 0x0A);
			default:
				return Color.WHITE;
		}
	}

	/**
	 * Exact enum names match first. Otherwise a plain number from 11 to 29 maps to TRAM_n, or to
	 * TRAM_ if there is no such constant, and 30 or more maps to BUS_. A letter prefix or a number
	 * of 10 or less gives OTHER. Examples: "19" gives TRAM_19, "24" gives TRAM_, "150" gives BUS_,
	 * "X30" and "S8" give OTHER.
	 */
	public static LineType fromName(String lineName) {
		for (LineType lt : LineType.values())
			if (lineName.equals(lt.name()))
				return lt;
		// maybe it's a bus or tram?
		// check if it's a string or a number, bus lines from 30 on, trams between 11 and 29
		int lineNo;
		String firstChar = null;
		// Only NumberFormatException is caught, so an empty name throws
		// StringIndexOutOfBoundsException from substring(1), and a null name throws
		// NullPointerException.
		try {
			lineNo = Integer.parseInt(lineName);
		} catch (NumberFormatException e) {
			try {
				lineNo = Integer.parseInt(lineName.substring(1));
				firstChar = "" + lineName.charAt(0);
			} catch (NumberFormatException e2) {
				// couldn't find any type, so return an "other" type
				return OTHER;
			}
		}
		if (lineNo > 10 && lineNo < 30) {
			// only plain tram numbers without a leading letter
			if (firstChar == null) {
				String lookFor = "TRAM_" + lineNo;
				for (LineType t : LineType.values())
					if (lookFor.equals(t.name()))
						return t;
				return TRAM_;
			}
		} else if (lineNo >= 30) {
			// only plain bus numbers without a leading letter
			if (firstChar == null) return BUS_;
		}
		return OTHER;
	}

	/**
	 * REGIONAL_BUS_ does not count as a bus here.
	 */
	public static boolean isBus(LineType type) {
		return type == BUS_;
	}

	public static boolean isSBahn(LineType type) {
		return type.name().charAt(0) == 'S'; // SBAHN_SxY
	}

	public static boolean isTram(LineType type) {
		return type.name().charAt(0) == 'T'; // TRAM_
	}

	public static boolean isUBahn(LineType type) {
		// A null type throws NullPointerException in all three prefix checks.
		return type.name().charAt(0) == 'U'; // UBAHN_UxY or UBAHN_U (for the special tunnel u)
	}


	public static void applyU7Gradient(Paint p, float w, float h) {
		// For 200×120, h/w is 0.6, so the gradient runs from (99.4, 59) to (100.6, 61). With
		// CLAMP, each half is solid, split by a sharp diagonal through the centre. U7 uses the U1
		// and U2 colors; U8 uses U2 and U3. The paint's alpha still scales the shader, and
		// colorOf gives these lines 0, so it is made opaque.
		p.setShader(new LinearGradient(w / 2 - h / w, h / 2 - 1, w / 2 + h / w, h / 2 + 1, colorOf(UBAHN_U1),
				colorOf(UBAHN_U2), Shader.TileMode.CLAMP));
		p.setAlpha(255);
	}

	public static void applyU8Gradient(Paint p, float w, float h) {
		p.setShader(new LinearGradient(w / 2 - h / w, h / 2 - 1, w / 2 + h / w, h / 2 + 1, colorOf(UBAHN_U2),
				colorOf(UBAHN_U3), Shader.TileMode.CLAMP));
		p.setAlpha(255);
	}
}
