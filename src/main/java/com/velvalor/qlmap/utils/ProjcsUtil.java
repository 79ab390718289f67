package com.velvalor.qlmap.utils;

import java.io.File;

import org.gdal.gdal.gdal;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjcsUtil {
	protected static Logger logger = LoggerFactory
			.getLogger(ProjcsUtil.class);
	
	static{
		// Locates the GDAL data folder relative to the class path and turns the URL into a file
		// path, its escapes decoded. If the lookup fails, gdaldata stays empty.
		String gdaldata="";
		try {
			gdaldata = new File(ClassLoaderUtil.getExtendResource("../../map/gdal_data/")
					.toURI()).getPath();
		} catch (Exception e) {
			logger.error("设置GDAL数据目录失败",e);
		}
		try{
			gdal.SetConfigOption("GDAL_DATA", gdaldata);
			// 经纬度按 x=经度, y=纬度 的传统GIS轴序
			gdal.SetConfigOption("OSR_DEFAULT_AXIS_MAPPING_STRATEGY", "TRADITIONAL_GIS_ORDER");
		}catch(java.lang.UnsatisfiedLinkError ule)
		{
			logger.error("设置GDAL数据目录失败",ule);
		}
	}

	/**
	 * 通过编号转换SpatialReference
	 * 
	 * @param code
	 * @return
	 */
	public static SpatialReference SRID2Osr(long code) {
		SpatialReference osr = new SpatialReference();
		osr.SetFromUserInput("EPSG:" + String.valueOf(code));
		return osr;
	}

	/**
	 * 通过WKT转换SpatialReference
	 * 
	 * @param wkt
	 * @return
	 */
	public static SpatialReference WKT2Osr(String wkt) {
		SpatialReference osr = new SpatialReference();
		osr.SetFromUserInput(wkt);
		// MorphFromESRI converts ESRI-style WKT names into the standard ones, so a WKT string can
		// come from an ESRI .prj file.
		osr.MorphFromESRI();
		return osr;
	}

	/**
	 * 通过编号转换Proj4字符串
	 * 
	 * @param code
	 * @return
	 */
	public static String SRID2Proj4(long code) {
		SpatialReference osr = SRID2Osr(code);
		return osr.ExportToProj4();
	}

	/**
	 * 通过WKT转换Proj4字符串
	 * 
	 * @param wkt
	 * @return
	 */
	public static String WKT2Proj4(String wkt) {
		SpatialReference osr = WKT2Osr(wkt);
		return osr.ExportToProj4();
	}

	/**
	 * 通过经纬度坐标转换为投影坐标。
	 * 
	 * @param projOsr
	 *            目标坐标系
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 * @return 投影坐标
	 */
	public static double[] Lnglat2Proj(SpatialReference projOsr, double x,
			double y) {
		// Input is treated as WGS84 geographic coordinates, x as longitude and y as latitude; the
		// returned array holds the transformed x and y and may include z.
		SpatialReference lnglatOsr = new SpatialReference();
		lnglatOsr.SetFromUserInput("EPSG:4326");

		CoordinateTransformation coorTran = new CoordinateTransformation(
				lnglatOsr, projOsr);
		return coorTran.TransformPoint(x, y);
	}

	public static SpatialReference newOsr(){
		return new SpatialReference();
	}

	public static void main(String[] args) {
		SpatialReference osr = new SpatialReference();
		gdal.SetConfigOption("GDAL_DATA", "E:/workspace/mapEasyNew/WebRoot/map/gdal_data");		
		osr.SetGeogCS("GCS_WGS_1984", "D_WGS_1984", "SPATIALREF_EARTH_LONGITUDE_LATITUDE",
				6378137, 298.2572204270286,
				"Greenwich", 0.0, "DEGREE");
		System.out.println(osr.IsProjected());
		System.out.println(osr.IsGeographic());
		System.out.println(osr.ExportToProj4());
		System.out.println(osr.ExportToWkt());
		System.out.println(osr.GetInvFlattening());
		System.out.println(osr.GetSemiMajor());
		System.out.println(osr.GetSemiMinor());
	}

}
