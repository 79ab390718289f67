/*
 * Runs one scenario through the servlets against each of five maps, two ArcGIS Server and three
 * SuperMap, and expects the same results from each. Each parameter pair gives a map id and a
 * datasource suffix, and the constructor derives from the suffix the layer ids that map uses. The
 * scenario covers the config projection, a cached tile, layer visibility, a feature list, a box
 * identify, and clicks with and without the river show type.
 */
package com.velvalor.qlmap.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalor.qlmap.WebApp;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The jobs each ArcGIS Server and SuperMap map answers through its own map class: configuration,
 * cached tile, layer list, features, identify and the clicked feature.
 */
@RunWith(Parameterized.class)
public class BackendsTest {
	static final String B = "/servlet/";

	@Parameters(name = "{0}")
	public static Collection<Object[]> maps() {
		// An empty suffix marks a map whose layers are numbered. Otherwise a layer id is a name
		// followed by the suffix, as in regions@sample.
		return Arrays.asList(new Object[][] { { "ags93map", "" }, { "ags10map", "" }, { "smugcmap", "@sample" },
				{ "smwmsmap", "@sample" }, { "smrestmap", "@sample" } });
	}

	private final String mapId;
	private final String regions;
	private final String stations;

	public BackendsTest(String mapId, String datasource) {
		this.mapId = mapId;
		// On the numbered maps, regions is layer 0 and stations is layer 2.
		this.regions = datasource.equals("") ? "0" : "regions" + datasource;
		this.stations = datasource.equals("") ? "2" : "stations" + datasource;
	}

	@Test
	public void answersTheMapJobs() throws Exception {
		String map = "mapId=" + mapId;
		assertTrue(JobsTest.xml(WebApp.get(B + "GetMapConfig?" + map)).getRootElement().element("maps").element("map")
				.elementText("projcs").startsWith("+proj=merc"));
		// Tile column 0, row 1 at zoom 2; the reply must be a 256-pixel-wide image.
		WebApp tile = WebApp.get(B + "GetMapImage?" + map + "&x=0&y=1&z=2");
		assertEquals(200, tile.status);
		assertEquals(256, JobsTest.image(tile.body).getWidth());

		List<Map<String, Object>> layers = JobsTest.json(WebApp.get(B + "GetLayerList?" + map + "&showTypeId=river"));
		assertEquals(regions, layers.get(0).get("id"));
		// visible arrives as a JSON number, which Jackson reads as an Integer 1 or 0.
		assertEquals(1, layers.get(0).get("visible"));
		assertEquals(0, layers.get(2).get("visible"));

		assertEquals(5, JobsTest.xml(WebApp.get(B + "GetLayerData?" + map + "&layerId=" + stations)).getRootElement().elements().size());

		// The box is in the map units of the Mercator config. Six features fall inside it, and the
		// first is region 330105.
		List<Map<String, Object>> hits = JobsTest.json(WebApp.get(B + "executeAjax?execute=MapIdentify&" + map
				+ "&minx=13370000&maxx=13395000&miny=3520000&maxy=3540000"));
		assertEquals(6, hits.size());
		assertEquals("330105", hits.get(0).get("featureCd"));
		String click = "executeAjax?execute=getCdData&" + map + "&x=13381716&y=3535725&pixelWidth=256";
		// With the river show type, a click at this point answers region 330105.
		assertTrue(WebApp.get(B + click + "&visLayers=011&showTypeId=river").text().contains("\"featureCd\":\"330105\""));
		// no river near the click: the first visible layer with a hit is the stations
		assertTrue(WebApp.get(B + click + "&visLayers=011").text().contains("\"featureCd\":\"1\""));
	}
}
