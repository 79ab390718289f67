// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the binding to one map
// service. The endpoint URL names the service (.../services/<name>/MapServer); nothing is contacted:
// the service is the folder WEB-INF/gisserver/<name>/, its layers are the GeoJSON files there sorted
// by file name (layer id = position), and every answer is read from them through GDAL/OGR.
package com.esri.arcgisws;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

public class MapServerBindingStub implements MapServerPort {
	static {
		ogr.RegisterAll();
	}

	private final String serviceName;
	private final File serviceDir;

	// The user name and password would authenticate a SOAP call; no call is made, so they are not kept.
	public MapServerBindingStub(String endpointURL, String userName, String password) {
		String path = URI.create(endpointURL).getPath();
		int start = path.indexOf("/services/") + "/services/".length();
		int end = path.lastIndexOf("/MapServer");
		if (start < "/services/".length() || end <= start) {
			throw new IllegalArgumentException("Not a map service endpoint: " + endpointURL);
		}
		this.serviceName = path.substring(start, end);
		this.serviceDir = new File(serverRoot(), serviceName);
	}

	/** WEB-INF/gisserver, found from this class's location (WEB-INF/classes). */
	private static File serverRoot() {
		try {
			File classes = new File(MapServerBindingStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(classes.getParentFile(), "gisserver");
		} catch (Exception e) {
			throw new RuntimeException("Cannot locate the server data folder", e);
		}
	}

	private File[] layerFiles() {
		File[] files = serviceDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".geojson");
			}
		});
		if (files == null || files.length == 0) {
			throw new RuntimeException("Map service not found: " + serviceName);
		}
		Arrays.sort(files);
		return files;
	}

	private static DataSource open(File file) {
		DataSource ds = ogr.Open(file.getPath(), 0);
		if (ds == null) {
			throw new RuntimeException("Cannot open layer data: " + file);
		}
		return ds;
	}

	private void checkMapName(String mapName) {
		if (!serviceName.equals(mapName)) {
			throw new RuntimeException("Map not found: " + mapName);
		}
	}

	public String getDefaultMapName() {
		layerFiles();
		return serviceName;
	}

	public MapServerInfo getServerInfo(String mapName) {
		checkMapName(mapName);
		File[] files = layerFiles();
		MapLayerInfo[] layerInfos = new MapLayerInfo[files.length];
		LayerDescription[] layerDescs = new LayerDescription[files.length];
		EnvelopeN extent = null;
		String wkt = null;
		for (int i = 0; i < files.length; i++) {
			DataSource ds = open(files[i]);
			try {
				Layer layer = ds.GetLayer(0);
				double[] e = layer.GetExtent(true);
				if (extent == null) {
					extent = envelope(e);
				} else {
					extent.xMin = Math.min(extent.xMin, e[0]);
					extent.xMax = Math.max(extent.xMax, e[1]);
					extent.yMin = Math.min(extent.yMin, e[2]);
					extent.yMax = Math.max(extent.yMax, e[3]);
				}
				if (wkt == null && layer.GetSpatialRef() != null) {
					wkt = layer.GetSpatialRef().ExportToWkt();
				}
			} finally {
				ds.delete();
			}
			layerInfos[i] = new MapLayerInfo(i);
			layerDescs[i] = new LayerDescription(i, true);
		}
		MapDescription mapDesc = new MapDescription(layerDescs, new MapArea(extent), new SpatialReference(wkt));
		return new MapServerInfo(layerInfos, mapDesc);
	}

	/** A plain PNG of the image display's size, written to WEB-INF/gisserver/output/. */
	public MapImage exportMapImage(MapDescription mapDescription, ImageDescription imageDescription) {
		if (mapDescription.getMapArea() == null || mapDescription.getMapArea().extent == null) {
			throw new IllegalArgumentException("The map description has no map area");
		}
		// Only the display's width and height are used: the layers, their visibility and
		// selection, the map area and the image type are not drawn, whereas the ArcGIS service
		// renders the map itself.
		ImageDisplay display = imageDescription.imageDisplay;
		BufferedImage img = new BufferedImage(display.imageWidth, display.imageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, display.imageWidth, display.imageHeight);
		g.dispose();
		try {
			File outDir = new File(serverRoot(), "output");
			outDir.mkdirs();
			File out = File.createTempFile("ags_" + serviceName.replace('/', '_') + "_", ".png", outDir);
			ImageIO.write(img, "png", out);
			return new MapImage(out.toURI().toURL().toString());
		} catch (IOException e) {
			throw new RuntimeException("Cannot write the map image", e);
		}
	}

	public int queryFeatureCount(String mapName, int layerID, QueryFilter queryFilter) {
		DataSource ds = openLayer(mapName, layerID);
		try {
			return (int) filtered(ds, queryFilter).GetFeatureCount();
		} finally {
			ds.delete();
		}
	}

	public FIDSet queryFeatureIDs(String mapName, int layerID, QueryFilter queryFilter) {
		DataSource ds = openLayer(mapName, layerID);
		try {
			Layer layer = filtered(ds, queryFilter);
			List<Integer> ids = new ArrayList<Integer>();
			Feature f;
			while ((f = layer.GetNextFeature()) != null) {
				ids.add((int) f.GetFID());
				f.delete();
			}
			int[] fids = new int[ids.size()];
			for (int i = 0; i < fids.length; i++) {
				fids[i] = ids.get(i);
			}
			return new FIDSet(fids);
		} finally {
			ds.delete();
		}
	}

	/** The sub fields' values of each matching feature; the field "Shape" is the feature's geometry. */
	public RecordSet queryFeatureData(String mapName, int layerID, QueryFilter queryFilter) {
		DataSource ds = openLayer(mapName, layerID);
		try {
			Layer layer = filtered(ds, queryFilter);
			FeatureDefn defn = layer.GetLayerDefn();
			// index of each asked field in the layer definition; -1 for Shape
			List<Integer> columns = new ArrayList<Integer>();
			String subFields = queryFilter.subFields;
			if (subFields == null || subFields.trim().equals("") || subFields.trim().equals("*")) {
				for (int i = 0; i < defn.GetFieldCount(); i++) {
					columns.add(i);
				}
				columns.add(-1);
			} else {
				for (String name : subFields.split(",")) {
					name = name.trim();
					if (name.equalsIgnoreCase("Shape")) {
						columns.add(-1);
					} else {
						int i = defn.GetFieldIndex(name);
						if (i < 0) {
							throw new RuntimeException("Field not found in layer " + layerID + ": " + name);
						}
						columns.add(i);
					}
				}
			}
			Field[] fields = new Field[columns.size()];
			for (int c = 0; c < fields.length; c++) {
				int i = columns.get(c);
				fields[c] = new Field(i < 0 ? "Shape" : defn.GetFieldDefn(i).GetName());
			}
			List<Record> records = new ArrayList<Record>();
			Feature f;
			while ((f = layer.GetNextFeature()) != null) {
				Object[] values = new Object[fields.length];
				for (int c = 0; c < fields.length; c++) {
					int i = columns.get(c);
					values[c] = i < 0 ? shape(f.GetGeometryRef()) : value(f, defn, i);
				}
				records.add(new Record(values));
				f.delete();
			}
			return new RecordSet(new Fields(fields), records.toArray(new Record[records.size()]));
		} finally {
			ds.delete();
		}
	}

	private DataSource openLayer(String mapName, int layerID) {
		checkMapName(mapName);
		File[] files = layerFiles();
		if (layerID < 0 || layerID >= files.length) {
			throw new RuntimeException("Layer not found: " + layerID);
		}
		return open(files[layerID]);
	}

	/** The data source's layer with the filter's where clause and envelope applied. */
	private static Layer filtered(DataSource ds, QueryFilter queryFilter) {
		Layer layer = ds.GetLayer(0);
		String where = queryFilter.whereClause;
		if (layer.SetAttributeFilter(where == null || where.trim().equals("") ? null : where) != 0) {
			throw new RuntimeException("Invalid where clause: " + where);
		}
		if (queryFilter instanceof SpatialFilter) {
			Geometry geometry = ((SpatialFilter) queryFilter).filterGeometry;
			// Only an envelope is accepted as a filter geometry here, whereas the ArcGIS service
			// also takes points, lines and polygons as filter shapes.
			if (geometry instanceof EnvelopeN) {
				EnvelopeN env = (EnvelopeN) geometry;
				layer.SetSpatialFilterRect(env.xMin, env.yMin, env.xMax, env.yMax);
			} else if (geometry != null) {
				throw new RuntimeException("Unsupported filter geometry: " + geometry.getClass().getSimpleName());
			}
		}
		return layer;
	}

	private static Object value(Feature f, FeatureDefn defn, int i) {
		if (!f.IsFieldSetAndNotNull(i)) {
			return null;
		}
		int type = defn.GetFieldDefn(i).GetFieldType();
		if (type == ogr.OFTInteger) {
			return f.GetFieldAsInteger(i);
		} else if (type == ogr.OFTInteger64) {
			return f.GetFieldAsInteger64(i);
		} else if (type == ogr.OFTReal) {
			return f.GetFieldAsDouble(i);
		}
		return f.GetFieldAsString(i);
	}

	private static Geometry shape(org.gdal.ogr.Geometry g) {
		if (g == null) {
			return null;
		}
		int type = ogr.GT_Flatten(g.GetGeometryType());
		if (type == ogr.wkbPoint) {
			return new PointN(g.GetX(), g.GetY());
		}
		// Lines and polygons come back as a PolylineN or PolygonN made from their envelope, and
		// other types come back as the bare envelope, whereas the ArcGIS service returns each
		// feature's full shape.
		double[] e = new double[4];
		g.GetEnvelope(e);
		if (type == ogr.wkbLineString || type == ogr.wkbMultiLineString) {
			return new PolylineN(envelope(e));
		} else if (type == ogr.wkbPolygon || type == ogr.wkbMultiPolygon) {
			return new PolygonN(envelope(e));
		}
		return envelope(e);
	}

	/** An envelope from OGR's minx, maxx, miny, maxy. */
	private static EnvelopeN envelope(double[] e) {
		EnvelopeN env = new EnvelopeN();
		env.xMin = e[0];
		env.xMax = e[1];
		env.yMin = e[2];
		env.yMax = e[3];
		return env;
	}
}
