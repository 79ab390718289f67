// Stand-in for SuperMap iServer's Java components (com.supermap.services): the data component.
// Each data provider setting names a data set of the stand-in server (a folder of GeoJSON files
// under WEB-INF/gisserver): a UGC workspace by its path, a REST data service by its URL on this
// machine. The folder is a datasource named after it; each file is a dataset. Queries are answered
// by OGR over the file.
package com.supermap.services.components.impl;

import com.supermap.services.components.DataContext;
import com.supermap.services.components.DataException;
import com.supermap.services.components.commontypes.Feature;
import com.supermap.services.components.commontypes.Geometry;
import com.supermap.services.components.commontypes.QueryParameter;
import com.supermap.services.components.commontypes.Rectangle2D;
import com.supermap.services.components.commontypes.SpatialQueryMode;
import com.supermap.services.components.spi.DataProviderSetting;
import com.supermap.services.providers.RestDataProviderSetting;
import com.supermap.services.providers.UGCDataProviderSetting;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.ogr;

public class DataImpl {
	static {
		ogr.RegisterAll();
	}

	private final Map<String, File> datasources = new HashMap<String, File>();

	public DataImpl(DataContext context) throws DataException {
		List<DataProviderSetting> settings = context.getDataProviderSettings();
		if (settings == null || settings.isEmpty()) {
			throw new DataException("no data provider setting");
		}
		for (DataProviderSetting setting : settings) {
			File folder;
			try {
				if (setting instanceof UGCDataProviderSetting) {
					folder = workspace(((UGCDataProviderSetting) setting).getWorkspacePath());
				} else if (setting instanceof RestDataProviderSetting) {
					folder = dataSetOf(((RestDataProviderSetting) setting).restServiceRootURL);
				} else {
					throw new IllegalArgumentException("unknown data provider setting " + setting);
				}
			} catch (IllegalArgumentException e) {
				throw new DataException("cannot open the data: " + e.getMessage(), e);
			}
			datasources.put(folder.getName(), folder);
		}
	}

	/** The features of the dataset that intersect the geometry (its bounds), with the fields asked. */
	public List<Feature> getFeature(String datasource, String dataset, Geometry geometry,
			SpatialQueryMode mode, String[] fields) throws DataException {
		if (mode != SpatialQueryMode.INTERSECT) {
			throw new DataException("unsupported spatial query mode " + mode);
		}
		return query(datasource, dataset, geometry.getBounds(), fields);
	}

	/** All features of the dataset named by the parameter, with its fields. */
	public List<Feature> getFeature(String datasource, QueryParameter parameter) throws DataException {
		return query(datasource, parameter.name, null, parameter.fields);
	}

	private List<Feature> query(String datasource, String dataset, Rectangle2D rect, String[] fields)
			throws DataException {
		File folder = datasources.get(datasource);
		if (folder == null) {
			throw new DataException("no datasource " + datasource);
		}
		File file = new File(folder, dataset + ".geojson");
		if (!file.isFile()) {
			throw new DataException("no dataset " + dataset + "@" + datasource);
		}
		DataSource ds = ogr.Open(file.getPath(), 0);
		if (ds == null) {
			throw new DataException("cannot open " + file + ": " + gdal.GetLastErrorMsg());
		}
		try {
			org.gdal.ogr.Layer layer = ds.GetLayer(0);
			FeatureDefn defn = layer.GetLayerDefn();
			if (fields == null) {
				fields = new String[defn.GetFieldCount()];
				for (int i = 0; i < fields.length; i++) {
					fields[i] = defn.GetFieldDefn(i).GetName();
				}
			}
			int[] index = new int[fields.length];
			String[] names = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				index[i] = fields[i] == null ? -1 : defn.GetFieldIndex(fields[i]);
				if (index[i] < 0) {
					throw new DataException("no field " + fields[i] + " in " + dataset + "@" + datasource);
				}
				names[i] = defn.GetFieldDefn(index[i]).GetName();
			}
			if (rect != null) {
				layer.SetSpatialFilterRect(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
			}
			List<Feature> features = new ArrayList<Feature>();
			for (org.gdal.ogr.Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature()) {
				org.gdal.ogr.Geometry g = f.GetGeometryRef();
				if (g != null) {
					Feature feature = new Feature();
					feature.fieldNames = names.clone();
					feature.fieldValues = new String[index.length];
					for (int i = 0; i < index.length; i++) {
						feature.fieldValues[i] = f.IsFieldSetAndNotNull(index[i]) ? f.GetFieldAsString(index[i]) : null;
					}
					double[] env = new double[4]; // minX, maxX, minY, maxY
					g.GetEnvelope(env);
					Rectangle2D bounds = new Rectangle2D();
					bounds.setLeft(env[0]);
					bounds.setRight(env[1]);
					bounds.setBottom(env[2]);
					bounds.setTop(env[3]);
					feature.geometry = Geometry.fromRect2D(bounds);
					features.add(feature);
				}
				f.delete();
			}
			return features;
		} finally {
			ds.delete();
		}
	}

	/** The stand-in server's root: WEB-INF/gisserver beside the classes folder. */
	static File gisServerRoot() {
		try {
			File classes = new File(DataImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(classes.getParentFile(), "gisserver");
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A path as given, or under the server's root when relative. */
	static File resolve(String path) {
		if (path == null || path.equals("")) {
			throw new IllegalArgumentException("no path given");
		}
		File file = new File(path);
		return file.isAbsolute() ? file : new File(gisServerRoot(), path);
	}

	/** A workspace: a folder of data. */
	static File workspace(String path) {
		File folder = resolve(path);
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("no workspace at " + folder);
		}
		return folder;
	}

	/** The data set a service URL on this machine names: a path segment that is a folder of the root. */
	static File dataSetOf(String url) {
		if (url == null) {
			throw new IllegalArgumentException("no service URL given");
		}
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("bad service URL " + url);
		}
		String host = uri.getHost();
		if (host == null || !(host.equalsIgnoreCase("localhost") || host.startsWith("127.") || host.equals("[::1]"))) {
			throw new IllegalArgumentException("the service " + url + " is not on this machine");
		}
		String[] segments = uri.getPath() == null ? new String[0] : uri.getPath().split("/");
		for (int i = segments.length - 1; i >= 0; i--) {
			String s = segments[i];
			if (!s.equals("") && !s.startsWith(".") && !s.equals("output") && new File(gisServerRoot(), s).isDirectory()) {
				return new File(gisServerRoot(), s);
			}
		}
		throw new IllegalArgumentException("no data set of " + gisServerRoot() + " is named in " + url);
	}
}
