/*
 * Checks GetRasterLegend.getColorTab on a plain value map, with no session. Values are classed
 * from their minimum, and values that land on the same palette entry share one range. With 10 at
 * entry 0 and 20 at entry 20, 10.2 lies only 2% of the span above the minimum. It shares 10's
 * range, which then runs from 10 to 10.2, so two ranges remain.
 */
package com.velvalor.qlmap.servlet;

import static org.junit.Assert.assertEquals;

import com.velvalor.qlmap.model.ColorValueRange;
import com.velvalor.qlmap.utils.ColorTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * GetRasterLegend's colour table of shadow values not read from the session.
 */
public class ShadowLegendTest {

	@Test
	public void valuesAreClassedFromTheirMinimumAndMerged() {
		Map<String, Double> values = new HashMap<String, Double>();
		values.put("a", 10.0);
		values.put("b", 10.2);
		values.put("c", 20.0);
		List<ColorValueRange> table = new GetRasterLegend().getColorTab(values);
		assertEquals(2, table.size());
		assertEquals(ColorTable.getColorTab()[0], table.get(0).getColor());
		assertEquals(10.0, table.get(0).getMinValue(), 0);
		assertEquals(10.2, table.get(0).getMaxValue(), 0);
		assertEquals(ColorTable.getColorTab()[20], table.get(1).getColor());
	}
}
