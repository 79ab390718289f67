/*
 * Checks how an ArcIMS map turns a layer's filterWhere template and an id into a layer filter,
 * turns request parameters into feature searches, highlights a feature and classes values into
 * palette colours. Each test builds its own ImsMap from the imsmap config, so filters and
 * renderers set by one test never reach another. Results are read back from the map's own layer
 * objects through map.map, not from a served image.
 */
package com.velvalor.qlmap.arcims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.esri.aims.mtier.model.map.layer.FeatureLayer;
import com.esri.aims.mtier.model.map.layer.renderer.ValueMapRenderer;
import com.velvalor.qlmap.WebApp;
import com.velvalor.qlmap.model.ColorValueRange;
import com.velvalor.qlmap.model.FeatureData;
import com.velvalor.qlmap.utils.ColorTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The ArcIMS map's filter clauses, feature searches and shadow colour classes.
 */
public class ImsMapRulesTest {

	/**
	 * Scans map.map's layers for a matching ID and casts the match to FeatureLayer. It returns
	 * null when no ID matches, so whereOf would then fail with a NullPointerException.
	 */
	private static FeatureLayer layer(ImsMap map, String id) {
		for (int i = 0; i < map.map.getLayers().getCount(); i++) {
			if (map.map.getLayers().item(i).getID().equals(id)) {
				return (FeatureLayer) map.map.getLayers().item(i);
			}
		}
		return null;
	}

	/**
	 * Null means doFilter set no filter object on the layer; otherwise the result is the where
	 * expression it built.
	 */
	private static String whereOf(ImsMap map, String id) {
		return layer(map, id).getFilterObject() == null ? null : layer(map, id).getFilterObject().getWhereExpression();
	}

	/**
	 * Only regions gets the template and only regions' where clause is read back, so the id given
	 * to doFilter is the only other input.
	 */
	private String filterOf(String filterWhere, String id) {
		ImsMap map = new ImsMap("imsmap");
		map.getLayerDataById("regions").setFilterWhere(filterWhere);
		map.doFilter(id);
		return whereOf(map, "regions");
	}

	@Test
	public void filterClausesFromTheLayersFilterWhere() {
		assertEquals("CD = '330102'", filterOf("CD = ''", "330102"));
		assertEquals("AREA > 1000", filterOf("AREA > ", "1000"));
		// addv: the part of the id from offset 0, 4 long, matched anywhere in a text field
		assertEquals("CD like '%3301%'", filterOf("CD like '';addv:0,4", "330102"));
		// wrr: the id from 0 to 4, as a prefix
		assertEquals("CD like '3301%'", filterOf("CD like '';wrr:0,4", "330102"));
		// both: the wrr part, padded with _ to 7, then the addv part
		assertEquals("CD like '01___33%'", filterOf("CD like '';addv:0,2;wrr:2,4", "330102"));
		// An empty template leaves the layer with no filter object at all.
		assertNull(filterOf("", "330102"));
		// a quote stays inside the text; a number field takes numbers only
		assertEquals("NAME = 'O''Brien'", filterOf("NAME = ''", "O'Brien"));
		// The id is checked as a number because the template ends in a comparison without quotes,
		// and the message ends with the rejected id.
		try {
			filterOf("AREA > ", "1000 m");
			fail("a non-numeric id for a numeric clause");
		} catch (IllegalArgumentException e) {
			assertEquals("数值型字段的查询值不是数值：1000 m", e.getMessage());
		}
	}

	@Test
	public void eachLayerCutsItsPartFromTheWholeId() {
		ImsMap map = new ImsMap("imsmap");
		map.getLayerDataById("regions").setFilterWhere("CD like '';addv:2,2");
		map.getLayerDataById("rivers").setFilterWhere("CD like '';addv:2,2");
		// A single doFilter call gets the whole id. Both layers cut characters 2 and 3, "01", so
		// each layer cuts from the whole id, not from what another layer left.
		map.doFilter("330102");
		assertEquals("CD like '%01%'", whereOf(map, "regions"));
		assertEquals("CD like '%01%'", whereOf(map, "rivers"));
	}

	@Test
	public void highLightIsAddedToTheLayersValueMap() {
		ImsMap map = new ImsMap("imsmap");
		// The renderer only reports its type name. Once it is set as the regions renderer,
		// HighLight must add its entry to this same object for count to see it.
		ValueMapRenderer valueMap = new ValueMapRenderer() {
			private static final long serialVersionUID = 1L;

			public String getType() {
				return "ValueMapRenderer";
			}
		};
		layer(map, "regions").setRenderer(valueMap);
		map.HighLight("regions", "330102");
		assertEquals(1, valueMap.count());
		assertEquals("330102", valueMap.getObject(0).getValue());
	}

	@Test
	public void hiddenLayersAreNotFiltered() {
		ImsMap map = new ImsMap("imsmap");
		// With visibility "0", doFilter must leave every layer without a filter object, and the
		// loop checks each layer in turn.
		map.SetLayersVisible("0");
		map.doFilter("330102");
		for (int i = 0; i < map.map.getLayers().getCount(); i++) {
			assertNull(((FeatureLayer) map.map.getLayers().item(i)).getFilterObject());
		}
	}

	/**
	 * Builds a request from name, value pairs and runs the layer search on a fresh map.
	 */
	private List<FeatureData> search(String layerId, String... params) {
		return new ImsMap("imsmap").getFDataList(WebApp.request(params), layerId);
	}

	@Test
	public void featureSearchKindsAndQuoting() {
		// ids before names before like-name before a where clause
		List<FeatureData> found = search("regions", "searchIds", "330102,x'y", "s_likeName", "区");
		// Only 330102 comes back. x'y, quote included, matches no region and does not break the
		// query.
		assertEquals(1, found.size());
		assertEquals("330102", found.get(0).getCd());
		// Both names match. The where clause, which on its own matches four regions, does not add
		// to them.
		assertEquals(2, search("regions", "searchNames", "西湖区,滨江区", "s_where", "1=1").size());
		// The quote in the like-name neither breaks the query nor matches anything.
		assertEquals(0, search("regions", "s_likeName", "O'Brien").size());
		assertEquals(4, search("regions", "s_where", "AREA > 1000").size());
		// Spaces around numeric ids are accepted.
		assertEquals(2, search("stations", "searchIds", "1, 5").size());
		try {
			// Station ids are numeric, so text that would widen the query is rejected before it
			// reaches a where clause.
			search("stations", "searchIds", "1,1) or (1=1");
			fail("a non-numeric id for a numeric field");
		} catch (IllegalArgumentException e) {
			assertEquals("数值型字段的查询值不是数值：1) or (1=1", e.getMessage());
		}
	}

	@Test
	public void shadowColourClassesSpanThePalette() {
		Map<String, Double> values = new HashMap<String, Double>();
		values.put("330102", 10.0);
		values.put("330105", 15.0);
		values.put("330106", 20.0);
		// 10, 15 and 20 fall at palette entries 0, 10 and 20. The lowest value takes the first
		// entry, the highest takes entry 20, and 15, halfway between them, takes entry 10.
		List<ColorValueRange> ranges = new ImsMap("imsmap").Shadow("regions", values);
		assertEquals(3, ranges.size());
		assertEquals(ColorTable.getColorTab()[0], ranges.get(0).getColor());
		assertEquals(ColorTable.getColorTab()[10], ranges.get(1).getColor());
		assertEquals(ColorTable.getColorTab()[20], ranges.get(2).getColor());
		assertEquals(20.0, ranges.get(2).getMaxValue(), 0);
	}
}
