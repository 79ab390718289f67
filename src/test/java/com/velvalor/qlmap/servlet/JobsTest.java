/*
 * Drives the servlets of the ArcIMS imsmap map through WebApp requests and checks their XML, JSON,
 * PNG and redirect replies against the example data. The static helpers image, xml and json decode
 * a reply body, and BackendsTest in the same package shares them. For the escaping and many-value
 * chart cases, getWithTestActions adds two test-owned action classes to a cloned config and puts
 * the shipped config back afterwards. One test bypasses the request path and feeds GetMarkerData
 * proxies for the map and the response.
 */
package com.velvalor.qlmap.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.WebApp;
import com.velvalor.qlmap.model.Chart;
import com.velvalor.qlmap.model.FeatureData;
import com.velvalor.qlmap.model.Marker;
import com.velvalor.qlmap.service.ChartData;
import com.velvalor.qlmap.service.MarkerInfo;
import com.velvalor.qlmap.utils.XmlContainer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * The servlet jobs on the ArcIMS map of the example config, as a map client asks for them.
 */
public class JobsTest {
	static final String B = "/servlet/";

	/**
	 * Decodes the bytes with ImageIO. The result is null if ImageIO cannot read them as an image,
	 * and the caller's getWidth then throws.
	 */
	static BufferedImage image(byte[] png) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(png));
	}

	/**
	 * Parses the reply text with dom4j. A reply that is not well-formed XML throws
	 * DocumentException and fails the test.
	 */
	static Document xml(WebApp answer) throws Exception {
		return DocumentHelper.parseText(answer.text());
	}

	/**
	 * Jackson reads a JSON array into a List of Maps. Small whole numbers come back as Integer and
	 * strings stay strings, which is why visible is compared with 1 and limitMinLevel with "2".
	 */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> json(WebApp answer) throws Exception {
		return new ObjectMapper().readValue(answer.text(), List.class);
	}

	@Test
	public void mapConfigHasTheMapWithItsProjection() throws Exception {
		Element root = xml(WebApp.get(B + "GetMapConfig?mapId=imsmap")).getRootElement();
		assertEquals("config", root.getName());
		// The config root carries only child elements and no text of its own.
		assertEquals("", root.getTextTrim());
		assertEquals("imsmap", root.element("maps").element("map").attributeValue("id"));
		assertTrue(root.element("maps").element("map").elementText("projcs").startsWith("+proj=merc"));
		assertEquals("256", root.element("mapDivProperty").attributeValue("TileSize"));
		assertTrue(root.element("toolbar") != null);
	}

	@Test
	public void mapTileIsStreamedFromTheCacheAndActionsRedirect() throws Exception {
		WebApp tile = WebApp.get(B + "GetMapImage?mapId=imsmap&x=1&y=0&z=2&visLayers=101");
		assertEquals(200, tile.status);
		assertEquals(256, image(tile.body).getWidth());
		// A highlighted tile is answered with a redirect. The image at its Location is then read
		// through its URL and must be 256 pixels high.
		WebApp highLight = WebApp.get(B + "GetMapImage?mapId=imsmap&x=0&y=0&z=1&actionType=highLight&layer=regions&id=330102");
		assertEquals(302, highLight.status);
		assertEquals(256, ImageIO.read(new URL(highLight.location)).getHeight());
		// Filter, raster and station-layer actions also redirect instead of streaming a cached
		// tile.
		assertEquals(302, WebApp.get(B + "GetMapImage?mapId=imsmap&x=0&y=0&z=1&actionType=filter&id=330102").status);
		assertEquals(302, WebApp.get(B + "GetMapImage?mapId=imsmap&x=0&y=0&z=1&visLayers=11110&actionName=rainRaster&scale=3").status);
		assertEquals(302, WebApp.get(B + "GetMapImage?mapId=imsmap&x=0&y=0&z=1&visLayers=11101&actionName=stationLayer&codes=2,4").status);
	}

	@Test
	public void legendIsAPng() throws Exception {
		WebApp legend = WebApp.get(B + "GetLegend?mapId=imsmap&z=1");
		assertEquals(200, legend.status);
		// At zoom 1 the legend image is 170 pixels wide.
		assertEquals(170, image(legend.body).getWidth());
	}

	@Test
	public void layerListFollowsTheShowTypeAndDefShow() throws Exception {
		List<Map<String, Object>> layers = json(WebApp.get(B + "GetLayerList?mapId=imsmap&showTypeId=river"));
		// With showTypeId=river the list has five layers. The second, rivers, can be shown from
		// level 2, and the third is hidden.
		assertEquals(5, layers.size());
		assertEquals("rivers", layers.get(1).get("id"));
		assertEquals("2", layers.get(1).get("limitMinLevel"));
		assertEquals(1, layers.get(1).get("visible"));
		assertEquals(0, layers.get(2).get("visible"));
		// Without a show type, the third layer is visible and the fourth is hidden but marked as a
		// dynamic layer.
		layers = json(WebApp.get(B + "GetLayerList?mapId=imsmap"));
		assertEquals(1, layers.get(2).get("visible"));
		assertEquals(0, layers.get(3).get("visible"));
		assertEquals(1, layers.get(3).get("dynamicLayer"));
	}

	@Test
	public void layerFeaturesAreSearchedByIdsNamesAndLikeName() throws Exception {
		// Two ids give two data elements. The first is 330102, with its name and projected x.
		Element datas = xml(WebApp.get(B + "GetLayerData?mapId=imsmap&layerId=regions&searchIds=330102,330106")).getRootElement();
		assertEquals(2, datas.elements().size());
		Element first = (Element) datas.elements().get(0);
		assertEquals("330102", first.attributeValue("cd"));
		assertEquals("上城区", first.attributeValue("name"));
		assertEquals(13341640.95, Double.parseDouble(first.attributeValue("x")), 0.01);
		// The name is sent percent-encoded as UTF-8 and matches one river.
		assertEquals(1, xml(WebApp.get(B + "GetLayerData?mapId=imsmap&layerId=rivers&searchNames=%E8%BF%90%E6%B2%B3")).getRootElement().elements().size());
		// A like-name matches two stations.
		datas = xml(WebApp.get(B + "GetLayerData?mapId=imsmap&layerId=stations&s_likeName=%E6%9D%AD")).getRootElement();
		assertEquals(2, datas.elements().size());
		// With no search parameter, all four regions come back.
		assertEquals(4, xml(WebApp.get(B + "GetLayerData?mapId=imsmap&layerId=regions")).getRootElement().elements().size());
	}

	@Test
	public void markersAreJoinedToTheStationsAndProjected() throws Exception {
		// The rain marker action is asked for one day's values, joined to the stations layer.
		List<?> markers = xml(WebApp.get(B + "GetMarkerData?mapId=imsmap&action=rainMarker&date=2026-07-02")).getRootElement().elements();
		// station 9 of the data is not on the map: skipped
		assertEquals(3, markers.size());
		Element one = (Element) markers.get(0);
		assertEquals("1", one.attributeValue("cd"));
		// Station 1's x is its projected position, the same point the click tests aim at.
		assertEquals(13381715.99, Double.parseDouble(one.attributeValue("x")), 0.01);
		assertEquals("杭州站", one.attributeValue("name"));
		assertEquals("8.1mm", one.attributeValue("label"));
		// station 5 has no lon/lat: the feature's centre
		Element five = (Element) markers.get(2);
		assertEquals("5", five.attributeValue("cd"));
		assertEquals(13391734.7, Double.parseDouble(five.attributeValue("x")), 0.01);
	}

	/** The test's own marker action: a name and a click event that need escaping. */
	public static class QuotedMarkers implements MarkerInfo {
		/**
		 * Returns one marker whose name holds & and double quotes and whose click event holds
		 * double quotes. Both must be escaped to survive as XML attributes.
		 */
		public List<Marker> getMarkerInfo(HttpServletRequest request, String mapId) {
			Marker marker = new Marker();
			marker.setCode("1");
			marker.setName("Tom & \"Jerry\"");
			marker.setClickEvent("show(\"1\")");
			return Collections.singletonList(marker);
		}

		public String getMarkerLegend(HttpServletRequest request, String mapId) {
			return null;
		}
	}

	/** The test's own chart action: one region with more values than the default colour table. */
	public static class ManyValueCharts implements ChartData {
		/**
		 * One chart for region 330102 with 16 values and 16 names, more than the default colour
		 * table holds. It is returned as a modifiable ArrayList.
		 */
		public List<Chart> GetChartData(HttpServletRequest request, String mapId) {
			Chart chart = new Chart();
			chart.setCD("330102");
			chart.setValues(Collections.nCopies(16, 1.0));
			chart.setNames(Collections.nCopies(16, "v"));
			return new ArrayList<Chart>(Collections.singletonList(chart));
		}

		public int GetChartType(HttpServletRequest request, String mapId) {
			// CT_BAR comes from the ChartData interface.
			return CT_BAR;
		}

		public String GetOnClick(HttpServletRequest request, String mapId) {
			return null;
		}
	}

	/** GET of the path with the test's actions added to the ArcIMS map's config. */
	static WebApp getWithTestActions(String path) throws Exception {
		// Works on a clone, so the shipped document is never changed. The finally restores it even
		// when the request throws, so later tests see only the shipped actions.
		Document shipped = new XmlContainer().getDocument();
		Document doc = (Document) shipped.clone();
		Element actions = doc.getRootElement().element("maps").element("map").element("actionList");
		actions.addElement("action").addAttribute("name", "quoted").addAttribute("actionType", "Marker")
				.addAttribute("manageLayerId", "stations").addAttribute("actionClass", QuotedMarkers.class.getName());
		actions.addElement("action").addAttribute("name", "many").addAttribute("actionType", "chart")
				.addAttribute("manageLayerId", "regions").addAttribute("actionClass", ManyValueCharts.class.getName());
		WebApp.useConfig(doc);
		try {
			return WebApp.get(path);
		} finally {
			WebApp.useConfig(shipped);
		}
	}

	@Test
	public void markerAndFeatureTextIsEscaped() throws Exception {
		// The name and clickEvent read back unchanged only if the servlet escaped the & and the
		// quotes inside the attributes.
		Element marker = xml(getWithTestActions(B + "GetMarkerData?mapId=imsmap&action=quoted")).getRootElement().element("data");
		assertEquals("Tom & \"Jerry\"", marker.attributeValue("name"));
		assertEquals("show(\"1\")", marker.attributeValue("clickEvent"));
		// a feature's own name, when no marker action is asked for
		FeatureData feature = new FeatureData();
		feature.setCd("1");
		feature.setName("Tom & \"Jerry\"");
		// Every call on this map proxy returns the one-feature list, whatever the method.
		QlMap map = (QlMap) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { QlMap.class },
				(proxy, method, args) -> Collections.singletonList(feature));
		StringWriter body = new StringWriter();
		// The response proxy returns a PrintWriter over body for getWriter and null for any other
		// call. A PrintWriter over a Writer adds no buffer, so body holds the text without a
		// flush.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(body) : null);
		// An anonymous GetMarkerData serves the proxy map instead of the configured one. The
		// request names no marker action, so the feature's own name is written.
		new GetMarkerData() {
			private static final long serialVersionUID = 1L;

			protected QlMap getxMap(HttpServletRequest request, String mapId) {
				return map;
			}
		}.doGet(WebApp.request("mapId", "imsmap", "layerId", "stations"), response);
		assertEquals("Tom & \"Jerry\"", DocumentHelper.parseText(body.toString()).getRootElement().element("data").attributeValue("name"));
	}

	@Test
	public void chartWithMoreValuesThanTheDefaultColours() throws Exception {
		Element data = xml(getWithTestActions(B + "GetChartData?mapId=imsmap&action=many")).getRootElement().element("data");
		// All 16 values come out as param elements, although the colour table is shorter.
		assertEquals(16, data.elements("param").size());
	}

	@Test
	public void chartsAreJoinedToTheRegions() throws Exception {
		// type=pie is answered as chart type 2. count is the number of regions, and max is the
		// largest value.
		Element datas = xml(WebApp.get(B + "GetChartData?mapId=imsmap&action=regionChart&year=2024&type=pie")).getRootElement();
		assertEquals("4", datas.attributeValue("count"));
		assertEquals("3006.6", datas.attributeValue("max"));
		assertEquals("2", datas.attributeValue("type"));
		Element first = datas.element("data");
		assertEquals("上城区", first.attributeValue("name"));
		// xx is the region's x, the same value GetLayerData gives.
		assertEquals(13341640.95, Double.parseDouble(first.attributeValue("xx")), 0.01);
		assertEquals("56.9", first.element("param").attributeValue("value"));
	}

	@Test
	public void rasterLegendsOfShadowRasterAndMarker() throws Exception {
		WebApp tile = WebApp.get(B + "GetMapImage?mapId=imsmap&x=0&y=0&z=1&actionName=regionShadow&field=gdp&year=2025");
		// The shadow tile is also answered with a redirect.
		assertEquals(302, tile.status);
		// the colour ranges are kept in the session of the tile request
		List<Map<String, Object>> shadow = json(WebApp.get(B + "GetRasterLegend?mapId=imsmap&actionName=regionShadow", tile.cookie.split(";")[0]));
		assertEquals(4, shadow.size());
		assertEquals("#808080", shadow.get(0).get("color"));
		// minVal is formatted with a thousands separator.
		assertEquals("1,488", shadow.get(0).get("minVal"));
		assertEquals("#ffff96", shadow.get(3).get("color"));
		// At scale 2 the raster legend has 21 classes, starting at 10.
		List<Map<String, Object>> raster = json(WebApp.get(B + "GetRasterLegend?mapId=imsmap&actionName=rainRaster&scale=2"));
		assertEquals(21, raster.size());
		assertEquals("10", raster.get(0).get("minVal"));
		// The marker action's legend is an HTML table, not JSON.
		assertTrue(WebApp.get(B + "GetRasterLegend?mapId=imsmap&actionName=rainMarker").text().startsWith("<table>"));
	}

	@Test
	public void ajaxEscapesIdentifiesAndFindsTheClickedFeature() throws Exception {
		// %3C decodes to <, which the reply escapes.
		assertEquals("a&lt;b", WebApp.get(B + "executeAjax?execute=getMarkData&cd=a%3Cb").text());
		List<Map<String, Object>> hits = json(WebApp.get(B + "executeAjax?execute=MapIdentify&mapId=imsmap&minx=13370000&maxx=13395000&miny=3520000&maxy=3540000"));
		assertEquals(6, hits.size());
		assertEquals("330105", hits.get(0).get("featureCd"));
		// The sixth and last identify hit is a station.
		assertEquals("stations", hits.get(5).get("layerId"));
		String cd = WebApp.get(B + "executeAjax?execute=getCdData&mapId=imsmap&x=13381716&y=3535725&pixelWidth=256&visLayers=011&showTypeId=river").text();
		assertTrue(cd, cd.contains("\"featureCd\":\"330105\""));
		// With visLayers=001, the click answers with the station at this point.
		cd = WebApp.get(B + "executeAjax?execute=getCdData&mapId=imsmap&x=13381716&y=3535725&pixelWidth=256&visLayers=001").text();
		assertTrue(cd, cd.contains("\"featureName\":\"杭州站\""));
	}

	@Test
	public void clickSearchBoxIsThreePixelsWide() throws Exception {
		// 111319.5 map units over 1000 pixels: the box reaches 334 units from the click
		String near = WebApp.get(B + "executeAjax?execute=getCdData&mapId=imsmap&x=13382016&y=3535725&pixelWidth=1000&visLayers=001").text();
		assertTrue(near, near.contains("\"featureCd\":\"1\""));
		String far = WebApp.get(B + "executeAjax?execute=getCdData&mapId=imsmap&x=13382116&y=3535725&pixelWidth=1000&visLayers=001").text();
		assertEquals("", far);
	}
}
