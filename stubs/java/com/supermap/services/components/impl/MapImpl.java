// Stand-in for SuperMap iServer's Java components (com.supermap.services): the map component.
// Each provider (WMS or REST, by its URL on this machine) or provider setting (UGC, by its
// workspace path) names a data set of the stand-in server, a folder of GeoJSON files under
// WEB-INF/gisserver; it is a map named after the folder, whose one layer group holds a layer
// "dataset@datasource" per file, and whose spatial reference is the data's, read through OGR.
// Pictures are plain PNGs of the viewer's size, written to the output folder (the UGC setting's
// output path, else WEB-INF/gisserver/output) and given by their file: URL.
package com.supermap.services.components.impl;

import com.supermap.services.components.MapContext;
import com.supermap.services.components.MapException;
import com.supermap.services.components.commontypes.CoordSys;
import com.supermap.services.components.commontypes.Datum;
import com.supermap.services.components.commontypes.ImageOutputOption;
import com.supermap.services.components.commontypes.Layer;
import com.supermap.services.components.commontypes.LayerCollection;
import com.supermap.services.components.commontypes.MapImage;
import com.supermap.services.components.commontypes.MapParameter;
import com.supermap.services.components.commontypes.OutputFormat;
import com.supermap.services.components.commontypes.PrimeMeridian;
import com.supermap.services.components.commontypes.PrjCoordSys;
import com.supermap.services.components.commontypes.Projection;
import com.supermap.services.components.commontypes.Rectangle2D;
import com.supermap.services.components.commontypes.ReturnType;
import com.supermap.services.components.commontypes.Spheroid;
import com.supermap.services.components.commontypes.Unit;
import com.supermap.services.components.spi.MapProvider;
import com.supermap.services.components.spi.MapProviderSetting;
import com.supermap.services.providers.RestMapProvider;
import com.supermap.services.providers.UGCMapProviderSetting;
import com.supermap.services.providers.WMSMapProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

public class MapImpl {
	static {
		ogr.RegisterAll();
	}

	private final List<File> dataSets = new ArrayList<File>();
	private final List<String> problems = new ArrayList<String>();
	private File outputFolder;

	public MapImpl(MapContext context) {
		if (context.getMapProviderSettings() != null) {
			for (MapProviderSetting setting : context.getMapProviderSettings()) {
				try {
					if (setting instanceof UGCMapProviderSetting) {
						UGCMapProviderSetting ugc = (UGCMapProviderSetting) setting;
						dataSets.add(DataImpl.workspace(ugc.getWorkspacePath()));
						if (outputFolder == null && ugc.getOutputPath() != null && !ugc.getOutputPath().equals("")) {
							outputFolder = DataImpl.resolve(ugc.getOutputPath());
						}
					} else {
						problems.add("unknown map provider setting " + setting);
					}
				} catch (IllegalArgumentException e) {
					problems.add(e.getMessage());
				}
			}
		}
		if (context.getProviders() != null) {
			for (MapProvider provider : context.getProviders()) {
				try {
					if (provider instanceof WMSMapProvider) {
						dataSets.add(DataImpl.dataSetOf(((WMSMapProvider) provider).getURL()));
					} else if (provider instanceof RestMapProvider) {
						dataSets.add(DataImpl.dataSetOf(((RestMapProvider) provider).getSetting().restServiceRootURL));
					} else {
						problems.add("unknown map provider " + provider);
					}
				} catch (IllegalArgumentException e) {
					problems.add(e.getMessage());
				}
			}
		}
		if (outputFolder == null) {
			outputFolder = new File(DataImpl.gisServerRoot(), "output");
		}
	}

	public List<String> getMapNames() {
		List<String> names = new ArrayList<String>();
		for (File dataSet : dataSets) {
			names.add(dataSet.getName());
		}
		return names;
	}

	public MapParameter getMapParameter(String mapName) throws MapException {
		File folder = null;
		for (File dataSet : dataSets) {
			if (dataSet.getName().equals(mapName)) {
				folder = dataSet;
				break;
			}
		}
		if (folder == null) {
			throw new MapException("no map named " + mapName + (problems.isEmpty() ? "" : " " + problems));
		}
		File[] files = folder.listFiles();
		Arrays.sort(files);
		List<Layer> layers = new ArrayList<Layer>();
		PrjCoordSys prjCoordSys = null;
		for (File file : files) {
			if (!file.getName().endsWith(".geojson")) {
				continue;
			}
			DataSource ds = ogr.Open(file.getPath(), 0);
			if (ds == null) {
				throw new MapException("cannot open " + file + ": " + gdal.GetLastErrorMsg());
			}
			try {
				SpatialReference sr = ds.GetLayer(0).GetSpatialRef();
				if (prjCoordSys == null && sr != null) {
					prjCoordSys = prjCoordSys(sr);
				}
			} finally {
				ds.delete();
			}
			Layer layer = new Layer();
			layer.name = file.getName().substring(0, file.getName().length() - ".geojson".length()) + "@" + folder.getName();
			layer.visible = true;
			layers.add(layer);
		}
		if (layers.isEmpty()) {
			throw new MapException("the map " + mapName + " has no layers");
		}
		Layer group = new Layer();
		group.name = mapName;
		group.visible = true;
		group.subLayers = new LayerCollection(layers);
		MapParameter parameter = new MapParameter();
		parameter.layers = new ArrayList<Layer>();
		parameter.layers.add(group);
		parameter.prjCoordSys = prjCoordSys;
		parameter.returnType = ReturnType.URL;
		return parameter;
	}

	/** A plain picture of the viewer's size for the bounds, written to the output folder. */
	public MapImage viewByBounds(Rectangle2D bounds, MapParameter parameter, ImageOutputOption option)
			throws MapException {
		if (parameter.viewer == null) {
			throw new MapException("no viewer");
		}
		int width = parameter.viewer.right - parameter.viewer.left;
		int height = parameter.viewer.bottom - parameter.viewer.top;
		if (width <= 0 || height <= 0) {
			throw new MapException("empty viewer");
		}
		if (!(bounds.getLeft() < bounds.getRight() && bounds.getBottom() < bounds.getTop())) {
			throw new MapException("empty bounds");
		}
		if (parameter.returnType != ReturnType.URL || option.format != OutputFormat.PNG) {
			throw new MapException("only PNG pictures returned by URL");
		}
		// Only the viewer's size, the bounds' order, the return type and the format are used here.
		// The parameter's layers, their order and their visibility are never drawn. SuperMap
		// iServer's map component, unlike this stub, renders the visible layers that fall inside
		// the bounds.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF2, 0xEF, 0xE9));
		g.fillRect(0, 0, width, height);
		g.dispose();
		try {
			outputFolder.mkdirs();
			File file = File.createTempFile("map_", ".png", outputFolder);
			ImageIO.write(image, "png", file);
			MapImage mapImage = new MapImage();
			mapImage.imageUrl = file.toURI().toURL().toString();
			return mapImage;
		} catch (IOException e) {
			throw new MapException("cannot write the picture to " + outputFolder, e);
		}
	}

	/** The map's spatial reference from OGR's spatial reference of its data. */
	private static PrjCoordSys prjCoordSys(SpatialReference sr) {
		PrjCoordSys prj = new PrjCoordSys();
		boolean projected = sr.IsProjected() == 1;
		if (projected) {
			prj.projection = new Projection();
		}
		String node = projected ? "PROJCS" : "GEOGCS";
		String code = sr.GetAuthorityCode(node);
		if (code == null) {
			try {
				if (sr.AutoIdentifyEPSG() == 0) {
					code = sr.GetAuthorityCode(node);
				}
			} catch (RuntimeException e) {
				code = null;
			}
		}
		prj.epsgCode = code == null ? 0 : Integer.parseInt(code);

		Spheroid spheroid = new Spheroid();
		spheroid.name = sr.GetAttrValue("SPHEROID");
		spheroid.axis = sr.GetSemiMajor();
		double invFlattening = sr.GetInvFlattening();
		spheroid.flatten = invFlattening == 0 ? 0 : 1.0 / invFlattening;
		Datum datum = new Datum();
		datum.name = sr.GetAttrValue("DATUM");
		datum.spheroid = spheroid;
		PrimeMeridian primeMeridian = new PrimeMeridian();
		primeMeridian.name = sr.GetAttrValue("PRIMEM");
		String longitude = sr.GetAttrValue("PRIMEM", 1);
		primeMeridian.longitudeValue = longitude == null ? 0 : Double.parseDouble(longitude);
		CoordSys coordSys = new CoordSys();
		coordSys.name = sr.GetAttrValue("GEOGCS");
		coordSys.datum = datum;
		coordSys.primeMeridian = primeMeridian;
		for (Unit unit : Unit.values()) {
			if (unit.name().equalsIgnoreCase(sr.GetAngularUnitsName())) {
				coordSys.unit = unit;
			}
		}
		prj.coordSystem = coordSys;
		return prj;
	}
}
