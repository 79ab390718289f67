/*
 * Renders map tiles and legends from an ArcIMS map service, and answers identify, search, filter,
 * highlight and value-shading requests against its feature layers. The constructor and checkInit
 * connect once per instance. The layer list, the service type and the feature coordinate system
 * are kept in a static cache keyed by mapService, so later instances deep-clone the layers instead
 * of calling initMap again. processRequest applies per-request state (dynamic layers, renderers,
 * filters) to this instance's Map, after which getImageURL or getLegendURL restores the configured
 * layer order, drops hidden layers and refreshes. The *ByCache methods wrap those URLs with a file
 * cache named from the visibility pattern, and the search methods set a Filter on a FeatureLayer,
 * refresh, and read its Recordset.
 */
package com.velvalor.qlmap.arcims;

import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.model.envelope.Envelope;
import com.esri.aims.mtier.model.map.Map;
import com.esri.aims.mtier.model.map.layer.FeatureLayer;
import com.esri.aims.mtier.model.map.layer.ImageLayer;
import com.esri.aims.mtier.model.map.layer.Layer;
import com.esri.aims.mtier.model.map.layer.query.Filter;
import com.esri.aims.mtier.model.map.layer.query.Recordset;
import com.esri.aims.mtier.model.map.layer.renderer.Exact;
import com.esri.aims.mtier.model.map.layer.renderer.GroupRenderer;
import com.esri.aims.mtier.model.map.layer.renderer.Renderer;
import com.esri.aims.mtier.model.map.layer.renderer.ValueMapRenderer;
import com.esri.aims.mtier.model.map.layer.renderer.symbol.SimpleLineSymbol;
import com.esri.aims.mtier.model.map.layer.renderer.symbol.SimpleMarkerSymbol;
import com.esri.aims.mtier.model.map.layer.renderer.symbol.SimplePolygonSymbol;
import com.esri.aims.mtier.model.map.layer.renderer.symbol.Symbol;
import com.esri.aims.mtier.model.map.projection.FeatureCoordSys;
import com.esri.aims.mtier.model.workspace.Dataset;
import com.esri.aims.mtier.model.workspace.ImageWorkspace;
import com.esri.aims.mtier.model.workspace.SDEWorkspace;
import com.esri.aims.mtier.model.workspace.ShapeWorkspace;
import com.velvalor.qlmap.BaseMap;
import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.model.ColorValueRange;
import com.velvalor.qlmap.model.FeatureData;
import com.velvalor.qlmap.model.IdentData;
import com.velvalor.qlmap.model.LayerData;
import com.velvalor.qlmap.service.DynamicLayer;
import com.velvalor.qlmap.service.RasterFile;
import com.velvalor.qlmap.service.ShadowData;
import com.velvalor.qlmap.utils.ColorTable;
import com.velvalor.qlmap.utils.CommUtil;
import com.velvalor.qlmap.utils.ProjcsUtil;
import com.velvalor.qlmap.utils.StringUtil;
import com.velvalor.qlmap.utils.XmlContainer;

import java.awt.Color;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Element;
import org.gdal.osr.SpatialReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImsMap extends BaseMap {
	private static final long serialVersionUID = 3031658782040489183L;
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Shared by every ImsMap in the JVM. For a service name S it holds S mapped to a Vector of
	 * layers, S_type mapped to MXD or AXL, and S_fc mapped to the FeatureCoordSys when the service
	 * reported one.
	 */
	private static java.util.Map<String, Object> cacheMap = new ConcurrentHashMap<String, Object>();// 缓存IMS服务中的图层、地理坐标系信息和在mapserver中的类型

	protected String serviceType; // MXD?AXL?
	/**
	 * Set to true before the first InitMapServer attempt, so a failed init is logged once and not
	 * retried by later checkInit calls; ReInitMap also sets it.
	 */
	boolean isInited = false; // 用于判断地图是否已经初始化
	/**
	 * parseBoolean gives false for a missing or non-true property; the flag is passed to the
	 * connection's message display.
	 */
	boolean debug = Boolean.parseBoolean(gisServer.getPropMap().get("debug"));
	/**
	 * Per-instance ArcIMS map. Visibility syncing removes layers from it, so its layer objects are
	 * kept apart from the ones held in cacheMap.
	 */
	Map map = new Map();

	/**
	 * Seeds the map's layers from cacheMap when this service was initialised before, then runs
	 * checkInit. With layers already present, InitMapServer only attaches a connection instead of
	 * calling initMap.
	 */
	public ImsMap(String mapId) {
		super(mapId);

		// 从缓存中读取图层信息
		if (cacheMap.get(mapService) != null) {
			Vector layersVector = (Vector) cacheMap.get(mapService);
			// Deep clone so this instance can reorder, restyle and remove layers without altering
			// the cached copy that later instances start from.
			layersVector = (Vector) CommUtil.deepClone(layersVector);
			map.getLayers().getLayersCollection().addAll(layersVector);
			serviceType = (String) cacheMap.get(mapService + "_type");
		}
		checkInit();
	}

	/**
	 * Builds the connection from the host and port properties and loads service metadata through
	 * initMap only when the map has no layers. It then sets the image size and derives osr. The
	 * port must parse as an int; otherwise the NumberFormatException reaches checkInit, which logs
	 * it.
	 */
	private void InitMapServer(String mapId) throws Exception {
		String host = gisServer.getPropMap().get("host");
		String port = gisServer.getPropMap().get("port");
		// register IMS service
		ConnectionProxy connection = new ConnectionProxy();
		connection.setHost(host);
		connection.setPort(Integer.parseInt(port));
		connection.setService(mapService);
		connection.setDisplayMessages(debug);

		if (map.getLayers() == null || map.getLayers().getCount() == 0) { // 如果Map没有初始化过(内存中不存在图层信息)
			System.out.println("init");
			map.initMap(connection, 0, true, true, true, true);

			if (map.getFeatureCoordSys() != null) {
				cacheMap.put(mapService + "_fc", map.getFeatureCoordSys());
			}

			// 复制一份图层信息放入缓存
			Vector layersVector = map.getLayers().getLayersCollection();
			// Cached as a clone because the live Vector is later changed by syncLayerVisible and
			// the render methods.
			layersVector = (Vector) CommUtil.deepClone(layersVector);
			cacheMap.put(mapService, layersVector);

			// Any server type other than arcmapserver is treated as AXL. The type later picks
			// legend font sizes and decides how getMapDataFieldIndex counts fields.
			if (map.getCapabilities().getServerType().equalsIgnoreCase("arcmapserver")) {
				serviceType = "MXD";
			} else {
				serviceType = "AXL";
			}
			cacheMap.put(mapService + "_type", serviceType);
		} else {
			// Cached layers already exist, so only the connection is attached and initMap is not
			// called again.
			map.setConnectionProxy(connection);
		}
		map.setWidth(imageWidth);
		map.setHeight(imageHeight);
		map.getLegend().setDisplay(false);

		// Projection sources are tried in this order: the cached coordinate system's WKT, then its
		// numeric ID, then a projcs element in the map's XML config. When none of these exists,
		// osr is not set here and only a warning is logged.
		FeatureCoordSys fcs = (FeatureCoordSys) cacheMap.get(mapService + "_fc");
		try {
			if (fcs != null) {
				if (fcs.getString() != null && !fcs.getString().equals("")) {
					String wkt = fcs.getString();
					// The cached WKT carries its double quotes as &quot; entities; they are turned
					// back into literal quotes before parsing.
					wkt = wkt.replace("&quot;", "\"");
					osr = ProjcsUtil.WKT2Osr(wkt);
				} else {
					osr = ProjcsUtil.SRID2Osr(fcs.getID());
				}
			} else {
				Element projcsElm = mapXmlElm.element("projcs");
				if (projcsElm != null) {
					String wkt = projcsElm.getText().trim();
					osr = ProjcsUtil.WKT2Osr(wkt);
				} else {
					logger.warn("地图["+mapId+"]找不到投影信息");
				}
			}
		} catch (UnsatisfiedLinkError e) {
			logger.error("地图[" + mapId + "]投影信息转换失败,GDAL库报错："+ e.getLocalizedMessage());
		}
	}

	/**
	 * Reads visLayers, actionName and actionType from the request and applies them to this map
	 * before an image is produced. A configured map action (DynRaster, DynLayer or shadow)
	 * instantiates its actionClass by reflection. When the action's managed layer is not visible,
	 * the method returns at once, which also skips the highLight and filter handling below.
	 */
	public void processRequest(HttpServletRequest request) {
		String visLayers = request.getParameter("visLayers");
		String actionName = request.getParameter("actionName");
		String actionType = request.getParameter("actionType");

		String mapActionType = "";
		Action mapAction = null;
		if (actionName != null && !actionName.equals("")) {
			XmlContainer xmlc = new XmlContainer();
			// actionName must name an action configured for this mapId; its actionType selects the
			// branch below.
			mapAction = xmlc.getMapAction(mapId, actionName);
			mapActionType = mapAction.getActionType();
		}
		if (actionType == null)
			actionType = "";

		boolean hasDynLayer = false;
		// 设置Map图层可见性
		SetLayersVisible(visLayers);
		if (mapActionType.equalsIgnoreCase("DynRaster")) {
			if (!getLayerDataById(mapAction.getManageLayerId()).isVisible())
				return;
			RasterFile rasterFile = null;
			try {
				// actionClass must have a public no-argument constructor and implement RasterFile;
				// any reflection failure is rethrown as an unchecked exception.
				rasterFile = (RasterFile) Class.forName(mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			String rasterFilePath = rasterFile.GetRasterFilePath(request, mapId);
			// A null or empty path means there is no raster for this request, so no layer is added
			// and caching stays as it was.
			if (rasterFilePath != null && !rasterFilePath.equals("")) {
				String rasterPath = StringUtil.ExtractPath(rasterFilePath);
				String rasterName = StringUtil.ExtractFileName(rasterFilePath);
				AddRasterLayer(rasterPath, rasterName, mapAction.getManageLayerId());
				hasDynLayer = true;
			}

		} else if (mapActionType.equalsIgnoreCase("DynLayer")) {
			if (!getLayerDataById(mapAction.getManageLayerId()).isVisible()) {
				return;
			}
			DynamicLayer dynLayer = null;
			try {
				dynLayer = (DynamicLayer) Class.forName(mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			int wsType = dynLayer.GetWorkspaceType(request, mapId);
			// 1: shp文件工作空间，2: SDE工作空间
			if (wsType == DynamicLayer.WS_SHPFILE) {
				String wsPath = dynLayer.GetShpFileWorkspace(request, mapId);
				String dsName = dynLayer.GetDataSetName(request, mapId);
				Renderer render = dynLayer.GetRenderer(request, mapId);
				// The shapefile layer is added only when both the directory and the dataset name
				// are provided; a null renderer is allowed.
				if (wsPath != null && dsName != null) {
					AddDynamicLayerFromShpfile(wsPath, dsName, mapAction.getManageLayerId(), render);
					hasDynLayer = true;
				}
			} else if (wsType == DynamicLayer.WS_SDE) {
				Renderer render = dynLayer.GetRenderer(request, mapId);
				SDEWorkspace sdew = dynLayer.GetSDEWorkspace(request, mapId);
				String dsName = dynLayer.GetDataSetName(request, mapId);
				AddDynamicLayerFromSde(sdew, dsName, mapAction.getManageLayerId(), render);
				hasDynLayer = true;
			} else {
				System.err.println("不能识别动态图层的类型");
				throw new RuntimeException("不能识别动态图层的类型");
			}
		} else if (mapActionType.equals("shadow")) {
			// 渲染前先判断图层是否可见，不可见不需要执行渲染
			if (!getLayerDataById(mapAction.getManageLayerId()).isVisible()) {
				return;
			}

			ShadowData shadowData = null;
			try {
				shadowData = (ShadowData) Class.forName(mapAction.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			java.util.Map<String, Double> valueMap = shadowData.GetShadowData(request, mapId);
			// Shadow recolors the managed layer by value, and the returned color ranges are stored
			// in the session under the key mapId-actionName-shadowColorRange.
			List<ColorValueRange> colorVRList = Shadow(mapAction.getManageLayerId(), valueMap);
			request.getSession().setAttribute(mapId + "-" + actionName + "-shadowColorRange", colorVRList);
			// 渲染图层后不需要在再使用缓存了
			setCacheEnabled(false);
		}

		// actionType is handled independently of the map action above. highLight needs both the id
		// and layer parameters, while filter passes id to doFilter; both turn caching off even
		// when id is missing.
		if (actionType.equals("highLight")) {
			String highLightId = request.getParameter("id");
			if (highLightId != null && !highLightId.equals("")) {
				String layer = request.getParameter("layer");
				HighLight(layer, highLightId);
			}
			setCacheEnabled(false);
		} else if (actionType.equalsIgnoreCase("filter")) {

			String filterId = request.getParameter("id");
			if (filterId != null && !filterId.equals(""))
				doFilter(filterId);

			setCacheEnabled(false);
		}

		// Dynamic layers vary per request, so caching is turned off for them.
		if (hasDynLayer)
			setCacheEnabled(false);

	}

	/**
	 * 使用栅格文件为数据源动态添加图层
	 * 
	 * @param workspace
	 *            栅格文件夹路径
	 * @param dataname
	 *            数据集名称
	 * @param id
	 *            图层ID
	 */
	public void AddRasterLayer(String workspace, String dataname, String id) {
		// Registers an image workspace named img-0 for the directory, an image-type dataset in it,
		// and an ImageLayer whose ID is the configured layer id, so getLayerByID, orderLayer and
		// syncLayerVisible treat it like a service layer. id must be a configured layer id,
		// because its name is read from the layer configuration. Black pixels (0,0,0) are drawn
		// transparent.
		checkInit();
		// 创建一个Workspace
		ImageWorkspace imgw = new ImageWorkspace();
		imgw.setDirectory(workspace);
		imgw.setName("img-0");
		map.addWorkspace(imgw);

		// create a data set
		Dataset data = new Dataset();
		data.setName(dataname);
		data.setWorkspaceName(imgw.getName());
		data.setType("image");

		// create a layer and associate it with the dataset
		ImageLayer fl = new ImageLayer(id, null, null);
		fl.setDataset(data);
		fl.setName(this.getLayerDataById(id).getName());
		fl.setVisible(true);
		fl.setTransColor("0,0,0");

		map.getLayers().add(fl);

	}

	/**
	 * 使用SDE为数据源动态添加图层
	 * 
	 * @param sdew
	 *            SDE工作空间
	 * @param dataname
	 *            数据集名称
	 * @param id
	 *            图层ID
	 * @param render
	 *            渲染参数
	 */
	public void AddDynamicLayerFromSde(SDEWorkspace sdew, String dataname, String id, Renderer render) {
		// The caller supplies the SDEWorkspace with its name set; the dataset refers to the
		// workspace by that name and takes its type from the layer configuration. A null render
		// leaves the layer's renderer unset.
		map.addWorkspace(sdew);

		// create a data set
		Dataset data = new Dataset();
		data.setName(dataname);
		data.setWorkspaceName(sdew.getName());
		data.setType(this.getLayerDataById(id).getType());

		// create a layer and associate it with the dataset
		FeatureLayer fl = new FeatureLayer(id, null, null);
		fl.setDataset(data);
		fl.setName(this.getLayerDataById(id).getName());
		fl.setVisible(true);
		if (render != null)
			fl.setRenderer(render);
		map.getLayers().add(fl);
	}

	/**
	 * 使用shp文件为数据源动态添加图层
	 * 
	 * @param workspace
	 *            shp文件夹路径
	 * @param dataname
	 *            数据集名称
	 * @param id
	 *            图层ID
	 * @param render
	 *            渲染参数
	 */
	public void AddDynamicLayerFromShpfile(String workspace, String dataname, String id, Renderer render) {
		checkInit();
		// 创建一个Workspace
		ShapeWorkspace shpw = new ShapeWorkspace();
		shpw.setDirectory(workspace);
		// The dataset below links to this workspace through the fixed name shp_ws-99.
		shpw.setName("shp_ws-99");
		map.addWorkspace(shpw);

		// create a data set
		Dataset data = new Dataset();
		data.setName(dataname);
		data.setWorkspaceName(shpw.getName());
		data.setType(this.getLayerDataById(id).getType());

		// create a layer and associate it with the dataset
		FeatureLayer fl = new FeatureLayer(id, null, null);
		fl.setID(id);
		fl.setDataset(data);
		fl.setName(this.getLayerDataById(id).getName());
		fl.setVisible(true);
		if (render != null)
			fl.setRenderer(render);
		map.getLayers().add(fl);

	}

	/**
	 * Reloads service metadata over the existing connection; a failure is logged and isInited is
	 * left unchanged.
	 */
	public void ReInitMap() {
		try {
			map.initMap(map.getConnectionProxy(), 0, true, true, true, true);
			isInited = true;
		} catch (Exception e) {
			logger.error("重新初始化地图失败",e);
		}
	}

	/**
	 * Restores the configured drawing order before each render. Walking layerDataList backward and
	 * moving each found layer to the top means its first entry is the last one moved. Example with
	 * A, B, C configured: C is moved first, then B, then A, so A ends on top. Entries with index
	 * -1 are not in the map and are skipped.
	 */
	private void orderLayer() {
		for (int i = layerDataList.size() - 1; i >= 0; i--) {
			LayerData layerData = layerDataList.get(i);
			int index = getLayerIndexByID(layerData.getId());
			if (index != -1) {
				map.getLayers().moveToTop(index);
			}
		}
	}

	/**
	 * Renders one tile, and the order of steps matters. checkInit ensures a connection, orderLayer
	 * fixes the stacking, and syncLayerVisible removes layers hidden at this level; only then are
	 * the envelope set and refresh called.
	 */
	public String getImageURL(int column, int row, int level) {
		checkInit();
		orderLayer();
		syncLayerVisible(level);
		// 注意图片并不是按第一级图的比例进行分割的，而是按照mapWidth/(Math.pow(2,level-1)*1.0)这种方式分割的
		Envelope mExtent = new Envelope();
		// Each level doubles the tile count per axis. Tile width is
		// mapWidth/(t*FirstZoomTileRows), with x running right from MapXMin and rows counting down
		// from MapYMax. Example: level 3 gives t=4; with FirstZoomTileRows 2 and mapWidth 800, a
		// tile is 100 wide, so column 5 spans MapXMin+500 to MapXMin+600.
		double t = Math.pow(2, (level - 1) * 1.0);
		double cXMin = MapXMin + mapWidth / (t * FirstZoomTileRows) * column;
		double cXMax = MapXMin + mapWidth / (t * FirstZoomTileRows) * (column + 1);
		double cYMin = MapYMax - mapHeight / (t * FirstZoomTileCols) * (row + 1);
		double cYMax = MapYMax - mapHeight / (t * FirstZoomTileCols) * (row);
		mExtent.setMinX(cXMin);
		mExtent.setMaxX(cXMax);
		mExtent.setMinY(cYMin);
		mExtent.setMaxY(cYMax);
		map.setEnvelope(mExtent);
		map.refresh();
		String url = map.getMapOutput().getURL();
		return url;
	}

	/**
	 * 按网格地图要求获取地图，先检查是否已经在缓存中，如果不在则从IMS中获取然后
	 * 缓存到本地
	 * 
	 * @param column
	 * @param row
	 * @param level
	 * @return
	 */
	public String getImageByCache(int column, int row, int level) {
		// Builds a bit string of layer visibility in configured order, so each combination gets
		// its own tile file. Example: visible, hidden, visible gives 101.
		StringBuffer visLayers = new StringBuffer();
		for (LayerData layerData : layerDataList) {
			visLayers.append(layerData.isVisible() ? "1" : "0");
		}
		// 建立动态瓦片缓存
		String tile_name = mapId + "__" + level + "_" + column + "_" + row + "_" + visLayers + "." + ImageType;
		String CacheFile = CacheDir + tile_name;
		File fs = new File(CacheFile);
		if (!fs.exists()) {
			String imgURL = getImageURL(column, row, level);
			if (!CommUtil.copy(imgURL, CacheFile)) {
				throw new RuntimeException("从IMS服务器获取图片到本地失败");
			}
		}
		return CacheFile;
	}

	/**
	 * Linear search by layer ID over the current Map. It returns null when the layer is absent,
	 * including layers already removed by a visibility sync. An uninitialised map with no layers
	 * triggers checkInit first.
	 */
	private Layer getLayerByID(String id) {
		if (!isInited && map.getLayers().getCount() == 0)
			this.checkInit();
		Layer layer = null;
		for (int k = 0; k < map.getLayers().getCount(); k++) {
			if (map.getLayers().item(k).getID().equals(id)) {
				layer = map.getLayers().item(k);
				break;
			}
		}
		return layer;
	}

	public boolean checkLayerInMap(String id) {
		if (getLayerByID(id) == null)
			return false;
		return true;
	}

	/**
	 * Returns the layer's current position, or -1. Positions shift after any removal, so a
	 * returned index is only valid until the layer list changes.
	 */
	private int getLayerIndexByID(String id) {
		int index = -1;
		for (int k = 0; k < map.getLayers().getCount(); k++) {
			Layer layer = map.getLayers().item(k);
			if (layer.getID().equals(id)) {
				index = k;
				break;
			}
		}
		return index;
	}

	/**
	 * 用于同步地图的图层可见性，在地图刷新之前调用这个方法，防止图层不可见仍然
	 * 去请求图片的情况
	 */
	private void syncLayerVisible(int level) {
		// Every non-acetate layer is hidden first, except HighLightLayer, which is shown. A layer
		// is shown again only if it is configured, marked visible, and level lies within
		// [limitMinLevel, limitMaxLevel]; unconfigured or out-of-range layers are queued for
		// removal. Example: a layer limited to levels 3 to 6 is removed for a level 2 tile.
		List<Integer> delLayerIndex = new ArrayList<Integer>();
		for (int k = 0; k < map.getLayers().getCount(); k++) {
			if (!map.getLayers().item(k).getType().equalsIgnoreCase("acetate")) {// 增加排除
																					// cad
																					// 图层
				Layer layer = map.getLayers().item(k);
				if (!layer.getName().equalsIgnoreCase("HighLightLayer")) {
					layer.setVisible(false);
				} else {
					layer.setVisible(true);
				}
				LayerData layerData = getLayerDataById(layer.getID());
				if (layerData == null) {
					delLayerIndex.add(k);
				} else {
					boolean visible = (layerData.isVisible() && level >= layerData.getLimitMinLevel() && level <= layerData
							.getLimitMaxLevel());
					if (!visible) {
						delLayerIndex.add(k);
					} else {
						layer.setVisible(true);
					}
				}
			}
		}
		// 从小到大排序列表
		Collections.sort(delLayerIndex);
		// 从后向前删除列表的元素
		for (int i = delLayerIndex.size() - 1; i >= 0; i--) {
			int index = delLayerIndex.get(i);
			if (!map.getLayers().remove(index)) {
				System.err.println("remove layer error");
			}
		}
	}

	/**
	 * Same pass as syncLayerVisible, except that a layer must also have legendVisible set. A layer
	 * drawn on tiles can therefore still be left out of the legend.
	 */
	private void syncLayerLegendVisible(int level) {
		List<Integer> delLayerIndex = new ArrayList<Integer>();
		for (int k = 0; k < map.getLayers().getCount(); k++) {
			if (!map.getLayers().item(k).getType().equalsIgnoreCase("acetate")) {// 增加排除cad图层
				Layer layer = map.getLayers().item(k);
				if (!layer.getName().equalsIgnoreCase("HighLightLayer")) {
					layer.setVisible(false);
				} else {
					layer.setVisible(true);
				}
				LayerData layerData = getLayerDataById(layer.getID());
				if (layerData == null) {
					delLayerIndex.add(k);
				} else {
					boolean visible = (layerData.isVisible() && layerData.isLegendVisible()
							&& level >= layerData.getLimitMinLevel() && level <= layerData.getLimitMaxLevel());
					if (!visible) {
						delLayerIndex.add(k);
					} else {
						layer.setVisible(true);
					}
				}
			}
		}

		Collections.sort(delLayerIndex);
		// 从后向前删除列表的元素
		for (int i = delLayerIndex.size() - 1; i >= 0; i--) {
			int index = delLayerIndex.get(i);
			if (!map.getLayers().remove(index)) {
				logger.warn("移除图层失败");
			}
		}
	}

	/**
	 * Builds a value-map renderer on a feature layer. Each key of values is a feature's propertyId
	 * value and gets an Exact rule colored by where its value falls between the minimum and the
	 * maximum. Returns one ColorValueRange per palette color actually used, holding the lowest and
	 * highest value mapped to it, sorted by the ranges' comparator; returns null when layerId is
	 * null or empty.
	 */
	public List<ColorValueRange> Shadow(String layerId, java.util.Map<String, Double> values) {
		if (layerId == null || layerId.equals("")) {
			System.err.println("要渲染的图层ID为空，无法完成渲染");
			return null;
		}
		// 获取需要渲染的图层对象，图层需要是要素图层
		FeatureLayer layer = (FeatureLayer) getLayerByID(layerId);

		ValueMapRenderer vRenderer;
		// An existing ValueMap renderer is emptied and reused, so the layer keeps the same
		// renderer object; otherwise a new one is attached.
		if (layer.getRenderer() != null && layer.getRenderer().getType().equals("ValueMap")) { // 如果图层已有渲染对象且为
																								// 值域渲染
			vRenderer = (ValueMapRenderer) layer.getRenderer();
			vRenderer.clear();
		}else{
			vRenderer = new ValueMapRenderer();
			layer.setRenderer(vRenderer);
		}

		// 使渲染区域名字对应的字段为ValueMapRenderer的渲染字段
		vRenderer.setLookupField(this.getLayerDataById(layerId).getPropertyId());

		// 求最大/小值
		Double vMax = Collections.max(values.values());
		Double vMin = Collections.min(values.values());

		// 根据色带表对值进行平均化
		List<ColorValueRange> colorVRangeList = new ArrayList<ColorValueRange>(); // List保存颜色分级
		Color[] colorPalette = ColorTable.getColorTab(); // 获取LUTTable

		// 描述颜色取值范围，算法：value分级与ColorTable的颜色对应的动态最小值和最大值
		java.util.Map<Color, Double> colorMinVal = new HashMap<Color, Double>();
		java.util.Map<Color, Double> colorMaxVal = new HashMap<Color, Double>();

		// 算法：value分级与ColorTable对应取颜色
		for (String key : values.keySet()) { // 键为区域的id，和数据库中对应的区域对象图层要素的id字段相对应
			Double value = values.get(key);

			int cls = 0; // 分类数，对应ColorTable下标
			if (value > vMax) {
				cls = colorPalette.length - 1;
			} else if (value < vMin)
				cls = 0;
			else {
				// Linear scaling into palette indexes, with rounding. Example: with a palette of
				// 11 colors, vMin 0, vMax 100 and value 37, the index is round(37*10/100) =
				// round(3.7) = 4.
				cls = (int) Math.round((value - vMin) * (colorPalette.length - 1) / (vMax - vMin));
			}

			// 用于描述颜色取值范围
			Double min = colorMinVal.get(colorPalette[cls]);
			if (min == null || min > value) {
				colorMinVal.put(colorPalette[cls], value);
			}

			Double max = colorMaxVal.get(colorPalette[cls]);
			if (max == null || max < value) {
				colorMaxVal.put(colorPalette[cls], value);
			}

			// 渲染一条规则，需要对应地图对象（即行政区域）
			Exact exact = new Exact();
			exact.setValue(key);
			// The symbol depends on the feature class: lines are solid with width 2, polygons have
			// a solid fill, and points are circles of width 10, all in the class color as an R,G,B
			// string. Any other feature class gets an Exact rule with no symbol.
			if (layer.getFeatureClass().equalsIgnoreCase("line")) {
				SimpleLineSymbol symbolLine = new SimpleLineSymbol();
				symbolLine.setWidth(2);
				symbolLine.setLineType("solid");
				symbolLine.setColor(colorPalette[cls].getRed() + "," + colorPalette[cls].getGreen() + ","
						+ colorPalette[cls].getBlue());
				exact.setSymbol(symbolLine);
			} else if (layer.getFeatureClass().equalsIgnoreCase("Polygon")) {
				SimplePolygonSymbol polygonSymbol = new SimplePolygonSymbol();
				polygonSymbol.setFillColor(colorPalette[cls].getRed() + "," + colorPalette[cls].getGreen() + ","
						+ colorPalette[cls].getBlue());
				polygonSymbol.setFillType("solid");
				exact.setSymbol(polygonSymbol);
			} else if (layer.getFeatureClass().equalsIgnoreCase("point")) {
				SimpleMarkerSymbol simpleMarker = new SimpleMarkerSymbol();
				simpleMarker.setMarkerType("circle");
				simpleMarker.setColor(colorPalette[cls].getRed() + "," + colorPalette[cls].getGreen() + ","
						+ colorPalette[cls].getBlue());
				simpleMarker.setWidth(10);
				exact.setSymbol(simpleMarker);
			}
			vRenderer.addObject(exact);
		}

		for (Color color : colorMinVal.keySet()) {
			ColorValueRange colorVRange = new ColorValueRange(color, colorMaxVal.get(color), colorMinVal.get(color));
			colorVRangeList.add(colorVRange);
		}
		// 排序，以value小到大排
		Collections.sort(colorVRangeList, ColorValueRange.comparator());
		return colorVRangeList;
	}

	/**
	 * 高亮显示图层中的指定要素
	 * 
	 * @param layerId
	 *            图层ID
	 * @param highId
	 *            要高亮的要素ID
	 */
	public void HighLight(String layerId, String highId) {
		// Marks one feature, matched by the layer's propertyId field against highId, with a fixed
		// symbol. Points get a red star of width 20, lines a red line of width 2, and anything
		// else a green fill with a yellow boundary. The new rule is merged into the layer's
		// existing renderer so that existing styling is kept.
		checkInit();
		FeatureLayer layer = (FeatureLayer) getLayerByID(layerId);
		LayerData layerData = this.getLayerDataById(layerId);
		String fieldName = layerData.getPropertyId();
		getMapDataFieldType(layer.getRecordset(), fieldName);
		Symbol s = null;
		if (layer.getFeatureClass().equalsIgnoreCase("point")) {
			SimpleMarkerSymbol simpleMarker = new SimpleMarkerSymbol();
			simpleMarker.setMarkerType("star");
			simpleMarker.setColor("255,0,0");
			simpleMarker.setWidth(20);
			s = simpleMarker;
		} else if (layer.getFeatureClass().equalsIgnoreCase("line")) {
			SimpleLineSymbol symbolLine = new SimpleLineSymbol();
			symbolLine.setColor("255,0,0");
			symbolLine.setWidth(2);
			s = symbolLine;
		} else {
			SimplePolygonSymbol symbolPolygon = new SimplePolygonSymbol();
			symbolPolygon.setFillColor("0,250,0");
			symbolPolygon.setBoundaryColor("250,250,0");
			s = symbolPolygon;
		}

		ValueMapRenderer vRenderer = new ValueMapRenderer();
		vRenderer.setLookupField(fieldName);

		Exact exact = new Exact();
		exact.setValue(highId);
		exact.setSymbol(s);
		vRenderer.addObject(exact);
		// Merge cases: with no renderer, the new one is used. A value-map renderer gets the symbol
		// swapped on an Exact rule whose value equals highId ignoring case, or else the rule is
		// appended. A group renderer gets the new renderer added. Any other renderer is wrapped,
		// together with the new one, in a fresh GroupRenderer.
		if (layer.getRenderer() == null) {
			layer.setRenderer(vRenderer);
		} else {
			if (layer.getRenderer().getType().equalsIgnoreCase("ValueMapRenderer")) {
				vRenderer = (ValueMapRenderer) layer.getRenderer();
				for (int i = 0; i < vRenderer.count(); i++) {
					if (vRenderer.getObject(i).getType().equalsIgnoreCase("Exact")) {
						Exact exact1 = (Exact) vRenderer.getObject(i);
						if (exact1.getValue().equalsIgnoreCase(highId)) {
							exact1.setSymbol(s);
							return;
						}
					}
				}
				vRenderer.addObject(exact);
			} else if (layer.getRenderer().getType().equalsIgnoreCase("GroupRenderer")) {
				GroupRenderer grenderer = (GroupRenderer) layer.getRenderer();
				grenderer.addRenderer(vRenderer);
			} else {
				GroupRenderer grenderer = new GroupRenderer();
				grenderer.addRenderer(layer.getRenderer());
				grenderer.addRenderer(vRenderer);
				layer.setRenderer(grenderer);
			}
		}
	}

	/**
	 * Connects at most once per instance. The flag is raised before InitMapServer runs, so an
	 * error is logged but not retried by later calls.
	 */
	public void checkInit() {
		if (!isInited) {
			isInited = true;
			try {
				InitMapServer(mapId);
			} catch (Exception e) {
				logger.error("地图初始化出错",e);
			}
		}
	}

	/**
	 * Produces a legend image only (setDrawMap false) for layers that pass syncLayerLegendVisible
	 * at this level. The title is blank with size 0. MXD services use size 10 fonts and AXL
	 * services size 14, so serviceType must already be set by initialisation.
	 */
	public String getLegendURL(int level) {
		checkInit();
		orderLayer();
		syncLayerLegendVisible(level);
		map.getLegend().setAntialiasing(false);
		map.getLegend().setWidth(170);
		map.getLegend().setHeight(500);
		map.getLegend().setTitle(" ");
		map.getLegend().setFont("宋体");
		if (serviceType.equalsIgnoreCase("MXD")) {
			map.getLegend().setTitleFontSize(0);
			map.getLegend().setValueFontSize(10);
			map.getLegend().setLayerFontSize(10);
		} else {
			map.getLegend().setTitleFontSize(0);
			map.getLegend().setValueFontSize(14);
			map.getLegend().setLayerFontSize(14);
		}
		map.getLegend().setSwatchHeight(12);
		map.getLegend().setSwatchWidth(12);
		map.getLegend().setAutoExtend(true);
		map.getLegend().setCellSpacing(7);
		map.getLegend().setDisplay(true);
		map.getLegend().setDrawMap(false);

		map.refresh();
		String legendurl = map.getLegend().getLegendOutput().getURL();
		return legendurl;
	}

	/**
	 * Caches legends per visibility pattern and level. Example: mapId m1, bits 101, level 4 and
	 * ImageType png give m1_legend_101_4.png in CacheDir; a failed copy throws.
	 */
	public String getLegendByCache(int level) {
		StringBuffer visLayers = new StringBuffer();
		for (LayerData layerData : layerDataList) {
			visLayers.append(layerData.isVisible() ? "1" : "0");
		}
		// 建立图例缓存
		String leg_name = mapId + "_legend_" + visLayers.toString() + "_" + level + "." + ImageType;
		String CacheFile = CacheDir + leg_name;
		File fs = new File(CacheFile);
		if (!fs.exists()) {
			String legURL = getLegendURL(level);
			if (!CommUtil.copy(legURL, CacheFile)) {
				throw new RuntimeException("从IMS服务器获取图例图片到本地失败");
			}
		}
		return CacheFile;
	}

	/**
	 * 执行过滤操作
	 * 
	 * @param id
	 */
	public void doFilter(String id) {
		// 首先获取该地图所有的图层，接着判断哪些图层能被Filter过滤
		List<LayerData> layerDataList = this.getAllLayers();
		// Each visible layer with a non-blank filterWhere template gets a where clause built from
		// that template and the given id, set as its filter, provided id is non-empty. Before
		// that, the id may be cut down by the template's addv or wrr rules.
		for (int k = 0; k < layerDataList.size(); k++) {
			LayerData ld = layerDataList.get(k);
			String filterId = id;
			String filterWheres = ld.getFilterWhere(); // 从IMS图层的附加信息里提取Filter信息
			String filterWhere = "";

			if (filterWheres != null&& !filterWheres.trim().equals("")
					&& !(filterId == null || filterId.equals(""))
					&& ld.isVisible()) {// 图层不可见时不能过滤
				boolean fieldType = false; // false为数字型，true为字符型
				// fieldType is true when the whole template contains '' after its first character.
				// It only decides whether the addv rule wraps the cut id in % wildcards.
				if (filterWheres.indexOf("''") > 0)
					fieldType = true;

				// 首先检查有没有“;”,有就是多段截取的，没有就是整段截取的，
				if (filterWheres.indexOf(";") > 0) {
					String[] filterWS = filterWheres.split(";");
					filterWhere = filterWS[0];
					if (filterWS.length == 2) {
						if (filterWS[1].indexOf("addv") != -1) {// 当分段截取方式只有两个分割段时的处理方式（addv模式）
							String filterWhereTemp = filterWS[1].replace("addv:", "");
							String[] fwt = filterWhereTemp.split(",");
							String filterIdTemp = filterId.substring(Integer.parseInt(fwt[0]), Integer.parseInt(fwt[1]) + Integer.parseInt(fwt[0]));
							if (fieldType) { // 模糊查询的处理：%???%
								filterId = "%" + filterIdTemp + "%";
							} else
								filterId = filterIdTemp;
						}
						if (filterWS[1].indexOf("wrr") != -1) {// 当分段截取方式只有两个分割段时的处理方式（wrr模式）
							String filterWhereTemp = filterWS[1].replace("wrr:","");
							String[] fwt = filterWhereTemp.split(",");
							String filterIdTemp = filterId.substring(Integer.parseInt(fwt[0]), Integer.parseInt(fwt[1]));
							filterId = filterIdTemp + "%";
						}
					} else if (filterWS.length == 3) {// 当分段截取方式由三个分割段时的处理方式
						// 本处理方式是第二段根据分段截取的性质被定义为数字，第一段根据第三段的长度再加“%”来完成模糊查询的，第三段根据字符的长度再根据不同等级加不同的下划线“_”
						String filterWhereTemp = filterWS[1].replace("addv:","");
						String[] fwt = filterWhereTemp.split(",");
						String filterIdTemp = filterId.substring(Integer.parseInt(fwt[0]), Integer.parseInt(fwt[1]));
						String filterWhereTemp1 = filterWS[2].replace("wrr:","");
						String[] fwt1 = filterWhereTemp1.split(",");
						String filterIdTemp1 = filterId.substring(Integer.parseInt(fwt1[0]), Integer.parseInt(fwt1[1]));
						filterId = filterIdTemp1;
						for (int i = 0; i < 7 - Integer.parseInt(fwt1[1]); i++) {// 补足下划线
							filterId = filterId + "_";
						}
						filterId = filterId + filterIdTemp + "%";
					}
				} else {// 不分段截取，使用完整ID
					filterWhere = filterWheres;
				}

				// A '' placeholder receives the id in single quotes, with the id's own single
				// quotes doubled; for example O'K becomes 'O''K'. Without a placeholder, the id is
				// appended as a checked numeric list, so a non-numeric id throws
				// IllegalArgumentException.
				if (filterWhere.indexOf("''") > 0) {// 当过滤条件为字符型或者经过了“如：050”模糊查询的处理后，就得在filterId两侧加上“''”来进行字符的定性
					filterWhere = filterWhere.replace("''", "'" + filterId.replace("'", "''") + "'");
				} else {
					filterWhere = filterWhere + toNumericList(filterId);// 一般情况下，一个地图里最多同时存在一种类型的数字型过滤条件，即在此处可以通用
				}
				System.out.println(ld.getName() + "  filterWhere  " + filterWhere);
				// The cast requires each filtered layer to be a FeatureLayer in the map; an image
				// request is sent after each layer's filter is set.
				FeatureLayer layer = (FeatureLayer) this.getLayerByID(ld.getId());
				Filter filter = new Filter();
				filter.setWhereExpression(filterWhere);
				layer.setFilterObject(filter);
				map.sendImageRequest();
			}
		}
	}

	/**********************
	 * 查询功能
	 ***********************/

	/**
	 * 查询该点的属性值
	 * 
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 * @return
	 */
	public List<IdentData> DataSearchAllLayer(String minX, String maxX, String minY, String maxY) {
		// Collects identify results from every visible, non-image layer in getAllLayers order; the
		// coordinate strings are parsed by DataSearchOnLayer.
		List<LayerData> layerDataList = this.getAllLayers();
		List<IdentData> identDataList = new ArrayList<IdentData>();
		for (int n = 0; n < layerDataList.size(); n++) {
			LayerData layerDataTemp = layerDataList.get(n);
			if (layerDataTemp.isVisible() && !layerDataTemp.getType().equals("image")) {// 图层可见的才查询
				identDataList.addAll(DataSearchOnLayer(minX, maxX, minY, maxY, layerDataTemp.getId()));
			}
		}
		return identDataList;
	}

	/**
	 * 查询第一个有结果的可见图层的属性
	 * 
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 * @return
	 */
	public List<IdentData> DataSearchOnTop(String minX, String maxX, String minY, String maxY) {
		// Stops at the first visible, non-image layer, in getAllLayers order, that returns any
		// hit. With no hits, the empty list from the last layer searched is returned.
		List<LayerData> layerDataList = this.getAllLayers();
		List<IdentData> identDataList = new ArrayList<IdentData>();
		for (int n = 0; n < layerDataList.size(); n++) {
			LayerData layerDataTemp = layerDataList.get(n);
			if (layerDataTemp.isVisible() && !layerDataTemp.getType().equals("image")) {// 图层可见的才查询
				identDataList = DataSearchOnLayer(minX, maxX, minY, maxY, layerDataTemp.getId());
				if (identDataList != null && identDataList.size() > 0)
					break;
			}
		}
		return identDataList;
	}

	/**
	 * 查询该点的属性值
	 * 
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 * @param layerId
	 *            图层id
	 * @return
	 */
	public List<IdentData> DataSearchOnLayer(String minX, String maxX, String minY, String maxY, String layerId) {
		// Identifies features intersecting the envelope on one configured layer. Dynamic layers
		// and layers missing from the map give an empty list, and all four coordinates must parse
		// as doubles.
		checkInit();
		List<IdentData> identDataList = new ArrayList<IdentData>();
		LayerData layerDataTemp = this.getLayerDataById(layerId); // 根据图层的id号（也就是name号）去匹配图层的id号
		if (layerDataTemp.isDynamicLayer()){
			// 如果是动态增加的图层则忽略该图层，不管是否相交,因为动态图层的属性字段和IMS服务中配置的图层的属性字段无关
			return identDataList;
		}

		Layer layer = getLayerByID(layerDataTemp.getId()); // map中图层的id应该是和IMS服务器中定义图层的ID是一致的，等同于layerDataTemp的value
		if (layer == null) {
			logger.warn("找不到ID为[" + layerDataTemp.getId() + "]的图层");
			return identDataList;
		}

		Filter filter = new Filter();
		Envelope env = new Envelope();
		env.setMaxX(Double.parseDouble(maxX));
		env.setMaxY(Double.parseDouble(maxY));
		env.setMinX(Double.parseDouble(minX));
		env.setMinY(Double.parseDouble(minY));
		filter.setSpatialShape(env);
		filter.setGlobalEnvelope(true);
		// Bounding envelopes are requested because each hit's extent is read below with
		// getEnvelope(j).
		filter.setBoundingEnvelope(true);
		FeatureLayer fLayer = (FeatureLayer) layer;
		fLayer.setFilterObject(filter);

		// refresh sends the query and fills the layer's recordset. The filter is cleared right
		// afterwards so later renders of this layer are not limited to the envelope, while the
		// recordset is still read below.
		map.refresh();
		fLayer.setFilterObject(null);

		if (fLayer.getRecordset().getCount() > 0) {
			for (int j = 0; j < fLayer.getRecordset().getCount(); j++) {
				// Indexes come from getMapDataFieldIndex, which counts fields according to the
				// service type. A record is skipped when propertyId is not found, which is
				// signalled by -1.
				int cdIndex = getMapDataFieldIndex(fLayer.getRecordset(), layerDataTemp.getPropertyId(),this.getServiceType());
				int nmIndex = getMapDataFieldIndex(fLayer.getRecordset(),layerDataTemp.getShowProperty(),this.getServiceType());
				if (cdIndex == -1)
					continue;
				{
					IdentData identData = new IdentData();
					identData.setFeatureCd(fLayer.getRecordset().getRecords(j).getFieldValue(cdIndex));
					identData.setFeatureName(fLayer.getRecordset().getRecords(j).getFieldValue(nmIndex));
					identData.setLayerName(layerDataTemp.getName());
					identData.setLayerId(layerDataTemp.getId());
					Double maxxx = fLayer.getRecordset().getEnvelope(j).getMaxX();
					Double maxyy = fLayer.getRecordset().getEnvelope(j).getMaxY();
					Double minxx = fLayer.getRecordset().getEnvelope(j).getMinX();
					Double minyy = fLayer.getRecordset().getEnvelope(j).getMinY();
					identData.setMinX(minxx);
					identData.setMaxX(maxxx);
					identData.setMinY(minyy);
					identData.setMaxY(maxyy);
					identDataList.add(identData);
				}
			}
		} else {// 空识别时不做动作
			return identDataList;
		}
		return identDataList;
	}

	/**
	 * Finds features of one layer by ids, by names, by name substring or by a custom where clause,
	 * tried in that order. For each feature it returns the code, name, bounds and center, paging
	 * until the service reports no more records. propertyId and property must be configured, or a
	 * RuntimeException names the missing one.
	 */
	@Override
	public List<FeatureData> getFDataList(HttpServletRequest request, String layerId) {

		java.util.Map paraMap = request.getParameterMap();
		String searchIds = null;
		String searchNames = null;
		String s_where = null;
		String s_likeName = null;

		if (paraMap.containsKey("searchIds")) {
			searchIds = request.getParameter("searchIds");
		}
		if (paraMap.containsKey("searchNames")) {
			searchNames = request.getParameter("searchNames");
		}
		if (paraMap.containsKey("s_where")) {
			s_where = request.getParameter("s_where");
		}
		if (paraMap.containsKey("s_likeName")) {
			s_likeName = request.getParameter("s_likeName");
		}

		LayerData layerData = getLayerDataById(layerId);
		String nameField = layerData.getShowProperty();
		String cdField = layerData.getPropertyId();
		if (cdField == null) {
			throw new RuntimeException("MapId：+"+this.getMapId() + ",图层ID:"+layerId+",的配置里的propertyId属性为空。");
		}
		if (nameField == null) {
			throw new RuntimeException("MapId：+"+this.getMapId() + ",图层ID:"+layerId+",的配置里的property属性为空。");
		}

		if (searchIds != null && !searchIds.equals("")) {
			try {
				// When the GBK bytes of the ids pass the UTF-8 check, they are decoded again as
				// UTF-8; this restores a UTF-8 value that was read with the GBK charset.
				if (StringUtil.isValidUtf8(searchIds.getBytes("GBK"), 10)) {
					searchIds = new String(searchIds.getBytes("GBK"), "utf-8");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		Layer layer = this.getLayerByID(layerData.getId());
		if (layer == null) {
			throw new RuntimeException("MapId："+this.getMapId() + ",的地图里，找不到ID为："+layerData.getId()+"的图层");
		} else {
			Filter filter = new Filter();

			String filterWhere = "1=1";
			String searchWhere;
			/**
			 * 查找方式依次为：ID、名称、名称模糊匹配、自定义条件
			 */
			if (searchIds != null && !searchIds.equals("")) {
				// 如果ID字段非数值型(4、8为数值型)
				long ftype = getMapDataFieldType(((FeatureLayer) layer).getRecordset(), cdField);
				// Field types 4 and 8 are treated as numeric. For other types, each
				// comma-separated value is quoted and its single quotes doubled; for example,
				// a,b'c becomes 'a','b''c'. Numeric lists go through toNumericList, so 1, 2
				// becomes 1,2.
				if (ftype != 4L && ftype != 8L) {
					searchIds = "'" + (searchIds.replace("'", "''").replace(",", "','")) + "'";
				} else {
					searchIds = toNumericList(searchIds);
				}
				searchWhere = cdField + " in(" + searchIds + ")";
			} else if (searchNames != null && !searchNames.equals("")) {
				// 如果Name字段非数值型(4、8为数值型)
				long ftype = getMapDataFieldType(((FeatureLayer) layer).getRecordset(), nameField);
				if (ftype != 4L && ftype != 8L) {
					searchNames = "'" + (searchNames.replace("'", "''").replace(",", "','")) + "'";
				} else {
					searchNames = toNumericList(searchNames);
				}
				searchWhere = nameField + " in(" + searchNames + ")";
			} else if (s_likeName != null && !s_likeName.equals("")) {
				// Substring match: s_likeName ab gives name like '%ab%'. By contrast, s_where is
				// used exactly as given.
				searchWhere = nameField + " like '%" + s_likeName.replace("'", "''") + "%'";
			} else if (s_where != null && !s_where.equals("")) {
				searchWhere = s_where;
			} else {
				searchWhere = "1=1";
			}

			// The search clause is always combined with filterWhere using AND, for example (1=1)
			// and (CODE in(1,2)).
			filter.setWhereExpression("(" + filterWhere + ") and (" + searchWhere + ")");
			filter.setGlobalEnvelope(true);
			filter.setBoundingEnvelope(true);

			FeatureLayer fLayer = (FeatureLayer) layer;
			fLayer.setFilterObject(filter);

			// 获取属性字段索引
			int fieldNameIndex = getMapDataFieldIndex(fLayer.getRecordset(), nameField,this.getServiceType());
			int fieldCdIndex = getMapDataFieldIndex(fLayer.getRecordset(), cdField,this.getServiceType());
			long beginRecord = 0;
			List<FeatureData> fDataList = new ArrayList<FeatureData>();
			do {
				filter.setBeginRecord(beginRecord);
				// 当过滤条件中的start在请求返回的recordset中被使用后,
				// 重设start --> filter.setBeginRecord(end + 1),然后refresh()
				map.refresh();

				for (int j = 0; j < fLayer.getRecordset().getCount(); j++) {
					// Records whose first field is empty are skipped.
					if (!fLayer.getRecordset().getRecords(j).getFieldValue(0).equals("")) {
						String cd = fLayer.getRecordset().getRecords(j).getFieldValue(fieldCdIndex);
						String name = fLayer.getRecordset().getRecords(j).getFieldValue(fieldNameIndex);
						Double maxxx = fLayer.getRecordset().getEnvelope(j).getMaxX();
						Double maxyy = fLayer.getRecordset().getEnvelope(j).getMaxY();
						Double minxx = fLayer.getRecordset().getEnvelope(j).getMinX();
						Double minyy = fLayer.getRecordset().getEnvelope(j).getMinY();

						// The center is the envelope midpoint. For a point, min equals max, so
						// either branch yields that coordinate.
						double cx = 0;
						if (maxxx == minxx) {
							cx = minxx;
						} else {
							cx = (maxxx + minxx) * 0.5;
						}
						double cy = 0;
						if (maxyy == minyy) {
							cy = maxyy;
						} else {
							cy = (maxyy + minyy) * 0.5;
						}

						FeatureData fData = new FeatureData();
						fData.setCd(cd);
						fData.setName(name);
						fData.setMaxX(maxxx);
						fData.setMaxY(maxyy);
						fData.setMinX(minxx);
						fData.setMinY(minyy);
						fData.setCenterX(cx);
						fData.setCenterY(cy);
						fDataList.add(fData);
					}
				}
				// The first pass starts at record 0 and moves to 1+count; later passes add count.
				// Example with 25 records per page: 0, then 26, then 51. The loop ends when the
				// recordset reports no more records.
				beginRecord = Math.max(beginRecord, 1) + fLayer.getRecordset().getCount();
			} while (fLayer.getRecordset().isHasMore());

			return fDataList;
		}
	}

	/**
	 * 将逗号分隔的数值列表逐项校验为数值后重新拼接
	 */
	private String toNumericList(String values) {
		// Each comma-separated part is trimmed and must parse as a BigDecimal, or an
		// IllegalArgumentException is thrown; parts are rejoined with bare commas. Example: " 3,
		// 4.5" becomes 3,4.5, while an empty part fails.
		StringBuilder sb = new StringBuilder();
		for (String part : values.split(",")) {
			String v = part.trim();
			try {
				new java.math.BigDecimal(v);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("数值型字段的查询值不是数值：" + v);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(v);
		}
		return sb.toString();
	}

	private long getMapDataFieldType(Recordset recordset, String fieldName) {
		// Returns the type code of the last field whose name matches, ignoring case.
		int fieldIndex = -1;
		for (int i = 0; i < recordset.getTableDesc().getCount(); i++) {
			String fieldNameTemp = recordset.getTableDesc().getFieldName(i);
			if (fieldName.equalsIgnoreCase(fieldNameTemp)) {
				fieldIndex = i;
			}
		}
		return recordset.getTableDesc().getFieldType(fieldIndex);
	}

	/**
	 * 获取指定字段在属性表中的索引
	 * 
	 * @param recordset
	 * @param fieldName
	 * @return
	 */
	private int getMapDataFieldIndex(Recordset recordset, String fieldName, String serviceType) {
		// Returns the field's position among counted fields. For non-AXL services, fields of type
		// code -98 are not counted; -1 means no field matched. Example: fields SHAPE(-98), ID,
		// NAME on an MXD service give ID 0 and NAME 1, while on an AXL service they give 1 and 2.
		int fieldIndex = -1;
		int index = 0;
		for (int i = 0; i < recordset.getTableDesc().getCount(); i++) {
			String fieldNameTemp = recordset.getTableDesc().getFieldName(i);
			if (fieldName.equalsIgnoreCase(fieldNameTemp)) {
				fieldIndex = index;
			}
			if (recordset.getTableDesc().getFieldType(i) != -98 || serviceType.equalsIgnoreCase("AXL"))
				index++;

		}
		return fieldIndex;
	}

	/**
	 * Spatial reference derived during initialisation. It is not set here when no projection
	 * source exists or GDAL failed to load.
	 */
	public SpatialReference getOsr() {
		return osr;
	}

	public String getServiceType() {
		return serviceType;
	}

}
