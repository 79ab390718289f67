/*
 * Runs the raster, contour, service-admin and projection utilities against GDAL/OGR and real
 * files, and checks StringUtil's UTF-8 and path helpers. Work folders j10, j11, j11-small and j12
 * are made under the working directory, and paths written as c: are created as folders there.
 * RasterUtil and ContourUtil are also run as separate java processes from the built classes and
 * lib folder. The output that AddService.main prints is captured and used as its result.
 */
package com.velvalor.qlmap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.Test;

/**
 * The utilities that run on their own: raster conversion, grid and contours, ArcIMS service admin,
 * projections; and StringUtil's checks.
 */
public class UtilitiesTest {


	/**
	 * Opens the shapefile with OGR, counts the features of its first layer and releases the data
	 * source. ogr.Open gives null for a path it cannot open, so a missing file fails here with a
	 * NullPointerException.
	 */
	private static int featureCount(String shapefile) {
		DataSource ds = ogr.Open(shapefile);
		int count = (int) ds.GetLayer(0).GetFeatureCount();
		ds.delete();
		return count;
	}

	/** c:\clip.shp in the folder, made from the GeoJSON file, then RasterUtil's and ContourUtil's main run there. */
	private static void gridAndContour(File dir, File clipGeoJson) throws Exception {
		// A c: folder inside dir lets paths beginning c:/ resolve there.
		new File(dir, "c:").mkdirs();
		// RegisterAll loads the GeoJSON and Shapefile drivers before Open and GetDriverByName use
		// them.
		ogr.RegisterAll();
		DataSource clip = ogr.GetDriverByName("ESRI Shapefile").CopyDataSource(ogr.Open(clipGeoJson.getPath()),
				new File(dir, "clip").getPath());
		// delete closes the copy, so its files are written before they are renamed.
		clip.delete();
		for (String ext : new String[] { "shp", "shx", "dbf" }) {
			// The three shapefile parts are moved to names beginning c:\ in dir. Where the
			// separator is /, these are plain file names that contain a backslash.
			assertTrue(new File(dir, "clip/clip." + ext).renameTo(new File(dir, "c:\\clip." + ext)));
		}
		// run as a user runs them, from the built web app
		File classes = new File(ClassLoaderUtil.getExtendResource("").toURI());
		String cp = classes + File.pathSeparator + new File(classes.getParentFile(), "lib/*");
		for (String main : new String[] { "RasterUtil", "ContourUtil" }) {
			Process p = new ProcessBuilder("java", "-cp", cp, "com.velvalor.qlmap.utils." + main).directory(dir)
					.inheritIO().start();
			assertEquals(main, 0, p.waitFor());
		}
	}

	@Test
	public void rasterIsConvertedToColoursTableWorldFileAndPolygons() throws Exception {
		File dir = new File("j10").getAbsoluteFile();
		dir.mkdirs();
		String img = new File(dir, "rain.img").getPath();
		RasterUtil util = new RasterUtil();
		// ConvertRaster returns 1 on success. Besides rain.img it writes rain.clr and rain.igw,
		// both checked below.
		assertEquals(1, util.ConvertRaster(new File(getClass().getResource("/example/rain.asc").toURI()).getPath(), img));
		String clr = new String(Files.readAllBytes(new File(dir, "rain.clr").toPath()), StandardCharsets.UTF_8);
		assertTrue(clr, clr.startsWith("[{\"color\":\"#808080\",\"minVal\":\"5\","));
		assertTrue(clr, clr.endsWith("{\"color\":\"#ffff96\",\"minVal\":\"21.9\",\"maxVal\":\"23\"}]"));
		List<String> world = Files.readAllLines(new File(dir, "rain.igw").toPath());
		// The first world-file entry is the pixel size, 11131.95 units.
		assertEquals(11131.95, Double.parseDouble(world.get(0)), 1e-6);
		// the centre of the upper left pixel
		assertEquals(13313811.1 + 5565.975, Double.parseDouble(world.get(4)), 1e-6);
		// 5565.975 is half of the 11131.95 pixel. It is added to x and taken from y, because rows
		// run downward.
		assertEquals(3589187.0 - 5565.975, Double.parseDouble(world.get(5)), 1e-6);
		Dataset rgb = gdal.Open(img);
		// The converted image has three bands.
		assertEquals(3, rgb.getRasterCount());
		rgb.delete();
		// Convert writes its polygons to c:\new1.shp, which GDAL makes c:/new1.shp here
		new File("c:").mkdirs();
		// Convert returns 0 here and writes more than one polygon.
		assertEquals(0, util.Convert(img));
		assertTrue(featureCount("c:/new1.shp") > 1);
		// 1231530 reads as 123 degrees, 15 minutes and 30 seconds: 123 + 15/60 + 30/3600 =
		// 123.2583333. Likewise 461900 gives 46 + 19/60 = 46.3166667.
		assertEquals(123.2583333, util.dmsToDecLat("1231530"), 1e-6);
		assertEquals(46.3166667, util.dmsToDecLng("461900"), 1e-6);
	}

	@Test
	public void gridAndContoursAreClippedByTheClipShapefile() throws Exception {
		File dir = new File("j11");
		gridAndContour(dir, new File(getClass().getResource("/example/clip.geojson").toURI()));
		// Each contour file is checked under both the slash and the backslash form of its name,
		// and every one must hold features.
		for (String contours : new String[] { "c:/new2.shp", "c:/new3.shp", "c:\\new2.shp", "c:\\new3.shp" }) {
			assertTrue(contours, featureCount(new File(dir, contours).getPath()) > 0);
		}
		// a clip area too small for a contour line: empty contour files
		File small = new File("j11-small");
		small.mkdirs();
		// The clip polygon is a 0.01-degree square with its corner at 124, 47.
		Files.write(new File(small, "clip.geojson").toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
				+ "\"properties\":{},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[124,47],[124.01,47],[124.01,47.01],"
				+ "[124,47.01],[124,47]]]}}]}").getBytes(StandardCharsets.UTF_8));
		gridAndContour(small, new File(small, "clip.geojson"));
		// Only new3 is checked for being empty here.
		for (String contours : new String[] { "c:/new3.shp", "c:\\new3.shp" }) {
			assertEquals(contours, 0, featureCount(new File(small, contours).getPath()));
		}
	}

	/**
	 * Swaps System.out for a buffer while AddService.main runs, and the finally restores it even
	 * if main throws. The trimmed text is what main printed.
	 */
	private static String addServiceMain() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			AddService.main(null);
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	@Test
	public void createdServiceIsListedAndDeletedOneIsNot() throws Exception {
		// The printed value goes 0, 1, 0 as the test service is created and then deleted.
		assertEquals("0", addServiceMain());
		File axl = new File(ClassLoaderUtil.getExtendResource("../gisserver/arcims/sample.axl").toURI());
		File out = new File("j12").getAbsoluteFile();
		AddService.createService(AddService.getConn(), "test123446", axl.getPath(), out.getPath(), out.toURI().toString());
		assertEquals("1", addServiceMain());
		assertEquals(1, AddService.deleteService("test123446"));
		assertEquals("0", addServiceMain());
		// Deleting the same name a second time returns 0.
		assertEquals(0, AddService.deleteService("test123446"));
		// addService's own service, from its config file (on Linux, under C: in the working folder)
		File config = new File("C:/ArcIMS/Axl/nwrpisdb/九大灌区.axl");
		config.getParentFile().mkdirs();
		Files.copy(axl.toPath(), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
		AddService.addService();
		// addService creates the service named test123456, and one delete removes it.
		assertEquals(1, AddService.deleteService("test123456"));
	}

	@Test
	public void projectionsFromCodesAndWkt() {
		// Longitude 120, latitude 30 in EPSG:3857 comes to about 13358338.9, 3503549.8.
		double[] p = ProjcsUtil.Lnglat2Proj(ProjcsUtil.SRID2Osr(3857), 120, 30);
		assertEquals(13358338.9, p[0], 0.1);
		assertEquals(3503549.8, p[1], 0.1);
		assertTrue(ProjcsUtil.SRID2Proj4(3857).startsWith("+proj=merc"));
		// Code 4326, exported as WKT, converts back to the plain WGS84 longlat proj4 string.
		assertEquals("+proj=longlat +datum=WGS84 +no_defs", ProjcsUtil.WKT2Proj4(ProjcsUtil.SRID2Osr(4326).ExportToWkt()).trim());
		// an ESRI .prj text is read too
		assertEquals(1, ProjcsUtil.WKT2Osr("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137,298.257223563]],"
				+ "PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]").IsGeographic());
		// main is run only to show that it completes without throwing.
		ProjcsUtil.main(null);
	}

	@Test
	public void utf8CheckAndPathHelpers() throws Exception {
		assertTrue(StringUtil.isValidUtf8("杭州a".getBytes("UTF-8"), 10));
		// lead bytes 0xE0 and 0xF0
		assertTrue(StringUtil.isValidUtf8("\u0800a\uD83D\uDE00a".getBytes("UTF-8"), 10));
		// The GBK bytes of the same text are not valid UTF-8.
		assertFalse(StringUtil.isValidUtf8("杭州".getBytes("GBK"), 10));
		// E6 starts a three-byte sequence, but only one continuation byte follows.
		assertFalse(StringUtil.isValidUtf8(new byte[] { (byte) 0xE6, (byte) 0x9D }, 10));
		// only the first aMaxCount characters are checked
		assertTrue(StringUtil.isValidUtf8(new byte[] { 'a', 'b', (byte) 0xFF }, 2));
		// Backslashes become slashes and the trailing separator is kept. A name with no folder
		// gives "".
		assertEquals("c:/20500/", StringUtil.ExtractPath("c:\\20500\\20599.sdf"));
		assertEquals("", StringUtil.ExtractPath("20599.sdf"));
		assertEquals("20599.sdf", StringUtil.ExtractFileName("c:/20500/20599.sdf"));
		// The folder is dropped and so is everything from the first dot, so a.b.c gives a. Where
		// the only slash is the first character, as in /a.b, that slash is kept.
		assertEquals("a", StringUtil.ExtractFileNameNoExt("/x/a.b.c"));
		assertEquals("/a", StringUtil.ExtractFileNameNoExt("/a.b"));
	}
}
