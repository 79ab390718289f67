/*
 * Serves a map through an ArcGIS Server MapServer port. It turns HTTP request parameters into
 * layer visibility, dynamic-layer, shading, highlight and filter actions. It exports map tiles,
 * caches tile and legend images on disk, and runs spatial and attribute queries that return
 * feature codes, names and bounds. The shared MapDescription is the central state: processRequest
 * and HighLight change its layers' visibility and selections, and getImageURL then sets its extent
 * for each tile and exports it, so a request's actions must be processed before its tiles are
 * fetched. The query methods build a SpatialFilter or QueryFilter and map the returned records
 * into IdentData or FeatureData, using each layer's configured code and name fields.
 */
package com.velvalor.qlmap.ags.ws;

import com.esri.aims.mtier.model.map.layer.renderer.Renderer;
import com.esri.aims.mtier.model.workspace.SDEWorkspace;
import com.esri.arcgisws.EnvelopeN;
import com.esri.arcgisws.EsriSearchOrder;
import com.esri.arcgisws.EsriSpatialRelEnum;
import com.esri.arcgisws.FIDSet;
import com.esri.arcgisws.Field;
import com.esri.arcgisws.ImageDescription;
import com.esri.arcgisws.LayerDescription;
import com.esri.arcgisws.MapDescription;
import com.esri.arcgisws.MapImage;
import com.esri.arcgisws.MapLayerInfo;
import com.esri.arcgisws.MapServerIdentifyResult;
import com.esri.arcgisws.MapServerInfo;
import com.esri.arcgisws.MapServerPort;
import com.esri.arcgisws.PointN;
import com.esri.arcgisws.PolygonN;
import com.esri.arcgisws.PolylineN;
import com.esri.arcgisws.PropertySetProperty;
import com.esri.arcgisws.QueryFilter;
import com.esri.arcgisws.Record;
import com.esri.arcgisws.RecordSet;
import com.esri.arcgisws.Segment;
import com.esri.arcgisws.SpatialFilter;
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

public abstract class AgsWsMap extends BaseMap {
	/**
	 * Passes the map id to BaseMap; the methods here read it as mapId to look up actions, to name
	 * cache files and to build error text.
	 */
	public AgsWsMap(String mapId){
		super(mapId);
	}
	/**
	 * Named after the runtime subclass, so log lines show the concrete map class.
	 */
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Static, so one map is shared by every instance of every subclass; the concurrent map allows
	 * access from parallel requests.
	 */
	protected static Map<String,Object> cacheMap = new ConcurrentHashMap<String,Object>();
	// 用于保存ArcGIS Server的MapServer服务对象。
	protected MapServerPort mapServer;
	// 用于保存地图服务的元数据信息对象。
	protected MapServerInfo mapSrvInfo;
	// 地图描述对象
	protected MapDescription mapDesc;
	// 图片描述对象
	protected ImageDescription imgDesc;
	// 默认的地图名称
	protected String defaultMapName;

	/**
	 * 
	 * 功能描述：根据用户的请求，添加动态图层或是执行其它动作
	 */
	public void processRequest(HttpServletRequest request) {
		// 获取客户端可见的图层集合字符串
		String visLayers = request.getParameter("visLayers");
		// 获取动作名称
		String actionName = request.getParameter("actionName");
		// 获取动作类型
		String actionType = request.getParameter("actionType");
		// Stays empty when no actionName is sent, so none of the DynRaster, DynLayer or shadow
		// branches run and only actionType is handled; mapAction is dereferenced only inside those
		// branches.
		String mapActionType = "";
		Action mapAction = null;
		// 如果动作名称不为空则按照动作名称获取动作，再获取动作类型
		if (actionName != null && !actionName.equals("")) {
			// Looks up the action configured for this map under the given name; its type selects
			// the branch below, and its manageLayerId and actionClass drive that branch.
			XmlContainer xmlc = new XmlContainer();
			mapAction = xmlc.getMapAction(mapId, actionName);
			mapActionType = mapAction.getActionType();
		}
		// 如果动作类型为空，赋予其空字符串。主要是为了后面比较
		if (actionType == null) {
			actionType = "";
		}
		// Set only when a raster or dynamic layer was actually added, so the cache is turned off
		// at the end only in that case.
		boolean hasDynLayer = false;
		// 设置图层的可见性
		this.SetLayersVisible(visLayers);
		// 如果动作类型为动态栅格图片，则根据用户的请求参数，通过增加动态栅格图片图层对象来显示栅格图片。
		if (mapActionType.equalsIgnoreCase("DynRaster")) {
			// 如果动作对应的图层不可见则直接返回
			if (!getLayerDataById(mapAction.getManageLayerId()).isVisible())
				return;
			// Visibility from visLayers is applied just before this check, so it sees the client's
			// current state; a hidden managed layer ends the whole request here, skipping
			// highlight and filter handling and leaving the cache setting untouched.
			RasterFile rasterFile = null;
			try {
				// The action class is loaded by name and built with its no-argument constructor; a
				// missing class, a failing constructor or a ClassCastException from the wrong type
				// is rethrown unchecked.
				rasterFile = (RasterFile) Class.forName(mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// A null or empty path adds nothing, so hasDynLayer stays false and this branch does
			// not switch caching off.
			String rasterFilePath = rasterFile.GetRasterFilePath(request, mapId);
			if (rasterFilePath != null && !rasterFilePath.equals("")) {
				// Splits the full path into the workspace directory and the raster name, which
				// AddRasterLayer takes separately.
				String rasterPath = StringUtil.ExtractPath(rasterFilePath);
				String rasterName = StringUtil.ExtractFileName(rasterFilePath);
				// 增加动态栅格图层
				this.AddRasterLayer(rasterPath, rasterName, mapAction.getManageLayerId());
				hasDynLayer = true;
			}

		} else if (mapActionType.equalsIgnoreCase("DynLayer")) {
			// 如果动作对应的图层不可见则直接返回
			if (!getLayerDataById(mapAction.getManageLayerId()).isVisible())
				return;
			DynamicLayer dynLayer = null;
			try {
				dynLayer = (DynamicLayer) Class.forName(mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// 获取工空间的类型，判断是SDE工作空间(2)还是Shapefile工作空间(1)
			int wsType = dynLayer.GetWorkspaceType(request, mapId);
			if (wsType == DynamicLayer.WS_SHPFILE) {
				// 获取Shapefile工作空间路径
				String wsPath = dynLayer.GetShpFileWorkspace(request, mapId);
				// 获取数据集名称
				String dsName = dynLayer.GetDataSetName(request, mapId);
				// 获取渲染器对象
				Renderer render = dynLayer.GetRenderer(request, mapId);
				// Shapefile layers are added only when both the workspace path and the dataset
				// name are present, and the renderer is passed on unchecked; the SDE branch below
				// has no such check and always marks a dynamic layer.
				if (wsPath != null && dsName != null) {
					// 增加动态地图图层
					this.AddDynamicLayerFromShpfile(wsPath, dsName, mapAction.getManageLayerId(), render);
					hasDynLayer = true;
				}
			}else if(wsType == DynamicLayer.WS_SDE){
				// 获取渲染器对象
				Renderer render = dynLayer.GetRenderer(request, mapId);
				// 获取SDE工空间对象
				SDEWorkspace sdew = dynLayer.GetSDEWorkspace(request, mapId);
				// 获取数据集名称
				String dsName = dynLayer.GetDataSetName(request, mapId);
				this.AddDynamicLayerFromSde(sdew, dsName, mapAction.getManageLayerId(), render);
				hasDynLayer = true;
			} else {
				System.err.println("不能识别动态图层的类型");
				throw new RuntimeException("不能识别动态图层的类型");
			}
		}// 动作类型为着色动作时
		else if (mapActionType.equals("shadow")) {
			// 如果动作对应的图层不可见则直接返回
			if (!getLayerDataById(mapAction.getManageLayerId()).isVisible())
				return;
			// The action class returns a map of string keys to numbers. Shadow applies them to the
			// managed layer and returns colour ranges, which are kept in the session under
			// mapId-actionName-shadowColorRange (for example m1-rain-shadowColorRange). Unlike the
			// two branches above, this type is compared case-sensitively.
			ShadowData shadowData = null;
			try {
				shadowData = (ShadowData) Class.forName(mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// 获取着色的数据
			Map<String, Double> valueMap = shadowData.GetShadowData(request, mapId);
			// 调用着色的具体实现方法
			List<ColorValueRange> colorVRList = this.Shadow(mapAction.getManageLayerId(), valueMap);
			//保存着色后颜色范围图例相关的数据，颜色和范围值要用到
			request.getSession().setAttribute(mapId + "-" + actionName + "-shadowColorRange", colorVRList);
			// 如果改变了地图图层状态，就不从缓存中获取图片
			this.setCacheEnabled(false);
		}
		
		// Highlight and filter run after the layer actions, whichever branch ran. highLight is
		// matched case-sensitively and filter ignores case, and both switch caching off even when
		// no id is given.
		if (actionType.equals("highLight")) {
			// The id is compared with the layer's configured propertyId column and layer is the
			// layer id; an empty id leaves the selection unchanged.
			String highLightId = request.getParameter("id");
			if (highLightId != null && !highLightId.equals("")) {
				String layer = request.getParameter("layer");
				this.HighLight(layer, highLightId);
			}
			this.setCacheEnabled(false);
		} else if (actionType.equalsIgnoreCase("filter")) {
			String filterId = request.getParameter("id");
			if (filterId != null && !filterId.equals("")) {
				this.doFilter(filterId);
			}
			this.setCacheEnabled(false);
		}
		// The shadow branch already turned caching off itself; this covers only the branches that
		// added a layer.
		if (hasDynLayer)
			this.setCacheEnabled(false);
	}

	// 增加动态栅格图层
	public void AddRasterLayer(String workspace, String dataname, String id) {
		// All three layer-adding methods throw in this class, so DynRaster and DynLayer actions
		// fail unless a subclass overrides them; processRequest calls them only after the action
		// class has been instantiated.
		throw new RuntimeException("不支持的方法");
	}

	// 增加动态图层
	public void AddDynamicLayerFromSde(SDEWorkspace sdew, String dataname, String id, Renderer render) {
		throw new RuntimeException("不支持的方法");
	}
	
	// 增加动态图层
	public void AddDynamicLayerFromShpfile(String workspace, String dataname, String id, Renderer render) {
		throw new RuntimeException("不支持的方法");
	}

	private void orderLayer() {
	}

	/**
	 * checkInit and orderLayer run first, then syncLayerVisible applies the per-level visibility
	 * to mapDesc; any selection set by HighLight stays in the description that is exported.
	 */
	public String getImageURL(int column, int row, int level) {
		checkInit();
		this.orderLayer();
		this.syncLayerVisible(level);
		//计算当前切片的地图范围
		double t = Math.pow(2.0,(level-1.0)*1.0);
		double cXMin = this.MapXMin+mapWidth/(t*this.FirstZoomTileRows)*column;
		double cXMax = this.MapXMin+mapWidth/(t*FirstZoomTileRows)*(column+1);
		
		// Rows count down from MapYMax, so row 0 is the top strip. With MapYMax 90, mapHeight 180,
		// FirstZoomTileCols 1 and level 1, row 0 spans -90 to 90.
		double cYMin = MapYMax-mapHeight/(t*FirstZoomTileCols)*(row+1);
		double cYMax = MapYMax-mapHeight/(t*FirstZoomTileCols)*(row);
		// 地图显示范围对象
		EnvelopeN env = new EnvelopeN();
		// 地图最大X坐标，经度
		env.setXMax(cXMax);
		// 地图最小X坐标，经度
		env.setXMin(cXMin);
		// 地图最大Y坐标，维度
		env.setYMax(cYMax);
		// 地图最小Y坐标，维度
		env.setYMin(cYMin);
		// The extent is written into the shared mapDesc, so the description keeps the extent of
		// the last tile requested.
		mapDesc.getMapArea().setExtent(env);
		MapImage mapImage = null;
		try {
			// The server renders the image and returns a URL to it instead of the bytes; any
			// failure is logged and rethrown unchecked.
			mapImage = mapServer.exportMapImage(mapDesc, imgDesc);
		} catch (Exception e) {
			logger.error("获取地图图片时出错", e);
			throw new RuntimeException("获取地图图片时出错", e);
		}
		String url = mapImage.getImageURL();
		return url;
	}

	public String getImageByCache(int column, int row, int level) {
		// The key has one character per configured layer, in layerDataList order. For example,
		// visible, hidden, visible gives 101, so a cached tile is reused only for the same layer
		// combination.
		StringBuffer visLayers = new StringBuffer();
		for (LayerData layerData : this.layerDataList) {
			visLayers.append(layerData.isVisible() ? "1" : "0");
		}
		// For example, map id m1, level 3, column 5, row 2 and bits 101 give m1__3_5_2_101
		// followed by the ImageType extension. CacheDir is concatenated directly, so it needs its
		// trailing separator.
		String tile_name = mapId +"__" + level + "_" + column + "_" + row + "_" + visLayers + "." + ImageType;
		String CacheFile = this.CacheDir + tile_name;
		File fs = new File(CacheFile);
		// An existing file is returned without contacting the server; only the map id, level,
		// column, row and visibility bits form the key.
		if (fs.exists())
			return CacheFile;
		String imgURL = this.getImageURL(column, row, level);
		// 从服务器获取图片到本地
		if (CommUtil.copy(imgURL, CacheFile)) {
			return CacheFile;
		} else {
			throw new RuntimeException("从ArcServer服务器获取图片到本地失败");
		}
	}

	/**
	 * Linear search of the service's layer list, comparing each numeric layer ID as a string; it
	 * returns null when no layer has that ID, which checkLayerInMap turns into false.
	 */
	private MapLayerInfo getLayerByID(String id) {
		MapLayerInfo layer = null;
		for (int k = 0; k < mapSrvInfo.getMapLayerInfos().length; k++) {
			if (String.valueOf(mapSrvInfo.getMapLayerInfos()[k].getLayerID()).equals(id)) {
				layer = mapSrvInfo.getMapLayerInfos()[k];
				break;
			}
		}
		return layer;
	}

	public boolean checkLayerInMap(String id) {
		if (getLayerByID(id) == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same search, but it returns the array position, or -1 when no layer matches.
	 */
	private int getLayerIndexByID(String id) {
		int index = -1;
		for (int k = 0; k < mapSrvInfo.getMapLayerInfos().length; k++) {
			MapLayerInfo layer = mapSrvInfo.getMapLayerInfos()[k];
			if (String.valueOf(layer.getLayerID()).equals(id)) {
				index = k;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Every layer description is set visible first. Layers with no configured LayerData, layers
	 * the client hid, and layers outside their level range are then collected and set invisible;
	 * for example, a layer limited to levels 3-8 shows at level 5 but not at level 9.
	 */
	private void syncLayerVisible(int level) {
		List<Integer> delLayerIndex = new ArrayList<Integer>();
		for (int k = 0; k < mapDesc.getLayerDescriptions().length; k++) {
			LayerDescription layer = mapDesc.getLayerDescriptions()[k];
			layer.setVisible(true);
			LayerData layerData = this.getLayerDataById(String.valueOf(layer.getLayerID()));
			if (layerData == null) {
				delLayerIndex.add(k);
				continue;
			}
			boolean visible = layerData.isVisible()
					&& level >= layerData.getLimitMinLevel()
					&& level <= layerData.getLimitMaxLevel();
			if (!visible) {
				delLayerIndex.add(k);
				continue;
			} else {
				layer.setVisible(true);
			}
		}
		// The indexes are already gathered in ascending order; the reverse pass only sets each one
		// invisible and does not change the array.
		Collections.sort(delLayerIndex);
		for (int i = delLayerIndex.size() - 1; i >= 0; i--) {
			int index = delLayerIndex.get(i);
			mapDesc.getLayerDescriptions()[index].setVisible(false);
		}
	}

	public List<ColorValueRange> Shadow(String layerId, Map<String, Double> values) {
		return null;
	}
	
	/**
	 * Queries the FIDs of features whose configured propertyId column equals highId and stores
	 * them as the selection of the matching layer description, so the next exported tile shows
	 * them selected. layerId must parse as an integer, or a NumberFormatException is thrown.
	 */
	public void HighLight(String layerId, String highId) {
		QueryFilter queryfilter = new QueryFilter();
		LayerData ldata = this.getLayerDataById(layerId);
		// 转义单引号，防止拼接查询条件时被注入
		String safeHighId = highId == null ? null : highId.replace("'", "''");
		// For example, property CODE and id O'Neil give the clause CODE='O''Neil'.
		queryfilter.setWhereClause(ldata.getPropertyId() + "='" + safeHighId + "'");
		FIDSet fset = null;
		try {
			fset = mapServer.queryFeatureIDs(defaultMapName, Integer.parseInt(layerId), queryfilter);
		} catch (Exception e) {
			throw new RuntimeException("查询要素FID时出错", e);
		}
		// No result, a null FID array or an empty one returns without touching the description, so
		// any earlier selection stays in place.
		if (fset == null)
			return;
		if (fset.getFIDArray() == null)
			return;
		if (fset.getFIDArray().length <= 0)
			return;
		// Only the first description with that layer ID receives the selection.
		for (int k = 0; k < mapDesc.getLayerDescriptions().length; k++) {
			LayerDescription layer = mapDesc.getLayerDescriptions()[k];
			if (layer.getLayerID() == Integer.parseInt(layerId)) {
				layer.setSelectionFeatures(fset.getFIDArray());
				break;
			} else {
				continue;
			}
		}
	}

	public void checkInit() {

	}

	public String getLegendURL(int level) {
		checkInit();
		this.orderLayer();
		// 收集不需要图形显示的图层
		List<Integer> delLayerIndex = new ArrayList<Integer>();
		for (int k = 0; k < mapDesc.getLayerDescriptions().length; k++) {
			LayerDescription layer = mapDesc.getLayerDescriptions()[k];
			layer.setVisible(true);
			LayerData layerData = this.getLayerDataById(String.valueOf(layer.getLayerID()));
			// 如果图层在缓存文件里没有配置，就记录该图层
			if (layerData == null) {
				delLayerIndex.add(k);
				continue;
			}
			// A layer counts for the legend only if it is visible, marked legend-visible and
			// within its min-max level range.
			boolean visible = layerData.isVisible() && layerData.isLegendVisible() && level >= layerData.getLimitMinLevel() && level <= layerData.getLimitMaxLevel();
			if (!visible) {
				delLayerIndex.add(k);
				continue;
			} else {
				layer.setVisible(true);
			}
		}
		return "";
	}

	/**
	 * Uses the same disk cache scheme as tiles, keyed by the visibility bits and the level; for
	 * example, m1_legend_101_4 followed by ImageType.
	 */
	public String getLegendByCache(int level) {
		StringBuffer visLayers = new StringBuffer();
		for (LayerData layerData : this.layerDataList) {
			visLayers.append(layerData.isVisible() ? "1" : "0");
		}
		String leg_name = mapId + "_legend_" + visLayers.toString() + "_" + level + "." + ImageType;
		String CacheFile = this.CacheDir + leg_name;
		File fs = new File(CacheFile);
		if (fs.exists())
			return CacheFile;
		String legURL = this.getLegendURL(level);
		// 从服务器获取图例图片到本地
		if (CommUtil.copy(legURL, CacheFile)) {
			return CacheFile;
		} else {
			throw new RuntimeException("从服务器获取图例图片到本地失败");
		}
	}

	/**
	 * For each visible layer with a filterWhere setting, builds a where clause from the given id.
	 * The setting is a clause, optionally followed by ;addv:a,b and/or ;wrr:a,b parts that cut
	 * pieces out of the id. A clause containing '' gets the value placed between the quotes; any
	 * other clause gets the value appended.
	 */
	public void doFilter(String id) {
		List<LayerData> layerDataList = this.getAllLayers();
		for (int k = 0; k < layerDataList.size(); k++) {
			LayerData ld = layerDataList.get(k);// 获取其中一个图层
			String filterId = id;
			String filterWheres = ld.getFilterWhere();
			String filterWhere = "";
			if (filterWheres == null || filterWheres.trim().equals("")) {
				continue;
			} else {
				if (filterId != null && !filterId.equals("") && ld.isVisible()) {
					// A '' found after the first character marks a quoted clause, which makes a
					// single addv cut get wrapped in % wildcards.
					boolean fieldType = filterWheres.indexOf("''") > 0;
					if(filterWheres.indexOf(";")>0)//如果存在过滤截取字段的情况
					{
						String[] filterWS = filterWheres.split(";");
						filterWhere = filterWS[0];
						if(filterWS.length==2)//如果存在一个过滤字段
						{
							if(filterWS[1].indexOf("addv")!=-1)//判断是否是添加字段
							{
								String filterWhereTemp = filterWS[1].replace("addv:", "");
								String[] fwt = filterWhereTemp.split(",");
								// Here addv takes a start and a length: with id 4201050000 and
								// addv:0,4 the cut is 4201, which becomes %4201% for a quoted
								// clause.
								String filterIdTemp = filterId.substring(Integer.parseInt(fwt[0]), Integer.parseInt(fwt[1])+Integer.parseInt(fwt[0]));
								if (fieldType)
									filterId = "%" + filterIdTemp + "%";
								else
									filterId = filterIdTemp;
							}
							if(filterWS[1].indexOf("wrr")!=-1)//判断是否是加前缀添加字段
							{
								String filterWhereTemp = filterWS[1].replace("wrr:", "");
								String[] fwt = filterWhereTemp.split(",");
								// wrr takes a start and an end index and appends a trailing %:
								// with wrr:0,6 the id 4201050000 becomes 420105%.
								String filterIdTemp = filterId.substring(Integer.parseInt(fwt[0]),Integer.parseInt(fwt[1]));
								filterId = filterIdTemp+ "%";
							}
						}else if(filterWS.length==3)//如果过滤字段有两个
						{
							// With two extra parts, the first is read as addv and the second as
							// wrr, both with start and end indexes. The wrr piece is padded with
							// one _ per position up to 7, then the addv piece and a % follow: id
							// 4201050000 with addv:6,8 and wrr:0,4 gives 4201___00%.
							String filterWhereTemp = filterWS[1].replace("addv:", "");
							String[] fwt = filterWhereTemp.split(",");
							String filterIdTemp = filterId.substring(Integer.parseInt(fwt[0]), Integer.parseInt(fwt[1]));
							String filterWhereTemp1 = filterWS[2].replace("wrr:", "");
							String[] fwt1 = filterWhereTemp1.split(",");
							String filterIdTemp1 = filterId.substring(Integer.parseInt(fwt1[0]),Integer.parseInt(fwt1[1]));
							filterId = filterIdTemp1;
							for(int i=0;i<7-Integer.parseInt(fwt1[1]);i++){
								filterId +="_";
							}
							filterId +=filterIdTemp + "%";
						}
					}else
						filterWhere = filterWheres;
					// For example, CODE='' with the value 42% becomes CODE='42%', and a clause ID=
					// with id 7 becomes ID=7.
					if (filterWhere.indexOf("''") > 0)
						filterWhere = filterWhere.replace("''", "'" + filterId + "'");
					else
						filterWhere = filterWhere + filterId;
					System.out.println(ld.getName()+"  filterWhere  "+ filterWhere);
				}
			}
		}
	}

	/**
	 * Returns the code and name of every feature in every visible layer whose geometry intersects
	 * the given box, concatenated in getAllLayers order. Coordinates arrive as strings, and a
	 * non-numeric one throws NumberFormatException.
	 */
	public List<IdentData> DataSearchAllLayer(String minX, String maxX, String minY, String maxY) {
		checkInit();
		EnvelopeN env = new EnvelopeN();
		env.setXMax(Double.parseDouble(maxX));
		env.setYMax(Double.parseDouble(maxY));
		env.setXMin(Double.parseDouble(minX));
		env.setYMin(Double.parseDouble(minY));

		SpatialFilter sptlFilter = new SpatialFilter();
		sptlFilter.setFilterGeometry(env);
		sptlFilter.setSpatialRel(EsriSpatialRelEnum.esriSpatialRelIntersects);
		sptlFilter.setSearchOrder(EsriSearchOrder.esriSearchOrderSpatial);
		sptlFilter.setFilterOwnsGeometry(false);
		sptlFilter.setWhereClause("");
		sptlFilter.setSpatialRelDescription("");
		sptlFilter.setGeometryFieldName("");
		List<IdentData> idataList = new ArrayList<IdentData>();
		for (LayerData ldata : this.getAllLayers()) {
			if (!ldata.isVisible())
				continue;
			String nameField = ldata.getShowProperty();
			String cdField = ldata.getPropertyId();
			// A missing field setting on any visible layer fails the whole search, not just that
			// layer.
			if (cdField == null) {
				throw new RuntimeException("MapId：+" + this.getMapId() + ",图层ID:" + ldata.getId() + ",的配置里的propertyId属性为空。");
			}
			if (nameField == null) {
				throw new RuntimeException("MapId：+" + this.getMapId() + ",图层ID:" + ldata.getId() + ",的配置里的property属性为空。");
			}
			// The same filter object is reused for every layer; only its sub-fields change, which
			// limits each query to the code and name columns.
			sptlFilter.setSubFields(cdField + "," + nameField);
			RecordSet recordset = null;
			try {
				recordset = mapServer.queryFeatureData(defaultMapName, Integer.parseInt(ldata.getId()), sptlFilter);
			} catch (Exception e) {
				throw new RuntimeException("查询图层数据时出错", e);
			}

			for (Record rec : recordset.getRecords()) {
				String cd = "";
				String name = "";
				IdentData idata = new IdentData();
				// Values are paired with the record set's field list by position, and fields are
				// matched by name ignoring case; other fields are ignored, and a field not
				// returned leaves an empty string.
				for (int i = 0; i < rec.getValues().length; i++) {
					Field f = recordset.getFields().getFieldArray()[i];
					if (f.getName().equalsIgnoreCase(cdField)) {
						cd = rec.getValues()[i].toString();
					} else if (f.getName().equalsIgnoreCase(nameField)) {
						name = rec.getValues()[i].toString();
					}
				}
				idata.setFeatureCd(cd);
				idata.setFeatureName(name);
				idata.setLayerId(ldata.getId());
				idata.setLayerName(ldata.getName());
				idataList.add(idata);
			}
		}
		return idataList;
	}

	/**
	 * Walks the visible layers in getAllLayers order and returns the features of the first layer
	 * with any hit in the box. For example, if layers A and B both intersect, only A's features
	 * come back; an empty list means no visible layer had a hit.
	 */
	public List<IdentData> DataSearchOnTop(String minX, String maxX, String minY, String maxY) {
		checkInit();
		EnvelopeN env = new EnvelopeN();
		env.setXMax(Double.parseDouble(maxX));
		env.setYMax(Double.parseDouble(maxY));
		env.setXMin(Double.parseDouble(minX));
		env.setYMin(Double.parseDouble(minY));
		SpatialFilter sptlFilter = new SpatialFilter();
		sptlFilter.setFilterGeometry(env);
		sptlFilter.setSpatialRel(EsriSpatialRelEnum.esriSpatialRelIntersects);
		sptlFilter.setSearchOrder(EsriSearchOrder.esriSearchOrderSpatial);
		sptlFilter.setFilterOwnsGeometry(false);
		sptlFilter.setWhereClause("");
		sptlFilter.setSpatialRelDescription("");
		sptlFilter.setGeometryFieldName("");
		List<IdentData> idataList = new ArrayList<IdentData>();
		// 按照地图定义图的顺序，从上到下获取每个图层的要素信息
		for (LayerData ldata : this.getAllLayers()) {
			if (!ldata.isVisible())
				continue;// 如果图层不可见，则什么也不做
			int c = 0;
			try {
				// The count query lets layers with no hit be skipped without fetching their
				// records.
				c = mapServer.queryFeatureCount(defaultMapName, Integer.parseInt(ldata.getId()), sptlFilter);
			} catch (Exception e) {
				throw new RuntimeException("查询地图要素个数时出错", e);
			}
			if (c == 0)
				continue;
			String nameField = ldata.getShowProperty();
			String cdField = ldata.getPropertyId();
			if (cdField == null) {
				throw new RuntimeException("MapId：+" + this.getMapId() + ",图层ID:" + ldata.getId() + ",的配置里的propertyId属性为空。");
			}
			if (nameField == null) {
				throw new RuntimeException("MapId：+" + this.getMapId() + ",图层ID:" + ldata.getId() + ",的配置里的property属性为空。");
			}
			sptlFilter.setSubFields(cdField + "," + nameField);
			RecordSet recordset = null;
			try {
				recordset = mapServer.queryFeatureData(defaultMapName, Integer.parseInt(ldata.getId()), sptlFilter);
			} catch (Exception e) {
				throw new RuntimeException("查询图层数据时出错", e);
			}
			for (Record rec : recordset.getRecords()) {
				String cd = "";
				String name = "";
				IdentData idata = new IdentData();
				for (int i = 0; i < rec.getValues().length; i++) {
					Field f = recordset.getFields().getFieldArray()[i];
					if (f.getName().equalsIgnoreCase(cdField)) {
						cd = rec.getValues()[i].toString();
					} else if (f.getName().equalsIgnoreCase(nameField)) {
						name = rec.getValues()[i].toString();
					}
				}
				idata.setFeatureCd(cd);
				idata.setFeatureName(name);
				idata.setLayerId(ldata.getId());
				idata.setLayerName(ldata.getName());
				idataList.add(idata);
			}
			// 始终在发现有要素的时候就直接返回
			return idataList;
		}
		return idataList;
	}

	/**
	 * Same lookup limited to one configured layer, whatever its visibility; unlike the other two
	 * searches, this filter does not set filterOwnsGeometry.
	 */
	public List<IdentData> DataSearchOnLayer(String minX, String maxX, String minY, String maxY, String layerId) {
		checkInit();
		EnvelopeN env = new EnvelopeN();
		env.setXMax(Double.parseDouble(maxX));
		env.setYMax(Double.parseDouble(maxY));
		env.setXMin(Double.parseDouble(minX));
		env.setYMin(Double.parseDouble(minY));
		LayerData ldata = this.getLayerDataById(layerId);
		String nameField = ldata.getShowProperty();
		String cdField = ldata.getPropertyId();
		if (cdField == null) {
			throw new RuntimeException("MapId：+" + this.getMapId() + ",图层ID:" + ldata.getId() + ",的配置里的propertyId属性为空。");
		}
		if (nameField == null) {
			throw new RuntimeException("MapId：+" + this.getMapId() + ",图层ID:" + ldata.getId() + ",的配置里的property属性为空。");
		}
		SpatialFilter sptlFilter = new SpatialFilter();
		sptlFilter.setFilterGeometry(env);
		sptlFilter.setSpatialRel(EsriSpatialRelEnum.esriSpatialRelIntersects);
		sptlFilter.setSearchOrder(EsriSearchOrder.esriSearchOrderSpatial);
		sptlFilter.setWhereClause("");
		sptlFilter.setSpatialRelDescription("");
		sptlFilter.setGeometryFieldName("");
		sptlFilter.setSubFields(cdField + "," + nameField);
		RecordSet recordset = null;
		try {
			recordset = mapServer.queryFeatureData(defaultMapName, Integer.parseInt(ldata.getId()), sptlFilter);
		} catch (Exception e) {
			throw new RuntimeException("查询图层数据时出错", e);
		}
		List<IdentData> idataList = new ArrayList<IdentData>();
		for (Record rec : recordset.getRecords()) {
			String cd = "";
			String name = "";
			IdentData idata = new IdentData();
			for (int i = 0; i < rec.getValues().length; i++) {
				Field f = recordset.getFields().getFieldArray()[i];
				if (f.getName().equalsIgnoreCase(cdField)) {
					cd = rec.getValues()[i].toString();
				} else if (f.getName().equalsIgnoreCase(nameField)) {
					name = rec.getValues()[i].toString();
				}
			}
			idata.setFeatureCd(cd);
			idata.setFeatureName(name);
			idata.setLayerId(ldata.getId());
			idata.setLayerName(ldata.getName());
			idataList.add(idata);
		}
		return idataList;
	}

	/**
	 * Maps identify results to IdentData, using each result's layer configuration to decide which
	 * property is the code and which is the name. Bounds come straight from an envelope, from a
	 * point as a zero-size box, or from a segment's two endpoints; any other shape leaves them
	 * unset.
	 */
	private List<IdentData> processIdentifyResult(MapServerIdentifyResult[] identifyResults) {
		List<IdentData> identDataList = new ArrayList<IdentData>();
		for (MapServerIdentifyResult iResult : identifyResults) {
			IdentData identData = new IdentData();
			LayerData layerDataTemp = getLayerDataById(String.valueOf(iResult.getLayerID()));
			PropertySetProperty[] properties = iResult.getProperties().getPropertyArray();
			for (PropertySetProperty prop : properties) {
				if (prop.getKey().equalsIgnoreCase(layerDataTemp.getPropertyId())) {
					identData.setFeatureCd(prop.getValue().toString());
				} else if (prop.getKey().equalsIgnoreCase(layerDataTemp.getShowProperty())) {
					identData.setFeatureName(prop.getValue().toString());
				}
			}
			identData.setLayerName(layerDataTemp.getName());
			identData.setLayerId(layerDataTemp.getId());
			if (iResult.getShape() instanceof EnvelopeN) {
				EnvelopeN envn = (EnvelopeN) iResult.getShape();
				identData.setMinX(envn.getXMin());
				identData.setMaxX(envn.getXMax());
				identData.setMinY(envn.getYMin());
				identData.setMaxY(envn.getYMax());
			} else if (iResult.getShape() instanceof PointN) {
				PointN point = (PointN) iResult.getShape();
				identData.setMinX(point.getX());
				identData.setMaxX(point.getX());
				identData.setMinY(point.getY());
				identData.setMaxY(point.getY());
			} else if ((Object) iResult.getShape() instanceof Segment) {
				Segment seg = (Segment) (Object) iResult.getShape();
				PointN fpoint = (PointN) seg.getFromPoint();
				PointN tpoint = (PointN) seg.getToPoint();
				// For example, a segment from (3,8) to (1,5) gives x from 1 to 3 and y from 5 to
				// 8.
				identData.setMinX(fpoint.getX() < tpoint.getX() ? fpoint.getX() : tpoint.getX());
				identData.setMaxX(fpoint.getX() > tpoint.getX() ? fpoint.getX() : tpoint.getX());
				identData.setMinY(fpoint.getY() < tpoint.getY() ? fpoint.getY() : tpoint.getY());
				identData.setMaxY(fpoint.getY() > tpoint.getY() ? fpoint.getY() : tpoint.getY());
			}
			identDataList.add(identData);
		}
		return identDataList;
	}

	/**
	 * Fetches every feature of the layer through an empty where clause, with its code, name and
	 * Shape, and reduces each shape to a bounding box and a centre. Values are turned into text by
	 * string concatenation, so a null value becomes the text null.
	 */
	public List<FeatureData> getFDataList(HttpServletRequest request, String layerId) {
		List<FeatureData> fDataList = new ArrayList<FeatureData>();
		LayerData layerData = this.getLayerDataById(layerId);
		String nameField = layerData.getShowProperty();
		String cdField = layerData.getPropertyId();
		if (cdField == null) {
			throw new RuntimeException("MapId：+" + this.getMapId() + ",图层ID:" + layerId + ",的配置里的propertyId属性为空。");
		}
		if (nameField == null) {
			throw new RuntimeException("MapId：+" + this.getMapId() + ",图层ID:" + layerId + ",的配置里的property属性为空。");
		}
		QueryFilter queryfilter = new QueryFilter();
		queryfilter.setWhereClause("");
		// Geometry is requested by the literal field name Shape, and only a field of that name, in
		// any case, is read as geometry.
		queryfilter.setSubFields(cdField + "," + nameField + ",Shape");
		RecordSet recordset = null;
		try {
			recordset = mapServer.queryFeatureData(defaultMapName, Integer.parseInt(layerId), queryfilter);
		} catch (NumberFormatException e) {
			throw new RuntimeException("查询图层数据时出错", e);
		} catch (Exception e) {
			throw new RuntimeException("查询图层数据时出错", e);
		}
		for (Record rec : recordset.getRecords()) {
			FeatureData fData = new FeatureData();
			String cd = "";
			String name = "";
			double cx;
			double cy;
			for (int i = 0; i < rec.getValues().length; i++) {
				Field f = recordset.getFields().getFieldArray()[i];
				if (f.getName().equalsIgnoreCase(cdField)) {
					cd = "" + rec.getValues()[i];
				} else if (f.getName().equalsIgnoreCase(nameField)) {
					name = "" + rec.getValues()[i];
				} else if (f.getName().equalsIgnoreCase("Shape")) {
					Object shape = rec.getValues()[i];
					if (shape instanceof EnvelopeN) {
						EnvelopeN envn = (EnvelopeN) shape;
						fData.setMinX(envn.getXMin());
						fData.setMaxX(envn.getXMax());
						fData.setMinY(envn.getYMin());
						fData.setMaxY(envn.getYMax());
					} else if (shape instanceof PointN) {
						PointN point = (PointN) shape;
						fData.setMinX(point.getX());
						fData.setMaxX(point.getX());
						fData.setMinY(point.getY());
						fData.setMaxY(point.getY());
					} else if (shape instanceof Segment) {
						Segment seg = (Segment) shape;
						PointN fpoint = (PointN) seg.getFromPoint();
						PointN tpoint = (PointN) seg.getToPoint();
						fData.setMinX(fpoint.getX() < tpoint.getX() ? fpoint.getX() : tpoint.getX());
						fData.setMaxX(fpoint.getX() > tpoint.getX() ? fpoint.getX() : tpoint.getX());
						fData.setMinY(fpoint.getY() < tpoint.getY() ? fpoint.getY() : tpoint.getY());
						fData.setMaxY(fpoint.getY() > tpoint.getY() ? fpoint.getY() : tpoint.getY());
					} else if (shape instanceof PolylineN) {
						PolylineN p = (PolylineN) shape;
						// Polylines and polygons are reduced to their extent, cast to EnvelopeN.
						EnvelopeN envn = (EnvelopeN) p.getExtent();
						fData.setMinX(envn.getXMin());
						fData.setMaxX(envn.getXMax());
						fData.setMinY(envn.getYMin());
						fData.setMaxY(envn.getYMax());
					} else if (shape instanceof PolygonN) {
						PolygonN p = (PolygonN) shape;
						EnvelopeN envn = (EnvelopeN) p.getExtent();
						fData.setMinX(envn.getXMin());
						fData.setMaxX(envn.getXMax());
						fData.setMinY(envn.getYMin());
						fData.setMaxY(envn.getYMax());
					} else {
						// Unsupported geometry is logged for each record and leaves the box unset,
						// which also skips the centre below.
						logger.error("不支持图层类型，无法获取要素的坐标信息.图层ID:" + layerId);
					}
				}
			}
			// 有坐标信息时计算中心点
			if (fData.getMaxX() != null) {
				// If the two sides are equal, that coordinate is used; otherwise the midpoint is
				// used, so x from 10 to 20 gives 15.
				if (fData.getMaxX() == fData.getMinX()) {
					cx = fData.getMinX();
				} else {
					cx = (fData.getMaxX() + fData.getMinX()) * 0.5;
				}
				if (fData.getMaxY() == fData.getMinY()) {
					cy = fData.getMaxY();
				} else {
					cy = (fData.getMaxY() + fData.getMinY()) * 0.5;
				}
				fData.setCenterX(cx);
				fData.setCenterY(cy);
			}
			fData.setCd(cd);
			fData.setName(name);
			fDataList.add(fData);
		}
		return fDataList;
	}

	/**
	 * 功能描述：获取地图的投影信息,转换成Osr对象
	 */
	public SpatialReference getOsr() {
		// Converts the map's WKT projection into a GDAL SpatialReference and stores it in the
		// inherited osr field. If the native GDAL library cannot be linked, the error is logged
		// and whatever osr held before is returned.
		String wkt = mapDesc.getSpatialReference().getWKT();
		try {
			osr = ProjcsUtil.WKT2Osr(wkt);
		} catch (UnsatisfiedLinkError e) {
			logger.error("地图[" + this.mapId + "]投影信息转换失败,GDAL库报错：" + e.getLocalizedMessage());
		}
		return osr;
	}

}
