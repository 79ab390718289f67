// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): the server side the connector's classes talk to.
// Nothing is contacted over the network: the "server" is the folder WEB-INF/gisserver beside the classes.
// Its services are AXL files in gisserver/arcims/ (<name>.axl, with an optional <name>.service file of the
// settings an administrator gave it); their data are read through GDAL/OGR; images are plain PNGs.
package com.esri.aims.mtier.io;

import com.esri.aims.mtier.io.http.UnableToPingEsrimapException;
import com.esri.aims.mtier.model.axl.ErrorAndWarningException;
import com.esri.aims.mtier.model.envelope.Envelope;
import com.esri.aims.mtier.model.map.layer.FeatureLayer;
import com.esri.aims.mtier.model.map.layer.query.Filter;
import com.esri.aims.mtier.model.map.layer.query.Record;
import com.esri.aims.mtier.model.map.layer.query.Recordset;
import com.esri.aims.mtier.model.map.layer.query.TableDesc;
import com.esri.aims.mtier.model.map.projection.FeatureCoordSys;
import com.esri.xml.sax.SAXException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StandInServer {

	/** The server's one virtual server (name, type, version). */
	public static final String[] IMAGE_SERVER = { "ImageServer1", "ImageServer", "" };

	static {
		ogr.RegisterAll();
		gdal.AllRegister();
	}

	private StandInServer() {
	}

	/** WEB-INF/gisserver, found from this class's location (WEB-INF/classes). */
	public static File root() {
		try {
			File classes = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(classes.getParentFile(), "gisserver");
		} catch (Exception e) {
			throw new IllegalStateException("cannot locate the server folder", e);
		}
	}

	/** A path of an AXL file or service setting: relative paths are taken from the server folder. */
	public static File resolve(String path) {
		File f = new File(path);
		return f.isAbsolute() ? f : new File(root(), path);
	}

	public static File servicesDir() throws UnableToPingEsrimapException {
		File dir = new File(root(), "arcims");
		if (!dir.isDirectory())
			throw new UnableToPingEsrimapException("ArcIMS server not reachable: no services folder " + dir);
		return dir;
	}

	/** Checks what every request needs of a connection; admin requests also need a user. */
	public static void checkConnection(ConnectionProxy conn, boolean admin)
			throws ConnectionParameterException, AuthenticationException {
		if (conn == null || conn.getPort() <= 0)
			throw new ConnectionParameterException("connection has no port");
		if (admin && (conn.getUsername() == null || conn.getUsername().equals("")))
			throw new AuthenticationException("administration needs a user name");
	}

	/* ---------------- the service catalog ---------------- */

	public static List<String> serviceNames() throws UnableToPingEsrimapException {
		List<String> names = new ArrayList<String>();
		File[] files = servicesDir().listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(".axl"))
					names.add(f.getName().substring(0, f.getName().length() - 4));
			}
		}
		Collections.sort(names);
		return names;
	}

	public static boolean hasService(String name) throws UnableToPingEsrimapException {
		return new File(servicesDir(), name + ".axl").isFile();
	}

	/** The settings an administrator gave a service; a service without a settings file is running. */
	public static Properties serviceInfo(String name) throws UnableToPingEsrimapException {
		Properties p = new Properties();
		File f = new File(servicesDir(), name + ".service");
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + f, e);
			}
		} else {
			p.setProperty("status", "started");
		}
		return p;
	}

	public static void saveServiceInfo(String name, Properties info) throws UnableToPingEsrimapException {
		File f = new File(servicesDir(), name + ".service");
		try (OutputStream out = new FileOutputStream(f)) {
			info.store(out, "ArcIMS stand-in: settings of service " + name);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + f, e);
		}
	}

	public static void writeServiceAxl(String name, byte[] axl) throws UnableToPingEsrimapException {
		File f = new File(servicesDir(), name + ".axl");
		try {
			Files.write(f.toPath(), axl);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + f, e);
		}
	}

	public static void deleteService(String name) throws UnableToPingEsrimapException {
		new File(servicesDir(), name + ".axl").delete();
		new File(servicesDir(), name + ".service").delete();
	}

	/** The MAP element of a running service's AXL file. */
	public static Element loadService(String name) throws UnableToPingEsrimapException, ErrorAndWarningException,
			SAXException {
		if (name == null || !hasService(name))
			throw new ErrorAndWarningException("Requested Service is not available: " + name);
		if (!"started".equals(serviceInfo(name).getProperty("status")))
			throw new ErrorAndWarningException("Requested Service is not running: " + name);
		try {
			return parseAxl(Files.readAllBytes(new File(servicesDir(), name + ".axl").toPath()));
		} catch (IOException e) {
			throw new ErrorAndWarningException("cannot read service " + name + ": " + e.getMessage());
		}
	}

	/** Parses an AXL service description and returns its ARCXML/CONFIG/MAP element. */
	public static Element parseAxl(byte[] axl) throws SAXException, ErrorAndWarningException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(axl))
					.getDocumentElement();
		} catch (Exception e) {
			throw new SAXException("invalid AXL: " + e.getMessage());
		}
		Element map = child(child(root, "CONFIG"), "MAP");
		if (!root.getTagName().equals("ARCXML") || map == null)
			throw new ErrorAndWarningException("AXL has no ARCXML/CONFIG/MAP element");
		return map;
	}

	/** The first child element of that name, or null. */
	public static Element child(Element parent, String name) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				return (Element) n;
		}
		return null;
	}

	/** The child elements, in order. */
	public static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element)
					list.add((Element) n);
			}
		}
		return list;
	}

	/* ---------------- the data, through GDAL/OGR ---------------- */

	/** The file of a dataset in a workspace folder: the name itself, or the name with a feature file extension. */
	public static File datasetFile(String directory, String name) {
		File dir = resolve(directory);
		for (String ext : new String[] { "", ".shp", ".geojson", ".json" }) {
			File f = new File(dir, name + ext);
			if (f.isFile())
				return f;
		}
		throw new IllegalStateException("dataset " + name + " not found in workspace " + dir);
	}

	private static DataSource open(File file) {
		DataSource ds = ogr.Open(file.getPath(), 0);
		if (ds == null || ds.GetLayerCount() == 0)
			throw new IllegalStateException("OGR cannot open " + file + ": " + gdal.GetLastErrorMsg());
		return ds;
	}

	/** Reads a feature layer's feature class and table description from its data; returns the data's spatial reference. */
	public static FeatureCoordSys describe(File file, FeatureLayer layer) {
		DataSource ds = open(file);
		try {
			Layer ol = ds.GetLayer(0);
			int geomType = ogr.GT_Flatten(ol.GetGeomType());
			if (geomType == ogr.wkbUnknown) {
				Feature f = ol.GetNextFeature();
				if (f != null && f.GetGeometryRef() != null)
					geomType = ogr.GT_Flatten(f.GetGeometryRef().GetGeometryType());
				ol.ResetReading();
			}
			if (geomType == ogr.wkbPoint || geomType == ogr.wkbMultiPoint)
				layer.setFeatureClass("point");
			else if (geomType == ogr.wkbLineString || geomType == ogr.wkbMultiLineString)
				layer.setFeatureClass("line");
			else if (geomType == ogr.wkbPolygon || geomType == ogr.wkbMultiPolygon)
				layer.setFeatureClass("polygon");

			TableDesc desc = new TableDesc();
			desc.addField("#ID#", -99);
			for (int i = 0; i < ol.GetLayerDefn().GetFieldCount(); i++) {
				FieldDefn fd = ol.GetLayerDefn().GetFieldDefn(i);
				desc.addField(fd.GetNameRef(), fieldTypeCode(fd.GetFieldType()));
			}
			desc.addField("#SHAPE#", -98);
			layer.getRecordset().setTableDesc(desc);

			SpatialReference sr = ol.GetSpatialRef();
			if (sr == null)
				return null;
			String code = sr.GetAuthorityCode(null);
			return new FeatureCoordSys(code != null && "EPSG".equalsIgnoreCase(sr.GetAuthorityName(null))
					? Long.parseLong(code) : 0, sr.ExportToWkt());
		} finally {
			ds.delete();
		}
	}

	private static long fieldTypeCode(int oft) {
		if (oft == ogr.OFTInteger)
			return 4;
		if (oft == ogr.OFTInteger64)
			return -5;
		if (oft == ogr.OFTReal)
			return 8;
		if (oft == ogr.OFTDate)
			return 91;
		if (oft == ogr.OFTTime)
			return 92;
		if (oft == ogr.OFTDateTime)
			return 93;
		return 12;
	}

	/**
	 * Runs a layer's filter through OGR (attribute filter, spatial filter on the envelope) and fills the
	 * recordset from the filter's begin record (1-based, 0 is the first too) with every matching record.
	 */
	public static void query(File file, Filter filter, Recordset rs) {
		DataSource ds = open(file);
		try {
			Layer ol = ds.GetLayer(0);
			String where = filter.getWhereExpression();
			if (where != null && !where.trim().equals("") && ol.SetAttributeFilter(where) != 0)
				throw new IllegalArgumentException("ArcIMS error: invalid query [" + where + "]: "
						+ gdal.GetLastErrorMsg());
			Envelope env = filter.getSpatialShape();
			if (env != null)
				ol.SetSpatialFilterRect(env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY());

			rs.clear();
			int nFields = ol.GetLayerDefn().GetFieldCount();
			long skip = Math.max(filter.getBeginRecord(), 1) - 1;
			long n = 0;
			ol.ResetReading();
			for (Feature f = ol.GetNextFeature(); f != null; f = ol.GetNextFeature()) {
				if (n++ >= skip) {
					String[] values = new String[nFields + 2];
					values[0] = String.valueOf(f.GetFID());
					for (int i = 0; i < nFields; i++)
						values[i + 1] = f.IsFieldSetAndNotNull(i) ? f.GetFieldAsString(i) : "";
					// The #SHAPE# value stays empty and only the feature's envelope is kept, where
					// ArcIMS returns the geometry itself.
					values[nFields + 1] = "";
					Envelope fe = new Envelope();
					Geometry g = f.GetGeometryRef();
					if (g != null) {
						double[] e = new double[4];
						g.GetEnvelope(e);
						fe.setMinX(e[0]);
						fe.setMaxX(e[1]);
						fe.setMinY(e[2]);
						fe.setMaxY(e[3]);
					}
					rs.add(new Record(values), fe);
				}
				f.delete();
			}
			// Always false because every match is returned with no feature limit, unlike ArcIMS,
			// which can report more records than it sent.
			rs.setHasMore(false);
		} finally {
			ds.delete();
		}
	}

	/** Checks that an image layer's raster opens through GDAL. */
	public static void checkRaster(File file) {
		org.gdal.gdal.Dataset ds = gdal.Open(file.getPath());
		if (ds == null)
			throw new IllegalStateException("GDAL cannot open image " + file + ": " + gdal.GetLastErrorMsg());
		ds.delete();
	}

	/* ---------------- output ---------------- */

	/** Writes a plain PNG of the given size into the folder and returns its file: URL. */
	public static String writePng(File dir, String prefix, int width, int height) {
		try {
			dir.mkdirs();
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.dispose();
			File f = File.createTempFile(prefix + "_ims", ".png", dir);
			ImageIO.write(img, "png", f);
			return f.toURI().toURL().toString();
		} catch (IOException e) {
			throw new IllegalStateException("cannot write image into " + dir, e);
		}
	}
}
