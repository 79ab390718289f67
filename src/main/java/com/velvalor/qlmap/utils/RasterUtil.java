/*
 * Turns single-band rasters into other GIS products with GDAL and OGR: ConvertRaster colours a
 * Float32 band through a palette into a three-band Imagine file and writes a JSON legend and a
 * world file beside it, and Convert polygonizes band 1 into a shapefile. test is the run used by
 * main: it grids five points onto a raster over a clip envelope, draws contour lines from it and
 * clips them by the clip geometry. The two DMS helpers turn degree strings into the packed form
 * that gdal.PackedDMSToDec reads. Every method relies on the driver registration done once when
 * the class loads.
 */
package com.velvalor.qlmap.utils;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class RasterUtil {
	static {
		System.out.println("GDAL init...");
		// Registers every GDAL raster and OGR vector driver once per class load, so the methods
		// below can fetch drivers by name.
		gdal.AllRegister();
		ogr.RegisterAll();
		System.out.println("GDAL Version:" + gdal.VersionInfo());
	}

	/**
	 * Holds one palette colour and the smallest and largest source values that ConvertRaster
	 * mapped to it; it is an inner class, so it needs an enclosing RasterUtil.
	 */
	private class ColorValRange {
		private Color color;
		private Double minVal;
		private Double maxVal;

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		public Double getMaxVal() {
			return maxVal;
		}

		public void setMaxVal(Double maxVal) {
			this.maxVal = maxVal;
		}

		public Double getMinVal() {
			return minVal;
		}

		public void setMinVal(Double minVal) {
			this.minVal = minVal;
		}

	}

	/**
	 * 度分秒转为十进制(元素纬度) 格式: DDDMMSS
	 */
	public double dmsToDecLat(String dms) {
		// The first three characters are used as the degrees unchanged, so they must already be
		// three digits; minutes and seconds are padded to three to give the DDDMMMSSS form, e.g.
		// "1240357" gives 124003057, i.e. 124 + 3/60 + 57/3600 = 124.0658.
		DecimalFormat df = new DecimalFormat("000");
		String packedDms = dms.substring(0, 3);
		packedDms += df.format(Integer.parseInt(dms.substring(3, 5)));
		packedDms += df.format(Integer.parseInt(dms.substring(5, 7)));
		double dec = gdal.PackedDMSToDec(Double.parseDouble(packedDms));
		return dec;
	}

	/**
	 * 度分秒转为十进制(元素经度) 格式: DDMMSS
	 */
	public double dmsToDecLng(String dms) {
		DecimalFormat df = new DecimalFormat("000");
		// Unlike the latitude form, the two-digit degrees are padded to three here, e.g. "461900"
		// becomes 046019000, which decodes to 46 + 19/60 = 46.3167.
		String packedDms = df.format(Integer.parseInt(dms.substring(0, 2)));
		packedDms += df.format(Integer.parseInt(dms.substring(2, 4)));
		packedDms += df.format(Integer.parseInt(dms.substring(4, 6)));
		double dec = gdal.PackedDMSToDec(Double.parseDouble(packedDms));
		return dec;
	}

	public void test() {
		String dms = "461900";
		System.out.println(dmsToDecLng(dms));

		// The Memory driver keeps the point layer in RAM; it exists only to feed the gridding
		// call.
		DataSource ds = ogr.GetDriverByName("Memory").CreateDataSource("ds");

		SpatialReference osr = new SpatialReference();
		osr.SetFromUserInput("EPSG:4326");

		/* -------------------------------------------------------------------- */
		/* Create a layer. */
		/* -------------------------------------------------------------------- */

		Layer srcLayer = ds.CreateLayer("point", osr);
		srcLayer.StartTransaction();

		/* -------------------------------------------------------------------- */
		/* Add a single attribute. */
		/* -------------------------------------------------------------------- */
		FieldDefn fieldDefn = new FieldDefn("val", ogr.OFTReal);
		srcLayer.CreateField(fieldDefn);

		/* -------------------------------------------------------------------- */
		/* Create points. */
		/* -------------------------------------------------------------------- */

		FeatureDefn feDefn = srcLayer.GetLayerDefn();
		Feature f = new Feature(feDefn);
		
		// The same Feature and Geometry are refilled before each CreateFeature call, giving five
		// points whose "val" runs from 8.2 to 18.2.
		Geometry geo = new Geometry(ogr.wkbPoint);
		geo.AddPoint(124.003951, 44.83895);
		f.SetField("val", 11.12);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);
		
		
		geo.AddPoint(123.952492, 48.969906);
		f.SetField("val", 16.7);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);

		geo.AddPoint(126.299493, 49.752239);
		f.SetField("val", 8.2);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);

		geo.AddPoint(121.871818, 48.004473);
		f.SetField("val", 18.2);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);

		geo.AddPoint(121.871818, 51.150453);
		f.SetField("val", 14.32);
		f.SetGeometry(geo);
		srcLayer.CreateFeature(f);

		srcLayer.CommitTransaction();

		Driver driver = gdal.GetDriverByName("MEM");
		int outputType = gdalconstConstants.GDT_Float64;

		int sizeX = 300;
		int sizeY = 300;
		Vector<String> options = new Vector<String>();
		Dataset dstDS = driver.Create("raster", sizeX, sizeY, 1, outputType, options);

		/* -------------------------------------------------------------------- */
		/* Loading the clipping geometry. */
		/* -------------------------------------------------------------------- */
		String clipSrcDS = "c:\\clip.shp";

		// The clip geometry both bounds the grid and later trims the contour lines.
		Geometry clipSrc = GDALGrid.LoadGeometry(clipSrcDS, null, null, null);
		// Extent flags and bounds go to ProcessLayer as one-element arrays, the form it takes; the
		// bounds are read back below for the geotransform.
		boolean[] isXExtentSet = new boolean[1];
		boolean[] isYExtentSet = new boolean[1];
		isXExtentSet[0] = true;
		isYExtentSet[0] = true;
		double[] minX = new double[1];
		double[] maxX = new double[1];
		double[] minY = new double[1];
		double[] maxY = new double[1];
		double[] envp = new double[4];
		// OGR fills the envelope as minX, maxX, minY, maxY, the order the copies below rely on.
		clipSrc.GetEnvelope(envp);
		minX[0] = envp[0];
		maxX[0] = envp[1];
		minY[0] = envp[2];
		maxY[0] = envp[3];

		// Inverse distance weighting with power 2 and smoothing 1, interpolating the "val" field.
		String algorithmAndOptions = "invdist:power=2.0:smoothing=1.0";
		ProgressCallback progressCallback = new TermProgressCallback();

		GDALGrid.ProcessLayer(srcLayer, dstDS, clipSrc, sizeX, sizeY, 1,
				isXExtentSet, isYExtentSet, minX, maxX, minY, maxY, "val",
				outputType, algorithmAndOptions, false, progressCallback);

		/* -------------------------------------------------------------------- */
		/* Set up output geotransform, and metadata. */
		/* -------------------------------------------------------------------- */
		String outputSRS = null;

		SpatialReference srs = srcLayer.GetSpatialRef();
		if (srs != null)
			outputSRS = srs.ExportToWkt();

		double[] geoTransform = new double[6];

		geoTransform[0] = minX[0];
		// Pixel size is the envelope span over the grid size, e.g. X from 120 to 126 over 300
		// columns gives 0.02 per pixel.
		geoTransform[1] = (maxX[0] - minX[0]) / sizeX;
		geoTransform[2] = 0.0;
		geoTransform[3] = minY[0];
		geoTransform[4] = 0.0;
		geoTransform[5] = (maxY[0] - minY[0]) / sizeY;
		dstDS.SetGeoTransform(geoTransform);
		if (outputSRS != null)
			dstDS.SetProjection(outputSRS);
		// Flushes the gridded values before the band is read for contouring.
		dstDS.FlushCache();

		String contourLineShapePath = "c:\\new2.shp";
		DataSource contLineDataSource = ogr.GetDriverByName("ESRI Shapefile")
				.CreateDataSource(contourLineShapePath);
		Layer contourLayer = contLineDataSource.CreateLayer("contourLine",
				srs, ogr.wkbLineString);
		FieldDefn field = new FieldDefn("ID", ogr.OFTInteger);
		field.SetWidth(8);
		contourLayer.CreateField(field, 0);

		// Frees the native field definition before the variable is reused for the next field.
		field.delete();
		field = new FieldDefn("val", ogr.OFTReal);
		field.SetWidth(12);
		field.SetPrecision(3);
		contourLayer.CreateField(field, 0);

		FeatureDefn featureDefn = contourLayer.GetLayerDefn();
		// Levels fall on multiples of 2 from base 0, so a grid inside 8.2..18.2 yields lines at
		// 10, 12, 14, 16 and 18; cells equal to -9999 are skipped.
		double contourInterval = 2.0;
		double contourBase = 0.0;
		double[] fixedLevelsDouble = null;
		int useNoData = 1;
		double noDataValue = -9999;
		gdal.ContourGenerate(dstDS.GetRasterBand(1), contourInterval,
				contourBase, fixedLevelsDouble, useNoData, noDataValue,
				contourLayer, featureDefn.GetFieldIndex("ID"),
				featureDefn.GetFieldIndex("val"), progressCallback);

		contourLayer.CommitTransaction();
		contourLayer.SyncToDisk();

		contourLineShapePath = "c:\\new3.shp";
		DataSource clipLineDataSource = ogr.GetDriverByName("ESRI Shapefile")
				.CreateDataSource(contourLineShapePath);
		Layer layer1 = clipLineDataSource.CreateLayer("contourLine", srs,
				ogr.wkbLineString);
		field.delete();
		field = new FieldDefn("ID", ogr.OFTInteger);
		field.SetWidth(8);
		layer1.CreateField(field, 0);
		field.delete();
		field = new FieldDefn("val", ogr.OFTReal);
		field.SetWidth(12);
		field.SetPrecision(3);
		layer1.CreateField(field, 0);

		// 用裁剪范围截取等值线并写入新图层
		Feature f1 = null, lineFe = null;
		// Each contour is intersected with the clip geometry and forced to a multi-line string, so
		// a line split into several pieces keeps every piece under the same ID and value.
		while ((lineFe = contourLayer.GetNextFeature()) != null) {
			Geometry clippedGeo = lineFe.GetGeometryRef().Intersection(clipSrc);
			f1 = new Feature(layer1.GetLayerDefn());
			f1.SetGeometryDirectly(ogr.ForceToMultiLineString(clippedGeo));
			f1.SetField("ID", lineFe.GetFieldAsInteger("ID"));
			f1.SetField("val", lineFe.GetFieldAsDouble("val"));
			layer1.CreateFeature(f1);
		}
		if (f1 != null)
			f1.delete();
		layer1.CommitTransaction();
		layer1.SyncToDisk();

		// Deleting the data sources closes them and writes both shapefiles out.
		clipLineDataSource.delete();
		contLineDataSource.delete();

		dstDS.delete();

		// Releases the registered drivers at the end of the run.
		gdal.GDALDestroyDriverManager();
	}

	public int Convert(String srcRasterFile) {
		ogr.RegisterAll();

		DataSource ds = ogr.GetDriverByName("ESRI Shapefile")
				.CreateDataSource("c:\\new1.shp");
		Layer layer = ds.CreateLayer("line");
		layer.CreateField(new FieldDefn("val", ogr.OFTReal));
		Dataset sDataset = gdal.Open(srcRasterFile,
				gdalconstConstants.GA_ReadOnly);

		// Field index 0, the "val" field made above, receives each polygon's pixel value; passing
		// null means no mask band is used.
		gdal.Polygonize(sDataset.GetRasterBand(1), null, layer, 0);

		layer.CommitTransaction();
		layer.SyncToDisk();
		ds.delete();
		sDataset.delete();
		return 0;
	}

	/**
	 * 
	 * @param srcRasterFile
	 *            输入栅格(值域数据)文件
	 * @param destRasterFile
	 *            输出img文件
	 * @return 成功返回1，写入igw文件失败返回0
	 */
	public int ConvertRaster(String srcRasterFile, String destRasterFile) {
		// HFA writes the Erdas Imagine format named by the destination file.
		Driver driver = gdal.GetDriverByName("HFA");
		Dataset sDataset = gdal.Open(srcRasterFile,
				gdalconstConstants.GA_ReadOnly);

		Double[] nodata = new Double[2];
		double[] max_val = new double[1];
		double[] min_val = new double[1];
		double[] mean = new double[1]; // 返回平均值
		double[] stddev = new double[1]; // 返回标准差
		sDataset.GetRasterBand(1).GetNoDataValue(nodata);
		// Allows approximate statistics and forces them to be computed; min and max decide how
		// values spread over the palette.
		sDataset.GetRasterBand(1).GetStatistics(1, 1, min_val, max_val, mean,
				stddev);

		Vector<String> options = new Vector<String>();
		// The output stores each colour channel as one byte per pixel, while the source is read as
		// 32-bit floats.
		int dType = gdalconstConstants.GDT_Byte;
		int srcdType = gdalconstConstants.GDT_Float32;
		Dataset tDataset = driver.Create(destRasterFile,
				sDataset.getRasterXSize(), sDataset.getRasterYSize(), 3, dType,
				options);

		// Bytes needed for the whole band as Float32, e.g. 100 x 50 pixels x 32 bits / 8 = 20000
		// bytes.
		int buf_size = sDataset.getRasterXSize() * sDataset.getRasterYSize()
				* gdal.GetDataTypeSize(srcdType) / 8;
		ByteBuffer data = ByteBuffer.allocateDirect(buf_size);
		sDataset.GetRasterBand(1).ReadRaster_Direct(0, 0,
				sDataset.getRasterXSize(), sDataset.getRasterYSize(),
				sDataset.getRasterXSize(), sDataset.getRasterYSize(), srcdType,
				data);
		// getFloat must read in the byte order GDAL wrote, which is native order.
		data = data.order(ByteOrder.nativeOrder());

		Color[] colorPalette = ColorTable.getColorTab();

		ByteBuffer data1 = ByteBuffer.allocateDirect(buf_size);
		ByteBuffer data2 = ByteBuffer.allocateDirect(buf_size);
		ByteBuffer data3 = ByteBuffer.allocateDirect(buf_size);
		double v;
		int cls = 0;

		Map<Color, ColorValRange> colorTab = new HashMap<Color, ColorValRange>();
		// Consumes one float per pixel in row order; the loop ends once width x height values are
		// read.
		while (data.hasRemaining()) {
			v = data.getFloat();
			// The null check covers a band with no nodata value; nodata pixels become black and
			// are left out of the legend.
			if (nodata[0] != null && v == nodata[0]) {
				data1.put((byte) 0);
				data2.put((byte) 0);
				data3.put((byte) 0);
				continue;
			}

			// Values outside the statistics range are clamped to the first or last palette colour.
			if (v > max_val[0]) {
				cls = colorPalette.length - 1;
			} else if (v < min_val[0]) {
				cls = 0;
			} else {
				// Scales values from min..max onto the palette indices 0..20. Example: min 0, max
				// 10, v 5 gives round(5*20/10) = 10.
				cls = (int) Math.round((v - min_val[0]) * (colorPalette.length - 1) / (max_val[0] - min_val[0]));
			}

			// Grows the value range seen for this colour, starting a new range the first time the
			// colour appears.
			ColorValRange clrValRange = colorTab.get(colorPalette[cls]);
			if (clrValRange != null) {
				if (v < clrValRange.getMinVal()) {
					clrValRange.setMinVal(v);
				}
				if (v > clrValRange.getMaxVal()) {
					clrValRange.setMaxVal(v);
				}
			} else {
				clrValRange = new ColorValRange();
				clrValRange.setMaxVal(v);
				clrValRange.setMinVal(v);
			}
			clrValRange.setColor(colorPalette[cls]);
			colorTab.put(colorPalette[cls], clrValRange);

			Color color = colorPalette[cls];
			data1.put((byte) color.getRed());
			data2.put((byte) color.getGreen());
			data3.put((byte) color.getBlue());
		}

		List<ColorValRange> colorTable = new ArrayList<ColorValRange>();
		colorTable.addAll(colorTab.values());
		ClrTabComparator comparator = new ClrTabComparator();
		// Sorting by each range's minimum makes the legend run from low values to high.
		Collections.sort(colorTable, comparator);

		// 输出[{\"color\":\"#0000ff\",\"minVal\":\"..\",\"maxVal\":\"..\"}]格式的数据
		NumberFormat nbf = NumberFormat.getInstance();
		// The default-locale format keeps at most two decimals and may add grouping separators,
		// e.g. 1234.567 becomes "1,234.57".
		nbf.setMaximumFractionDigits(2);
		StringBuffer jsonClrTab = new StringBuffer();
		jsonClrTab.append("[");
		for (int i = 0; i < colorTable.size(); i++) {
			ColorValRange clrValRange = colorTable.get(i);
			Color color = clrValRange.getColor();
			jsonClrTab.append("{\"color\":\"").append(ColorTable.Color2String(color))
					.append("\"");
			jsonClrTab.append(",\"minVal\":\"")
					.append(nbf.format(clrValRange.getMinVal())).append("\"");
			jsonClrTab.append(",\"maxVal\":\"")
					.append(nbf.format(clrValRange.getMaxVal())).append("\"}");
			if (i + 1 != colorTable.size()) {
				jsonClrTab.append(",");
			}
		}
		jsonClrTab.append("]");
		// Directory plus bare file name, e.g. "dir/out.img" gives "dir/out", used for the .clr and
		// .igw side files.
		String dfile = StringUtil.ExtractPath(destRasterFile)
				+ StringUtil.ExtractFileNameNoExt(destRasterFile);
		// A failed legend write is only printed; the conversion still goes on and can return 1.
		try (FileWriter clrTabfw = new FileWriter(dfile + ".clr")) {
			clrTabfw.write(jsonClrTab.toString());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Bands 1 to 3 get the red, green and blue bytes, so the output matches the source pixel
		// grid.
		tDataset.GetRasterBand(1).WriteRaster_Direct(0, 0,
				sDataset.getRasterXSize(), sDataset.getRasterYSize(),
				sDataset.getRasterXSize(), sDataset.getRasterYSize(), dType,
				data1);
		tDataset.GetRasterBand(2).WriteRaster_Direct(0, 0,
				sDataset.getRasterXSize(), sDataset.getRasterYSize(),
				sDataset.getRasterXSize(), sDataset.getRasterYSize(), dType,
				data2);
		tDataset.GetRasterBand(3).WriteRaster_Direct(0, 0,
				sDataset.getRasterXSize(), sDataset.getRasterYSize(),
				sDataset.getRasterXSize(), sDataset.getRasterYSize(), dType,
				data3);

		double[] trans = new double[6];
		// Copies the source georeferencing so the coloured image overlays the input.
		sDataset.GetGeoTransform(trans);
		tDataset.SetGeoTransform(trans);
		tDataset.SetProjection(sDataset.GetProjection());

		// igw文件生成
		String wldFile = dfile + ".igw";
		try {
			FileWriter fw = new FileWriter(wldFile);
			PrintWriter op = new PrintWriter(new BufferedWriter(fw));
			// The world file takes the order pixel width, row rotation, column rotation, pixel
			// height, then the X and Y of the centre of the upper left pixel, from the GDAL
			// geotransform array, whose origin is that pixel's corner.
			op.println(trans[1]);
			op.println(trans[2]);
			op.println(trans[4]);
			op.println(trans[5]);
			op.println(trans[0] + trans[1] / 2 + trans[2] / 2);
			op.println(trans[3] + trans[4] / 2 + trans[5] / 2);
			op.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed world file write closes both datasets and returns 0, as the method
			// documentation states.
			sDataset.delete();
			tDataset.delete();
			return 0;
		}
		data.rewind();
		tDataset.FlushCache();
		System.out.println("--Raster convert complete--");
		// close datasets
		sDataset.delete();
		tDataset.delete();

		return 1;
	}

	public static void main(String[] args) {
		// Sets GDAL_DATA, the directory GDAL reads its support files from, before test runs.
		gdal.SetConfigOption("GDAL_DATA", "C:/gdal-1.8.0/data");
		RasterUtil t = new RasterUtil();
		t.test();
	}

	/**
	 * Orders colour ranges by ascending minimum value for the legend.
	 */
	private class ClrTabComparator implements Comparator<ColorValRange> {

		@Override
		public int compare(ColorValRange c1, ColorValRange c2) {
			// 把小的往前排
			int r = 0;
			if (c1.getMinVal() < c2.getMinVal()) {
				r = -1;
			} else if (c1.getMinVal() == c2.getMinVal()) {
				r = 0;
			} else {
				r = 1;
			}
			return r;
		}

	}
}
