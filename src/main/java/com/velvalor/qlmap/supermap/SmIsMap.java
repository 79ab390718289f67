/*
 * Implements BaseMap's map operations on a SuperMap server map: tile images come from
 * MapImpl.viewByBounds and feature lookups come from DataImpl queries. Before each tile request,
 * the sub-layers of mapParameter's first layer are reordered and their visibility is synced to
 * layerDataList and the zoom level, and then a new MapParameter is built from it for the call.
 * Identify searches turn a bounding box into a rectangle geometry and map each feature's
 * configured id and display fields into IdentData. processRequest applies the request's layer
 * visibility, runs configured actions that are loaded by class name, and turns caching off when a
 * request changes what is drawn.
 */
package com.velvalor.qlmap.supermap;

import com.esri.aims.mtier.model.map.layer.renderer.Renderer;
import com.esri.aims.mtier.model.workspace.SDEWorkspace;
import com.velvalor.qlmap.BaseMap;
import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.model.ColorValueRange;
import com.velvalor.qlmap.model.FeatureData;
import com.velvalor.qlmap.model.IdentData;
import com.velvalor.qlmap.model.LayerData;
import com.velvalor.qlmap.service.DynamicLayer;
import com.velvalor.qlmap.service.RasterFile;
import com.velvalor.qlmap.service.ShadowData;
import com.velvalor.qlmap.utils.CommUtil;
import com.velvalor.qlmap.utils.ProjcsUtil;
import com.velvalor.qlmap.utils.StringUtil;
import com.velvalor.qlmap.utils.XmlContainer;
import com.supermap.services.components.DataException;
import com.supermap.services.components.commontypes.Feature;
import com.supermap.services.components.commontypes.Geometry;
import com.supermap.services.components.commontypes.ImageOutputOption;
import com.supermap.services.components.commontypes.Layer;
import com.supermap.services.components.commontypes.LayerCollection;
import com.supermap.services.components.commontypes.MapImage;
import com.supermap.services.components.commontypes.MapParameter;
import com.supermap.services.components.commontypes.OutputFormat;
import com.supermap.services.components.commontypes.QueryParameter;
import com.supermap.services.components.commontypes.Rectangle;
import com.supermap.services.components.commontypes.Rectangle2D;
import com.supermap.services.components.commontypes.ReturnType;
import com.supermap.services.components.commontypes.SpatialQueryMode;
import com.supermap.services.components.impl.DataImpl;
import com.supermap.services.components.impl.MapImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.gdal.osr.SpatialReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmIsMap extends BaseMap{
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	protected MapImpl mapc;
	protected DataImpl dataImpl; 
	protected String defaultMapName;
	/**
	 * Template parameters for the map; getImageURL changes the order and visibility of its first
	 * layer's subLayers in place before building a new MapParameter from it.
	 */
	protected MapParameter mapParameter=null;
	/**
	 * Static, so a single map is shared by every SmIsMap instance.
	 */
	protected static Map<String,Object> cacheMap = new ConcurrentHashMap<String,Object>(); 

	public SmIsMap(String mapId) {
		super(mapId);
	}

	public void AddDynamicLayerFromSde(SDEWorkspace sdew, String dataname,
			String id, Renderer render) {

	}

	public void AddDynamicLayerFromShpfile(String workspace, String dataname,
			String id, Renderer render) {

	}

	public void AddRasterLayer(String workspace, String dataname, String id) {

	}

	/**
	 * Concatenates the hits of each visible layer that is not a Label layer, in layerDataList
	 * order, so a feature can appear once for each layer that holds it. The result is an empty
	 * list when nothing matches.
	 */
	public List<IdentData> DataSearchAllLayer(String minX, String maxX,
			String minY, String maxY) {
		List<IdentData> idList =new ArrayList<IdentData>();
		for (int i = 0; i < layerDataList.size(); i++) {
			LayerData ldata = layerDataList.get(i);
			if (ldata.isVisible() == false || ldata.getType().equalsIgnoreCase("Label")) {
				// 略过不显示的图层
				continue;
			}
			idList.addAll(DataSearchLayer(minX, maxX, minY, maxY, ldata));
		}
		return idList;
	}

	/**
	 * 查询一个图层里与矩形相交的要素
	 */
	private List<IdentData> DataSearchLayer(String minX, String maxX,
			String minY, String maxY, LayerData ldata) {
		List<IdentData> idList =new ArrayList<IdentData>();
		Rectangle2D rect=new Rectangle2D();
		rect.setTop(Double.parseDouble(maxY));
		rect.setBottom(Double.parseDouble(minY));
		rect.setLeft(Double.parseDouble(minX));
		rect.setRight(Double.parseDouble(maxX));
		Geometry geo=Geometry.fromRect2D(rect);

		// Layer ids have the form dataset@datasource, with an optional #suffix after the
		// datasource, so "Roads@World#2" gives dataset Roads and datasource World. An id without @
		// throws ArrayIndexOutOfBoundsException.
		String datasource = ldata.getId().split("@")[1];
		int p = datasource.lastIndexOf("#");
		if (p != -1) {
			datasource = datasource.substring(0, p);
		}
		String dataset = ldata.getId().split("@")[0];
		// Only the id field and the display field are requested; findIndex then finds each of them
		// by name in every returned feature, ignoring case.
		String field[]=new String[2];
		field[0]=ldata.getPropertyId();
		field[1]=ldata.getShowProperty();
		List<Feature> fList = null;
		try {
			fList = dataImpl.getFeature(datasource, dataset, geo, SpatialQueryMode.INTERSECT, field);
		} catch (DataException e) {
			throw new RuntimeException("查询图层数据时出错", e);
		}
		for(Feature f:fList){
			IdentData iData= new IdentData();
			System.out.println(ldata.getName());
			iData.setFeatureCd(f.fieldValues[findIndex(f.fieldNames, field[0])]);
			iData.setFeatureName(f.fieldValues[findIndex(f.fieldNames, field[1])]);
			iData.setLayerId(ldata.getId());
			iData.setLayerName(ldata.getName());
			iData.setMaxX(f.geometry.getBounds().getRight());
			iData.setMinX(f.geometry.getBounds().getLeft());
			iData.setMinY(f.geometry.getBounds().getBottom());
			iData.setMaxY(f.geometry.getBounds().getTop());
			idList.add(iData);
		}
		return idList;
	}

	/**
	 * 查询指定图层的属性
	 */
	public List<IdentData> DataSearchOnLayer(String minX, String maxX,
			String minY, String maxY, String layerId) {
		return DataSearchLayer(minX, maxX, minY, maxY, getLayerDataById(layerId));
	}

	/**
	 * 查询第一个有结果的可见图层的属性
	 */
	public List<IdentData> DataSearchOnTop(String minX, String maxX,
			String minY, String maxY) {
		List<IdentData> idList =new ArrayList<IdentData>();
		// Layers are tried in layerDataList order and the first non-empty result wins; if every
		// visible layer is empty, the last empty result is returned.
		for (int i = 0; i < layerDataList.size(); i++) {
			LayerData ldata = layerDataList.get(i);
			if (ldata.isVisible() == false || ldata.getType().equalsIgnoreCase("Label")) {
				// 略过不显示的图层
				continue;
			}
			idList = DataSearchLayer(minX, maxX, minY, maxY, ldata);
			if (idList.size() > 0)
				break;
		}
		return idList;
	}

	public void HighLight(String layerId, String highId) {

	}

	public List<ColorValueRange> Shadow(String layerId,
			Map<String, Double> values) {
		return null;
	}
	
	/**
	 * True when the first layer of mapParameter has a sub-layer whose name equals id exactly.
	 */
	public boolean checkLayerInMap(String id) {
		if(getLayerByID(id)==null)
			return false;
		else
			return true;
	}
	
	private Layer getLayerByID(String id){
		for(int i=0;i<mapParameter.layers.get(0).subLayers.size();i++){
			Layer layer = mapParameter.layers.get(0).subLayers.get(i);
			if (layer.name.equals(id)) {
				return layer;
			}
		}
		return null;
	}

	public void doFilter(String filterId) {
		
	}
	public List<FeatureData> getFDataList(HttpServletRequest request,String layerId) {
		LayerData layerData=getLayerDataById(layerId);
		// Queries the whole dataset by name with no spatial filter, so every feature of the layer
		// is returned.
		QueryParameter qpara=new QueryParameter();
		qpara.name=layerId.split("@")[0];
		String field[]=new String[2];
		field[0]=layerData.getPropertyId();
		field[1]=layerData.getShowProperty();
		if(field[0]==null)
			throw new RuntimeException("MapId：+"+getMapId()+",图层ID:"+layerId+",的配置里的propertyId属性为空。");
		if(field[1]==null)
			throw new RuntimeException("MapId：+"+getMapId()+",图层ID:"+layerId+",的配置里的property属性为空。");
		qpara.fields = field;
		String datasource = layerId.split("@")[1];
		int p = datasource.lastIndexOf("#");
		if (p != -1) {
			datasource = datasource.substring(0, p);
		}
		List<Feature> fList = null;
		try {
			fList = dataImpl.getFeature(datasource,qpara);
		} catch (DataException e) {
			throw new RuntimeException("查询图层数据出错", e);
		}
		List<FeatureData> fdList=new ArrayList<FeatureData>();
		for(Feature f:fList){
			FeatureData fd=new FeatureData();
			fd.setCd(f.fieldValues[findIndex(f.fieldNames, field[0])]);
			fd.setName(f.fieldValues[findIndex(f.fieldNames, field[1])]);
			fd.setCenterX(f.geometry.getCenter().x);
			fd.setCenterY(f.geometry.getCenter().y);
			Rectangle2D reg2d=f.geometry.getBounds();
			fd.setMaxX(reg2d.getRight());
			fd.setMinX(reg2d.getLeft());
			fd.setMaxY(reg2d.getTop());
			fd.setMinY(reg2d.getBottom());
			
			fdList.add(fd);
		}
		return fdList;
	}
	
	/**
	 * Linear search that ignores case and returns the first matching position; with no match it
	 * returns sarr.length. Example: fields [SMID, NAME] with key "name" give 1.
	 */
	private int findIndex(String sarr[],String key){
		int i=0;
		for(String fn:sarr){
			if(fn.equalsIgnoreCase(key))
				break;
			i++;
		}
		return i;
	}
	
	/**
	 * 对图层进行排序
	 */
	private void orderLayer() {
		// Walking layerDataList from last to first and moving each layer found to index 0 leaves
		// them at the head in layerDataList order. For A, B, C it moves C, then B, then A to the
		// front, giving A, B, C; sub-layers without configuration keep their relative order behind
		// them.
		LayerCollection layerColl = mapParameter.layers.get(0).subLayers;
		
		
		for (int k = layerDataList.size() - 1; k >= 0; k--) {
			LayerData layerData = layerDataList.get(k);
			
			int index = layerColl.indexOf(layerData.getId());
			if(index!=-1)
				layerColl.move(index, 0);
		}
	}

	private void syncLayerVisible(int level) {
		List<Integer> delLayerIndex = new ArrayList<Integer>();
		LayerCollection layerColl = mapParameter.layers.get(0).subLayers;
		// Every sub-layer is first marked visible, then the indexes of those to hide are
		// collected: those with no configuration, those switched off, and those whose level limits
		// exclude the requested level. Example: limits 3..8 hide the layer at levels 2 and 9 and
		// show it at level 5.
		for (int k = 0; k < layerColl.size(); k++) {
			Layer layer = layerColl.get(k);
			layer.visible = true;
			LayerData layerData = getLayerDataById(layer.name);
			if (layerData == null){
				delLayerIndex.add(k);
				continue;
			}

			boolean visible = layerData.isVisible() && level >= layerData.getLimitMinLevel()
					&& level <= layerData.getLimitMaxLevel();
			if (!visible) {
				delLayerIndex.add(k);
			} else {
				layer.visible = true;
			}
		}
		Collections.sort(delLayerIndex);
		for (int i = delLayerIndex.size() - 1; i >= 0; i--) {
			int index = delLayerIndex.get(i);
			layerColl.get(index).visible=false;
		}
	}
	
	public String getImageByCache(int column, int row, int level) {
		StringBuffer visLayers = new StringBuffer();
		for (LayerData layerData : layerDataList) {
			visLayers.append(layerData.isVisible() ? "1" : "0");
		}

		// The name encodes the map, level, column, row and one 0/1 digit per configured layer's
		// visibility, followed by the ImageType extension. For three layers that are visible,
		// hidden and visible, the digits are 101, so each visibility combination caches its own
		// tile file.
		String tile_name = mapId + "__" + level + "_" + column + "_" + row
				+ "_" + visLayers + "." + ImageType;
		String CacheFile = CacheDir + tile_name;
		File fs = new File(CacheFile);
		// An existing file is reused without contacting the server; otherwise the rendered image
		// is copied from its URL, and a failed copy throws.
		if (!fs.exists()) {
			String imgURL = getImageURL(column, row, level);
			if (CommUtil.copy(imgURL, CacheFile) == false) {
				throw new RuntimeException("从SuperMap服务器获取图片到本地失败");
			}
		}
		return CacheFile;
	}

	public String getImageURL(int column, int row, int level) {
		// Order and visibility must be applied before mapParameter is used to build the request
		// parameters below, so that the rendered tile reflects them.
		orderLayer();
		syncLayerVisible(level);
		
		// t = 2^(level-1) is the zoom factor along each axis. Example: mapWidth 1000,
		// FirstZoomTileRows 2 and level 2 give t 2 and a tile width of 250, so column 1 spans
		// MapXMin+250 to MapXMin+500. Rows count downward from MapYMax, so row 0 is the top strip.
		double t = Math.pow(2, 1.0*(level-1));
		double cXMin = MapXMin + this.mapWidth / (t * FirstZoomTileRows) * column;
		double cXMax = MapXMin + this.mapWidth / (t * FirstZoomTileRows) * (column+1);
		double cYMin = MapYMax - this.mapHeight / (t * FirstZoomTileCols) * (row+1);
		double cYMax = MapYMax - this.mapHeight / (t * FirstZoomTileCols) * row;
		
		MapParameter mapParam = new MapParameter(mapParameter);
		ImageOutputOption imgOpt=new ImageOutputOption(OutputFormat.PNG);
		// Asks for a PNG returned as a URL with the server cache flag off; getImageByCache then
		// downloads that URL.
		mapParam.returnType = ReturnType.URL;
		mapParam.cacheEnabled=false;
		mapParam.viewer=new Rectangle(0, 0, this.imageWidth, this.imageHeight);
		Rectangle2D reg2d=new Rectangle2D();
		reg2d.setLeft(cXMin);
		reg2d.setRight(cXMax);
		reg2d.setTop(cYMax);
		reg2d.setBottom(cYMin);
		
		MapImage mapImage = null;
		try {
			mapImage = mapc.viewByBounds(reg2d, mapParam, imgOpt);			
		} catch (Exception e) {
			logger.error("获取地图图片时出错", e);
			throw new RuntimeException ("获取地图图片时出错",e);
		}
		String url=mapImage.imageUrl;
		return url;
	}
	public String getLegendByCache(int level) {
		return null;
	}

	public String getLegendURL(int level) {
		return null;
	}
	public SpatialReference getOsr(){
        // 定义空间投影信息对象
        try {
			// A projected system is resolved by its EPSG code; otherwise a geographic system is
			// built field by field, passing the inverse flattening 1/flatten, so a flatten of
			// 1/298.257 becomes 298.257.
			if (mapParameter.prjCoordSys.projection != null){
					osr = ProjcsUtil.SRID2Osr(mapParameter.prjCoordSys.epsgCode);
			}
			else{
				osr = ProjcsUtil.newOsr();
				osr.SetGeogCS(mapParameter.prjCoordSys.coordSystem.name,
						mapParameter.prjCoordSys.coordSystem.datum.name,
						mapParameter.prjCoordSys.coordSystem.datum.spheroid.name,
						mapParameter.prjCoordSys.coordSystem.datum.spheroid.axis,
						1.0 / mapParameter.prjCoordSys.coordSystem.datum.spheroid.flatten,
						mapParameter.prjCoordSys.coordSystem.primeMeridian.name,
						mapParameter.prjCoordSys.coordSystem.primeMeridian.longitudeValue,
						mapParameter.prjCoordSys.coordSystem.unit.name());
			}
		} catch (UnsatisfiedLinkError e) {
			// Linking errors from the native GDAL library are caught separately; both kinds of
			// failure are only logged, and the osr field is returned as it stands.
			logger.error("地图["+mapId+"]投影信息转换失败,GDAL库报错："+e.getLocalizedMessage());
		} catch (Exception e) {
			logger.error("地图["+mapId+"]投影信息转换失败："+e.getLocalizedMessage());
		}
        return osr;
	}
	/**
	 * 处理用户的请求
	 * @param request
	 */
	public void processRequest(HttpServletRequest request){
		// actionName selects a configured Action whose type drives the first branch below;
		// actionType from the request separately selects highLight or filter.
		String visLayers = request.getParameter("visLayers");
		String actionName = request.getParameter("actionName");  //操作名称
		String actionType = request.getParameter("actionType"); //用户操作的类型:(filter,highLight)
		String mapActionType="";
		Action mapAction = null;

		if (actionName != null && !actionName.equals("")) {
			XmlContainer xmlc = new XmlContainer();
			mapAction = xmlc.getMapAction(this.mapId, actionName);
			mapActionType = mapAction.getActionType();  // 当前操作(DynLayer,DynRaster,shadow)
		}

		if (actionType == null)
			actionType = "";
		boolean hasDynLayer=false;
        //设置图层的可见性
		this.SetLayersVisible(visLayers);
		if (mapActionType.equalsIgnoreCase("DynRaster")) {
			if(getLayerDataById(mapAction.getManageLayerId()).isVisible() == false)
				return;			
			RasterFile rasterFile = null;
			
			try {
				// The action class named in the configuration is created by reflection and needs a
				// public no-argument constructor; any failure is rethrown unchecked.
				rasterFile = (RasterFile) Class.forName(
						mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			String rasterFilePath = rasterFile.GetRasterFilePath(request,
					this.mapId);
			if (rasterFilePath != null && !rasterFilePath.equals("")) {
				String rasterPath = StringUtil.ExtractPath(rasterFilePath);
				String rasterName = StringUtil.ExtractFileName(rasterFilePath);
				this.AddRasterLayer(rasterPath, rasterName, mapAction
						.getManageLayerId());
				hasDynLayer=true;
			}
		} else if (mapActionType.equalsIgnoreCase("DynLayer")) { //动态layer
			if(getLayerDataById(mapAction.getManageLayerId()).isVisible() == false)
				return;
			
			DynamicLayer dynLayer = null;
			try {
				dynLayer = (DynamicLayer) Class
						.forName(mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			int wsType = dynLayer.GetWorkspaceType(request, mapId);
			if (wsType == DynamicLayer.WS_SDE) { // SDE workspace
				Renderer render = dynLayer.GetRenderer(request, mapId);
				SDEWorkspace sdew = dynLayer.GetSDEWorkspace(request, mapId);
				String dsName = dynLayer.GetDataSetName(request, mapId);
				this.AddDynamicLayerFromSde(sdew, dsName, mapAction.getManageLayerId(), render);
				hasDynLayer=true;
			} else if (wsType == DynamicLayer.WS_SHPFILE) { // Shpfile workspace
				String wsPath = dynLayer.GetShpFileWorkspace(request, mapId);
				String dsName = dynLayer.GetDataSetName(request, mapId);
				Renderer render = dynLayer.GetRenderer(request, mapId);
				if (wsPath != null && dsName != null) {
					this.AddDynamicLayerFromShpfile(wsPath, dsName, mapAction
							.getManageLayerId(), render);
	                hasDynLayer=true;					
				}
			} else {// 无法识别workspace的类型，报错
				System.err.println("不能识别动态图层的类型");
				throw new RuntimeException("不能识别动态图层的类型");
			}
		}else if (mapActionType.equals("shadow")) {
			if(getLayerDataById(mapAction.getManageLayerId()).isVisible() == false)
				return;
			ShadowData shadowData=null;
			try {
				shadowData = (ShadowData) Class.forName(
						mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			Map<String,Double> valueMap=shadowData.GetShadowData(request, this.mapId);
			
			List<ColorValueRange> colorVRList=Shadow(mapAction.getManageLayerId(),valueMap);
			
			request.getSession().setAttribute(this.mapId+"-"+actionName+"-shadowColorRange", colorVRList);  
			this.setCacheEnabled(false);
		}
		if (actionType.equals("highLight")) {//对选中的要素动态高亮显示
			String highLightId = request.getParameter("id");
			if (highLightId != null && !highLightId.equals("")) {
				String layer=request.getParameter("layer");
				this.HighLight(layer,highLightId);  //亮显高亮图层数据
			}
			this.setCacheEnabled(false); 
		}else if(actionType.equalsIgnoreCase("filter")){
			String filterId = request.getParameter("id");
			if (filterId != null && !filterId.equals("")) {
				this.doFilter(filterId);
			}

			this.setCacheEnabled(false); 
		}
		
		if (hasDynLayer){
			this.setCacheEnabled(false); //加入dynamic layer或dynamic raster后禁用cache
		}
	}
}
