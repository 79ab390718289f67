/*
 * Abstract base for map implementations: its constructor loads one map's settings from the shared
 * XML configuration into protected fields that subclasses use. It reads tile size and the
 * first-zoom tile grid from the first mapDivProperty element. It reads the map's service, extent
 * and GIS server from the map's own element, and cache settings from global/cache. The layer list
 * comes from MapUtil, and the visibility methods then change those LayerData objects in place. The
 * extent is stored through setMapBound, which squares it, so mapWidth equals mapHeight after each
 * call.
 */
package com.velvalor.qlmap;

import com.velvalor.qlmap.model.GisServer;
import com.velvalor.qlmap.model.LayerData;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.File;
import java.util.List;

import org.dom4j.Element;
import org.gdal.osr.SpatialReference;

public abstract class BaseMap implements QlMap{
	protected final String ImageType = "png";
	protected String mapId;
	protected String CacheDir;
	protected boolean CacheEnabled;
	protected double MapXMin;
	protected double MapXMax;
	protected double MapYMin;
	protected double MapYMax;
	protected String mapService;
	
	protected List<LayerData> layerDataList;
	protected double mapWidth;
	protected double mapHeight;
	protected int imageWidth;//瓦片图像宽度
	protected int imageHeight;//瓦片图像高度
	protected int FirstZoomTileCols;//第一级缩放图像列数
	protected int FirstZoomTileRows;//第一级缩放图像行数
	protected GisServer gisServer;
	protected SpatialReference osr;
	protected Element mapXmlElm = null;//缓存地图xml文件中对应地图的配置结点，在之后的处理中多次要用到
	
	/**
	 * 从地图配置中读取瓦片尺寸、地图范围、GIS服务、缓存设置和图层列表
	 * @param mapId
	 */
	public BaseMap(String mapId){
		this.mapId = mapId;
		XmlContainer xc = new XmlContainer();
		Element root = xc.getDocument().getRootElement();
		// elementIterator(...).next() throws NoSuchElementException when the configuration has no
		// mapDivProperty element.
		Element mapDivProperty = root.elementIterator("mapDivProperty").next();
		String tileSize = mapDivProperty.attribute("TileSize").getValue();
		// One TileSize attribute sets both tile dimensions, so tiles start out square unless the
		// setters change them later.
		this.imageWidth = Integer.parseInt(tileSize);
		this.imageHeight = Integer.parseInt(tileSize);
		
		this.mapXmlElm = xc.getMapElement(mapId);
		// The service attribute is optional; mapService stays null when it is absent.
		if(this.mapXmlElm.attribute("service") != null){
			this.mapService = this.mapXmlElm.attribute("service").getValue();
		}
		Element options = this.mapXmlElm.elementIterator("options").next();
		// The extent is only parsed here; it is applied at the end of the constructor through
		// setMapBound, which squares it.
		double maxx = Double.valueOf(options.attribute("maxx").getValue());
		double maxy = Double.valueOf(options.attribute("maxy").getValue());
		double minx = Double.valueOf(options.attribute("minx").getValue());
		double miny = Double.valueOf(options.attribute("miny").getValue());
		
		Element propElm = root.element("mapDivProperty");
		this.FirstZoomTileCols = Integer.parseInt(propElm.attribute("FirstZoomTileCols").getValue());
		this.FirstZoomTileRows = Integer.parseInt(propElm.attribute("FirstZoomTileRows").getValue());
		
		// gisServerId is required: dom4j returns null for a missing attribute, so getValue() would
		// throw NullPointerException.
		String gisServerId = this.mapXmlElm.attribute("gisServerId").getValue();
		this.gisServer = xc.getServerById(gisServerId);
		
		Element global = root.element("global");
		Element cache = global.element("cache");
		// Boolean.valueOf yields true only for "true" in any letter case; any other value disables
		// the cache.
		setCacheEnabled(Boolean.valueOf(cache.attribute("enabled").getValue()));
		//每个地图使用缓存目录下以mapId命名的子目录
		this.CacheDir = cache.attribute("dir").getValue() + mapId + "/";
		File filePath = new File(this.CacheDir);
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		
		// No show type is passed, so initial layer visibility comes from each layer's defShow
		// attribute.
		this.layerDataList = MapUtil.getAllLayersByMapId(mapId);
		setMapBound(minx, maxx, miny, maxy);
	}

	/**
	 * 根据图层Id返回图层
	 * @param id
	 * @return
	 */
	public LayerData getLayerDataById(String id){
	    // Ids are matched ignoring case; the first match is returned, or null when none matches.
	    for(LayerData lyData:this.getAllLayers()){
            if(lyData.getId().equalsIgnoreCase(id)){
                    return lyData;
            }
	    }
	    return null;
	}

	/**
	 * 按指定的图层Id设置图层可见性
	 * @param showLayers '1-5','7-8','10'
	 */
	public void ChangeLayersVisible(String[] showLayers){
		// Hides every layer, then shows only those whose id equals an entry exactly. An entry such
		// as "1-5" matches only a layer whose id is literally "1-5".
		for (int k = 0; k < layerDataList.size(); k++){
			LayerData layerData = layerDataList.get(k);
			layerData.setVisible(false);
			for(String showLayer:showLayers){
				if(layerData.getId().equals(showLayer)){
					layerData.setVisible(true);
					break;
				}
			}
		}
	}
	
	/**
	 * 按指定的值设置图层可见性
	 * @param visLayers '111000...图层表达式'
	 */
	public void SetLayersVisible(String visLayers){
		// A null or empty expression makes every layer visible.
		if(visLayers == null || visLayers.equals("")){
			for(int i=0;i<this.getAllLayers().size();i++){
				this.getAllLayers().get(i).setVisible(true);
			}
			return;
		}
	    // Character i controls layer i, and any character other than '1' hides it. Layers beyond
	    // the string keep their visibility, and extra characters are ignored. With "101" on 5
	    // layers, layers 0 and 2 are shown, 1 is hidden, and 3 and 4 are unchanged.
	    for (int i = 0; i < visLayers.length() && i < this.getAllLayers().size(); i++){
	        if (visLayers.charAt(i) == '1'){
	            this.getAllLayers().get(i).setVisible(true);
	        }
	        else{
	        	this.getAllLayers().get(i).setVisible(false);
	        }
	    }		
	}
	
	/**
	 * 判断地图是否单幅底图
	 * @return
	 */
	public boolean hasRasterLayer() {
		boolean has = false;
		for(LayerData layerData :this.layerDataList){
			// True as soon as any visible layer has type "image", ignoring case.
			if(layerData.isVisible() && layerData.getType().equalsIgnoreCase("image")){
				has = true;
				break;
			}
		}
		return has;
	}
	
	/**
	 * 返回所图层列表
	 * @return
	 */
	public List<LayerData> getAllLayers(){
		return this.layerDataList;
	}	
	
	/**
	 * 设置地图的四至边界
	 * @param minx
	 * @param maxx
	 * @param miny
	 * @param maxy
	 */
	public void setMapBound(double minx, double maxx, double miny, double maxy) {
		this.MapXMin = minx;
		this.MapXMax = maxx;
		this.MapYMin = miny;
		this.MapYMax = maxy;
		this.mapWidth = this.MapXMax - this.MapXMin;
		this.mapHeight = this.MapYMax - this.MapYMin;
		double temp;
		// Pads the shorter side equally on both ends to make the extent square. For x 0..100 and y
		// 0..40, temp is 30 and y becomes -30..70. Equal sides take the else branch with temp 0.
		if (this.mapWidth < this.mapHeight) {
			temp = (this.mapHeight - this.mapWidth) / 2;
			this.MapXMin = this.MapXMin - temp;
			this.MapXMax = this.MapXMax + temp;
			this.mapWidth = this.mapHeight;
		} else {
			temp = (this.mapWidth - this.mapHeight) / 2;
			this.MapYMin = this.MapYMin - temp;
			this.MapYMax = this.MapYMax + temp;
			this.mapHeight = this.mapWidth;
		}		
	}	
	
	/**
	 * 启用缓存
	 * @return
	 */
	public boolean isCacheEnabled() {
		return CacheEnabled;
	}
	public void setCacheEnabled(boolean cacheEnabled) {
		CacheEnabled = cacheEnabled;
	}

	public String getMapService() {
		return mapService;
	}
	public void setMapService(String mapService) {
		this.mapService = mapService;
	}
	public String getMapId() {
		return mapId;
	}
		
	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	public GisServer getGisServer() {
		return this.gisServer;
	}
}
