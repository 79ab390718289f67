/*
 * Interpolates scattered point values into a raster and draws clipped contour lines from it with
 * GDAL and OGR. The static block registers all drivers once, when the class loads. test() builds
 * five valued points in memory and grids them by inverse distance into a 300×300 raster over the
 * envelope of a clip geometry. It writes contours into the shapefile layer new2, then copies each
 * contour clipped to that geometry into new3. main sets GDAL_DATA before running test().
 */
package com.velvalor.qlmap.utils;

import java.util.Vector;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.ProgressCallback;
import org.gdal.gdal.TermProgressCallback;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

import test.com.qingliu.mapEasy.GDALGrid;

public class ContourUtil {
	static {
		System.out.println("GDAL init...");
		gdal.AllRegister();
		ogr.RegisterAll();
		System.out.println("GDAL Version:" + gdal.VersionInfo());
	}

	public void test() {
		// 创建数据源
		DataSource ds = ogr.GetDriverByName("Memory").CreateDataSource("ds");

		// 设置坐标系统
		SpatialReference osr = new SpatialReference();
		osr.SetFromUserInput("EPSG:4326");
		// 创建点图层及数值字段
		Layer srcLayer = ds.CreateLayer("point", osr);
		srcLayer.StartTransaction();
		FieldDefn fieldDefn = new FieldDefn("val", ogr.OFTReal);
		srcLayer.CreateField(fieldDefn);
		FeatureDefn feDefn = srcLayer.GetLayerDefn();
		// One Feature and one point Geometry are reused: AddPoint on a point sets its single
		// coordinate, and each CreateFeature writes the current state as a new feature, giving
		// five points.
		Feature f = new Feature(feDefn);
		Geometry geo = new Geometry(ogr.wkbPoint);
		geo.AddPoint(124.003951,44.838950);
		f.SetField("val", 11.12);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);
		geo.AddPoint(123.952492,48.969906);
		f.SetField("val", 16.70);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);
		geo.AddPoint(126.299493,49.752239);
		f.SetField("val", 8.2);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);
		geo.AddPoint(121.871818,48.004473);
		f.SetField("val", 18.2);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);
		geo.AddPoint(121.871818,51.150453);
		f.SetField("val", 14.32);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);
		srcLayer.CommitTransaction();
		
		//创建输出影像
		Driver driver = gdal.GetDriverByName("MEM");
		int outputType = gdalconstConstants.GDT_Float64;
		int sizeX = 300;
		int sizeY = 300;
		Vector<String> options = new Vector<String>();
	    Dataset dstDS = driver.Create("raster", sizeX, sizeY, 1, outputType, options);
	    
	    String clipSrcDS = "c:\\clip.shp";
	    Geometry clipSrc = GDALGrid.LoadGeometry(clipSrcDS, null, null, null);
	    // The extent is kept in one-element arrays, and the same arrays are read below to build
	    // the geotransform.
	    boolean[] isXExtentSet = new boolean[1];
	    boolean[] isYExtentSet = new boolean[1];
	    isXExtentSet[0] = true;
	    isYExtentSet[0] = true;
	    
	    double[] minX = new double[1];
		double[] maxX = new double[1];
		double[] minY = new double[1];
		double[] maxY = new double[1];

		double[] envp = new double[4];
		// GetEnvelope fills minX, maxX, minY and maxY in that order, so the raster covers the clip
		// geometry's bounding box.
		clipSrc.GetEnvelope(envp);
		minX[0] = envp[0];
		maxX[0] = envp[1];
		minY[0] = envp[2];
		maxY[0] = envp[3];
		
		// power=2.0 weights each point by the inverse square of its distance.
		String algorithmAndOptions = "invdist:power=2.0:smoothing=1.0";
		ProgressCallback progressCallback = new TermProgressCallback();
		GDALGrid.ProcessLayer(srcLayer,
				dstDS, clipSrc, sizeX, sizeY, 1, isXExtentSet, isYExtentSet, minX,
				maxX, minY, maxY, "val", outputType, algorithmAndOptions, false,
				progressCallback);
		
		String outputSRS = null;
		SpatialReference srs = srcLayer.GetSpatialRef();
		if (srs != null) {
			outputSRS = srs.ExportToWkt();
		}
		
		double[] geoTransform = new double[6];
		geoTransform[0] = minX[0];
		// Pixel size is extent over cell count: an envelope 6 degrees wide over 300 columns gives
		// 0.02 degrees per pixel. The origin is minY with a positive row step, so row 0 lies on
		// the southern edge.
		geoTransform[1] = (maxX[0] - minX[0]) / sizeX;
		geoTransform[2] = 0.0;
		geoTransform[3] = minY[0];
		geoTransform[4] = 0.0;
		geoTransform[5] = (maxY[0] - minY[0]) / sizeY;
		dstDS.SetGeoTransform(geoTransform);
		if (outputSRS != null) {
			dstDS.SetProjection(outputSRS);
		}
		dstDS.FlushCache();
		
		//添加等值线
	    // Creating the data source on a directory makes each layer a .shp file in that directory:
	    // new2 here and new3 below.
	    DataSource contLineDataSource = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource("c:\\");
	    Layer layer = contLineDataSource.CreateLayer("new2", srs, ogr.wkbLineString);

	    FieldDefn field = new FieldDefn("ID", ogr.OFTInteger);
	    field.SetWidth(8);
	    layer.CreateField(field, 0);
	    field.delete();

	    field = new FieldDefn("val", ogr.OFTReal);
	    field.SetWidth(12);
	    field.SetPrecision(3);
	    layer.CreateField(field, 0);

			FeatureDefn featureDefn = layer.GetLayerDefn();
			double contourInterval = 2;
			double contourBase = 0;
			double[] fixedLevelsDouble = null;
			int useNoData = 1;
			double noDataValue = -9999;
			// Contours run every 2 units from base 0, and inverse-distance values stay within the
			// inputs' range of 8.2 to 18.2, so the levels drawn are 10, 12, 14, 16 and 18. Cells
			// equal to -9999 are skipped as no data, and each line gets its ID and level in the
			// fields found by name.
			gdal.ContourGenerate(dstDS.GetRasterBand(1), contourInterval,
					contourBase, fixedLevelsDouble, useNoData, noDataValue,
					layer, featureDefn.GetFieldIndex("ID"),
					featureDefn.GetFieldIndex("val"), progressCallback);
			layer.CommitTransaction();
			layer.SyncToDisk();
			
			// 按裁剪范围裁剪等值线
			DataSource clipLineDataSource = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource("c:\\");
			Layer layer1 = clipLineDataSource.CreateLayer("new3", srs, ogr.wkbLineString);
			field.delete();

		    field = new FieldDefn("ID", ogr.OFTInteger);
		    field.SetWidth(8);
		    layer1.CreateField(field, 0);
		    field.delete();

		    field = new FieldDefn("val", ogr.OFTReal);
		    field.SetWidth(12);
		    field.SetPrecision(3);
		    layer1.CreateField(field, 0);
			
        Feature f1 = null;
		    Feature lineFe = null;
		    // Each contour is intersected with the clip geometry and forced to a multi-line
		    // string, so one layer type can hold lines the clip has split. It is then written to
		    // new3 with its ID and level.
		    while ((lineFe = layer.GetNextFeature()) != null) {
		    	Geometry clippedGeo = lineFe.GetGeometryRef().Intersection(clipSrc);
    			f1 = new Feature(layer1.GetLayerDefn());
    			f1.SetGeometryDirectly(ogr.ForceToMultiLineString(clippedGeo));
    			f1.SetField("ID", lineFe.GetFieldAsInteger("ID"));
    			f1.SetField("val", lineFe.GetFieldAsDouble("val"));
    			layer1.CreateFeature(f1);
		    }
		    // Only the last feature built in the loop is released here.
		    if (f1 != null)
		    	f1.delete();
		    layer1.CommitTransaction();
		    layer1.SyncToDisk();
		// The data sources and the raster are released before the driver manager is destroyed.
		clipLineDataSource.delete();
		contLineDataSource.delete();
		dstDS.delete();
		gdal.GDALDestroyDriverManager();
	}

	public static void main(String[] args) {
		gdal.SetConfigOption("GDAL_DATA", "C:/gdal-1.8.0/data");
		ContourUtil t = new ContourUtil();
		t.test();
		
	}

}
