/*
 * Serves the station layer as a shapefile workspace built on demand with GDAL/OGR.
 * GetShpFileWorkspace picks a temp folder named after the requested codes. Only when that folder
 * has no stations.shp does it copy the sample GeoJSON's schema and each matching feature into a
 * new shapefile; later calls for the same codes reuse it. GetDataSetName returns "stations", the
 * same name as the layer created there.
 */
package example;

import com.esri.aims.mtier.model.map.layer.renderer.Renderer;
import com.esri.aims.mtier.model.workspace.SDEWorkspace;
import com.velvalor.qlmap.service.DynamicLayer;
import com.velvalor.qlmap.utils.ClassLoaderUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * A shapefile workspace made from the sample stations whose codes the request names (codes=1,3;
 * default: all), drawn with the server's default renderer.
 */
public class StationDynamicLayer implements DynamicLayer {

	public int GetWorkspaceType(HttpServletRequest request, String mapId) {
		return WS_SHPFILE;
	}

	public SDEWorkspace GetSDEWorkspace(HttpServletRequest request, String mapId) {
		return null;
	}

	public String GetShpFileWorkspace(HttpServletRequest request, String mapId) {
		String codes = request.getParameter("codes");
		// codes=1,3 gives wanted [1, 3] and the folder stations_1_3; the folder follows the codes'
		// order and spelling, so codes=3,1 builds a second copy.
		List<String> wanted = codes == null || codes.equals("") ? null : Arrays.asList(codes.split(","));
		File dir = ExampleData.outputDir("shp/stations_" + (wanted == null ? "all" : String.join("_", wanted)));
		File shp = new File(dir, "stations.shp");
		// The existence test is the cache: a shapefile left by an earlier request is returned
		// unchanged, even if the sample data has changed since.
		if (!shp.exists()) {
			ogr.RegisterAll();
			DataSource src = ogr.Open(sampleStations());
			Layer srcLayer = src.GetLayer(0);
			DataSource dest = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource(dir.getPath());
			// The new layer takes the source's spatial reference and geometry type. The loop below
			// copies every field definition before any feature is written, so SetFrom finds fields
			// to fill.
			Layer layer = dest.CreateLayer("stations", srcLayer.GetSpatialRef(), srcLayer.GetGeomType());
			for (int i = 0; i < srcLayer.GetLayerDefn().GetFieldCount(); i++) {
				layer.CreateField(srcLayer.GetLayerDefn().GetFieldDefn(i));
			}
			Feature feature;
			while ((feature = srcLayer.GetNextFeature()) != null) {
				// Features are matched on the text of their CD field; codes absent from the sample
				// add nothing and can leave the layer empty.
				if (wanted == null || wanted.contains(feature.GetFieldAsString("CD"))) {
					Feature copy = new Feature(layer.GetLayerDefn());
					copy.SetFrom(feature);
					layer.CreateFeature(copy);
				}
			}
			// Deleting the data sources closes them, which writes the shapefile out before its
			// folder is returned.
			dest.delete();
			src.delete();
		}
		return dir.getPath();
	}

	public String GetDataSetName(HttpServletRequest request, String mapId) {
		return "stations";
	}

	public Renderer GetRenderer(HttpServletRequest request, String mapId) {
		return null;
	}

	/** The stand-in server's sample stations, in the web app beside the classes. */
	private String sampleStations() {
		try {
			// Resolved from the classes root: one folder up, then into the gisserver sample
			// folder.
			return new File(ClassLoaderUtil.getExtendResource("../gisserver/sample/stations.geojson").getPath()).getPath();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
}
