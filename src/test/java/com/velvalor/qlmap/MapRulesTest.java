/*
 * JUnit checks of map rules against the shipped map config and a swapped-in test config. They
 * cover how ImsMap squares its bounds and applies the client's layer visibility, and how MapUtil
 * builds layer settings from show types, defaults and level limits. They also cover what
 * MapFactory returns or throws for given map ids. The last test swaps the parsed config through
 * WebApp.useConfig and restores the shipped one in a finally block, so later tests still see it.
 */
package com.velvalor.qlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvalor.qlmap.arcims.ImsMap;
import com.velvalor.qlmap.model.LayerData;

import java.util.List;

import org.dom4j.Document;
import org.junit.Test;

/**
 * BaseMap's bounds and visibility, MapUtil's layer settings and MapFactory's choice of map class.
 */
public class MapRulesTest {

	@Test
	public void boundsAreMadeSquareAroundTheirCentre() {
		ImsMap map = new ImsMap("imsmap");
		// Bounds of 0..10 by 0..30 have their centre at x 5, so x widens to the 30 span: 5 ± 15
		// gives -10..20.
		map.setMapBound(0, 10, 0, 30);
		assertEquals(-10, map.MapXMin, 0);
		assertEquals(20, map.MapXMax, 0);
		assertEquals(30, map.mapWidth, 0);
		// Now y is the short side: centre y 5 with span 30 gives -10..20.
		map.setMapBound(0, 30, 0, 10);
		assertEquals(-10, map.MapYMin, 0);
		assertEquals(20, map.MapYMax, 0);
		assertEquals(30, map.mapHeight, 0);
	}

	@Test
	public void layerVisibilityFromTheClient() {
		ImsMap map = new ImsMap("imsmap");
		List<LayerData> layers = map.getAllLayers();
		// a short expression leaves the layers past its end as they were
		map.SetLayersVisible("01");
		assertFalse(layers.get(0).isVisible());
		assertTrue(layers.get(1).isVisible());
		assertTrue(layers.get(2).isVisible());
		assertFalse(layers.get(3).isVisible());
		// With a null expression, layer 3 is expected to be visible again, although "01" had left
		// it hidden.
		map.SetLayersVisible(null);
		assertTrue(layers.get(3).isVisible());
		// After changing by layer name, only layers 1 and 3 are expected to be visible.
		map.ChangeLayersVisible(new String[] { "rivers", "rain" });
		assertFalse(layers.get(0).isVisible());
		assertTrue(layers.get(1).isVisible());
		assertFalse(layers.get(2).isVisible());
		assertTrue(layers.get(3).isVisible());
	}

	@Test
	public void layersFollowShowTypeDefShowAndLevelLimits() {
		// The upper-case id is expected to find the same map that "imsmap" names elsewhere.
		List<LayerData> layers = MapUtil.getAllLayersByMapId("IMSMAP", "river");
		assertTrue(layers.get(0).isVisible());
		assertFalse(layers.get(2).isVisible());
		assertFalse(layers.get(3).isVisible());
		// an unknown show type falls back to defShow
		layers = MapUtil.getAllLayersByMapId("imsmap", "nosuchtype");
		assertTrue(layers.get(2).isVisible());
		assertFalse(layers.get(3).isVisible());
		assertFalse(layers.get(3).isLegendVisible());
		assertTrue(layers.get(3).isDynamicLayer());
		assertEquals(2, layers.get(1).getLimitMinLevel());
		assertEquals(8, layers.get(1).getLimitMaxLevel());
		assertEquals("CD like '';addv:0,4", layers.get(0).getFilterWhere());
	}

	@Test
	public void levelLimitsPropertiesAndServerTypes() throws Exception {
		// Keeps the shipped document so the finally block can put it back even when an assertion
		// fails.
		Document shipped = WebApp.useConfig("/rules-mapConfig.xml");
		try {
			List<LayerData> layers = MapUtil.getAllLayersByMapId("levels");
			// "5" sets the minimum only; no limit shows the layer at every level
			assertEquals(5, layers.get(0).getLimitMinLevel());
			assertTrue(layers.get(0).getLimitMaxLevel() >= 9999);
			assertTrue(layers.get(1).getLimitMinLevel() <= 1);
			assertTrue(layers.get(1).getLimitMaxLevel() >= 9999);
			try {
				MapUtil.getAllLayersByMapId("noproperty");
				fail("a layer without property");
			} catch (RuntimeException e) {
				// Only the message is checked, so any RuntimeException that mentions property
				// passes.
				assertTrue(e.getMessage().contains("property"));
			}
			// For these two ids MapFactory is expected to return null, not throw; for an unknown
			// id it should throw with the id in the message.
			assertNull(MapFactory.newMap("levels"));
			assertNull(MapFactory.newMap("oldags"));
			try {
				MapFactory.newMap("nomap");
				fail("an unknown map");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage().contains("nomap"));
			}
		} finally {
			WebApp.useConfig(shipped);
		}
	}
}
