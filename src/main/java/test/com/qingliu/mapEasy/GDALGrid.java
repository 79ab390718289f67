/*
 * Interpolates point values into a raster band with GDAL, in the manner of gdal_grid. LoadGeometry
 * merges the features of an OGR source into one geometry that ProcessLayer can take as a clip.
 * ProcessLayer collects each vertex of a layer with its burn-field value and fills any unset
 * extent from those points through one-element arrays the caller shares. It then grids the points
 * into one band of the destination dataset. OGR drivers need to be registered before LoadGeometry
 * opens a source.
 */
package test.com.qingliu.mapEasy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.ProgressCallback;
import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * 把点图层的数值插值为栅格（gdal_grid 的做法）
 */
public class GDALGrid {

	/**
	 * 读取数据源中要素的几何，合并为一个几何（用作裁剪范围）
	 * @param dataSource OGR数据源，如shp文件
	 * @param sql 为空时取图层
	 * @param layerName 为空时取第一个图层
	 * @param where 属性过滤条件，可为空
	 * @return
	 */
	public static Geometry LoadGeometry(String dataSource, String sql, String layerName, String where) {
		DataSource ds = ogr.Open(dataSource);
		if (ds == null) {
			throw new RuntimeException("不能打开数据源:" + dataSource);
		}
		Layer layer;
		// An SQL query takes precedence over a layer name, which takes precedence over the first
		// layer.
		if (sql != null) {
			layer = ds.ExecuteSQL(sql);
		} else if (layerName != null) {
			layer = ds.GetLayerByName(layerName);
		} else {
			layer = ds.GetLayer(0);
		}
		if (where != null) {
			layer.SetAttributeFilter(where);
		}
		Geometry geom = null;
		Feature feature;
		while ((feature = layer.GetNextFeature()) != null) {
			Geometry g = feature.GetGeometryRef();
			if (g != null) {
				// The first geometry is cloned because its reference belongs to the feature
				// deleted below; each later one is unioned into a new geometry.
				geom = geom == null ? g.Clone() : geom.Union(g);
			}
			feature.delete();
		}
		// A layer from ExecuteSQL has to be handed back to its data source, while named or indexed
		// layers belong to the source and go with ds.delete().
		if (sql != null) {
			ds.ReleaseResultSet(layer);
		}
		ds.delete();
		// null when no feature had a geometry.
		return geom;
	}

	/**
	 * 把图层中点的 burnField 值插值到目标数据集的 band 波段
	 * 范围数组未设定时取点的范围，并写回数组
	 */
	public static void ProcessLayer(Layer srcLayer, Dataset dstDS, Geometry clip, int sizeX, int sizeY, int band,
			boolean[] isXExtentSet, boolean[] isYExtentSet, double[] minX, double[] maxX, double[] minY,
			double[] maxY, String burnField, int outputType, String algorithmAndOptions, boolean quiet,
			ProgressCallback progress) {
		List<double[]> points = new ArrayList<double[]>();
		srcLayer.ResetReading();
		Feature feature;
		while ((feature = srcLayer.GetNextFeature()) != null) {
			Geometry geom = feature.GetGeometryRef();
			double value = feature.GetFieldAsDouble(burnField);
			// Every vertex becomes a sample with the feature's value, so a line of three vertices
			// gives three samples; a feature without geometry gives none.
			for (int i = 0; geom != null && i < geom.GetPointCount(); i++) {
				double[] p = { geom.GetX(i), geom.GetY(i), value };
				Geometry point = new Geometry(ogr.wkbPoint);
				point.AddPoint_2D(p[0], p[1]);
				if (clip == null || clip.Contains(point)) {
					points.add(p);
				}
			}
			feature.delete();
		}
		// The extent arrays work as outputs: each unset axis takes the range of the kept points,
		// so x values 2, 5 and 3 give minX 2 and maxX 5. Both flags are then set, so calls for
		// later bands reuse that extent. With no points kept, the old values stay but are marked
		// set.
		if (!isXExtentSet[0] || !isYExtentSet[0]) {
			for (int i = 0; i < points.size(); i++) {
				double[] p = points.get(i);
				if (!isXExtentSet[0]) {
					minX[0] = i == 0 ? p[0] : Math.min(minX[0], p[0]);
					maxX[0] = i == 0 ? p[0] : Math.max(maxX[0], p[0]);
				}
				if (!isYExtentSet[0]) {
					minY[0] = i == 0 ? p[1] : Math.min(minY[0], p[1]);
					maxY[0] = i == 0 ? p[1] : Math.max(maxY[0], p[1]);
				}
			}
			isXExtentSet[0] = true;
			isYExtentSet[0] = true;
		}
		// 结果第0行位于 minY
		ByteBuffer data = ByteBuffer.allocateDirect(sizeX * sizeY * gdal.GetDataTypeSize(outputType) / 8);
		// The size is cells times bits per cell divided by 8: 100 by 50 cells of a 32-bit type
		// take 20000 bytes. Native byte order matches what GridCreate writes.
		data.order(ByteOrder.nativeOrder());
		gdal.GridCreate(algorithmAndOptions, points.toArray(new double[points.size()][]), minX[0], maxX[0],
				minY[0], maxY[0], sizeX, sizeY, outputType, data, quiet ? null : progress);
		// Writes the whole buffer at offset 0,0 of the band; band numbers start at 1, as GDAL
		// counts them.
		dstDS.GetRasterBand(band).WriteRaster_Direct(0, 0, sizeX, sizeY, sizeX, sizeY, outputType, data);
	}
}
