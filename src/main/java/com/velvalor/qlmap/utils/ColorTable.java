/*
 * Supplies the fixed palette used for shading and turns a colour into its "#rrggbb" text.
 */
package com.velvalor.qlmap.utils;

import java.awt.Color;

/**
 * 调色板及颜色的 "#rrggbb" 表示
 */
public class ColorTable {
	public static Color[] getColorTab() {
		// Builds a new 21-colour array on every call, so a caller may change it without affecting
		// others. The order runs from greys through blues, cyans, greens, pinks and magentas to
		// reds, oranges and yellows.
		Color[] colorPalette = { Color.gray, Color.lightGray, Color.blue,
				new Color(100, 100, 255), new Color(140, 140, 255),
				new Color(175, 175, 255), Color.cyan, new Color(140, 255, 255),
				Color.green, new Color(140, 255, 140),
				new Color(200, 255, 200), Color.pink,
				new Color(255, 140, 255), Color.magenta,
				new Color(255, 0, 140), Color.red, new Color(255, 100, 0),
				Color.orange, new Color(255, 225, 0), Color.yellow,
				new Color(255, 255, 150) };
		return colorPalette;
	}

	public static String Color2String(Color color) {
		StringBuffer colorStr = new StringBuffer();
		colorStr.append("#");
		int j = color.getRed();
		String tmp = Integer.toHexString(j);
		// Each channel from 0 to 255 gives one or two lower-case hex digits, and a single digit is
		// padded. So (255,100,0) gives #ff6400, and alpha is dropped.
		if (tmp.length() == 1) {
			colorStr.append("0");
		}
		colorStr.append(tmp);
		j = color.getGreen();
		tmp = Integer.toHexString(j);
		if (tmp.length() == 1) {
			colorStr.append("0");
		}
		colorStr.append(tmp);
		j = color.getBlue();
		tmp = Integer.toHexString(j);
		if (tmp.length() == 1) {
			colorStr.append("0");
		}
		colorStr.append(tmp);
		return colorStr.toString();
	}
}
