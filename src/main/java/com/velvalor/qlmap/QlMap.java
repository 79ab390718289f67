package com.velvalor.qlmap;

import com.esri.aims.mtier.model.map.layer.renderer.Renderer;
import com.esri.aims.mtier.model.workspace.SDEWorkspace;
import com.velvalor.qlmap.model.ColorValueRange;
import com.velvalor.qlmap.model.FeatureData;
import com.velvalor.qlmap.model.IdentData;
import com.velvalor.qlmap.model.LayerData;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.gdal.osr.SpatialReference;

/**
 * Operations every map type provides; a map is built with its mapId, then processRequest is called
 * before use.
 */
public interface QlMap{
	/**
	 * 在初始化mapBean后，调用此方法用于初始化Map类中的request等等一些属性
	 * @param request
	 */
	public void processRequest(HttpServletRequest request);
	
	/**
	 * 设置地图范围
	 * @param minx
	 * @param maxx
	 * @param miny
	 * @param maxy
	 */
	public void setMapBound(double minx, double maxx, double miny, double maxy);
	
	/**
	 * 增加单张影像数据图层
	 * @param layerName
	 * @param layerId
	 * @param path
	 */
	public void AddRasterLayer(String layerName, String layerId, String path);
	
	/**
	 * 从空间库增加图层
	 * @param ws
	 * @param layerName
	 * @param layerId
	 * @param renderer
	 */
	public void AddDynamicLayerFromSde(SDEWorkspace ws,String layerName, String layerId, Renderer renderer);
	
	/**
	 * 从shp文件增加图层
	 * @param layerName
	 * @param layerId
	 * @param path
	 * @param renderer
	 */
	public void AddDynamicLayerFromShpfile(String layerName, String layerId, String path, Renderer renderer);
	
	/**
	 * 取得图片保存路径链接(用于无瓦片情况)
	 * @return
	 */
	public String getImageURL(int level, int col, int row);
	
	/**
	 * 取得缓存图片链接(用于有瓦片情况)
	 * @return
	 */
	public String getImageByCache(int level, int col, int row);
	
	/**
	 * 判断图层在不在地图中
	 * @param layerId
	 * @return
	 */
	public boolean checkLayerInMap(String layerId);
	
	/**
	 * 根据图层Id返回图层
	 * @param id
	 * @return
	 */
	public LayerData getLayerDataById(String id);
	
	/**
	 * 按指定的图层Id设置图层可见性
	 * @param showLayers '1-5','7-8','10'
	 */
	public void ChangeLayersVisible(String[] showLayers);
	
	/**
	 * 按指定的值设置图层可见性
	 * @param visLayers '111000...图层表达式'
	 */
	public void SetLayersVisible(String visLayers);
	
	/**
	 * 判断地图是否单幅底图
	 * @return
	 */
	public boolean hasRasterLayer();
	
	/**
	 * 返回所图层列表
	 * @return
	 */
	public List<LayerData> getAllLayers();

	/**
	 * 根据给定的值生成阴影图层
	 * @param where
	 * @param map
	 */
	public List<ColorValueRange> Shadow(String where, Map<String,Double> map);
	
	/**
	 * 用指定的SQL条件查询符合条件的要素进行高亮显示
	 * @param where
	 * @param highLightColor
	 */
	public void HighLight(String where, String highLightColor);
	
	/**
	 * @param layerid
	 */
	public String getLegendURL(int layerid );
	
	/**
	 * 取得缓存图例链接(用于有瓦片情况)
	 * @param layerid
	 * @return
	 */
	public String getLegendByCache(int layerid);
	
	/**
	 * 用指定的SQL条件过滤要素
	 */
	public void doFilter(String where);

	/**
	 * Identify at point x,y within the tolerance, across all layers; the values are passed as
	 * strings.
	 */
	public List<IdentData> DataSearchAllLayer(String x, String y, String coord, String tolerance);
	/**
	 * Identify at point x,y, limited to the topmost layer.
	 */
	public List<IdentData> DataSearchOnTop(String x, String y, String coord, String tolerance);
	/**
	 * Identify at point x,y, limited to the layer given by layerId.
	 */
	public List<IdentData> DataSearchOnLayer(String layerId, String x, String y, String coord, String tolerance);
	
	/**
	 * Feature data for the request at the given resolution.
	 */
	public List<FeatureData> getFDataList(HttpServletRequest request, String resolution);

	public boolean isCacheEnabled();
	public void setCacheEnabled(boolean cacheEnabled);
	
	public String getMapService();
	public void setMapService(String mapService);
	
	/**
	 * Spatial reference of the map.
	 */
	public SpatialReference getOsr();
	public String getMapId();	
}
