/*
 * Serves maps and data from a local UGC workspace whose path comes from the workspacePath
 * property. The constructor builds map provider settings, then reuses or creates a MapImpl held in
 * the inherited cacheMap under "MapImpl_UGC". It fetches the default map's parameters with
 * antialiasing on, then builds a DataImpl over the same workspace. The two private helpers supply
 * the map and data provider settings.
 */
package com.velvalor.qlmap.supermap;

import com.supermap.services.components.DataContext;
import com.supermap.services.components.DataException;
import com.supermap.services.components.MapContext;
import com.supermap.services.components.MapException;
import com.supermap.services.components.commontypes.MapParameter;
import com.supermap.services.components.impl.DataImpl;
import com.supermap.services.components.impl.MapImpl;
import com.supermap.services.components.spi.DataProviderSetting;
import com.supermap.services.components.spi.MapProviderSetting;
import com.supermap.services.providers.UGCDataProviderSetting;
import com.supermap.services.providers.UGCMapProviderSetting;

import java.util.ArrayList;
import java.util.List;

//内部服务形式
public class SmIsMap_UGC extends SmIsMap {

	public SmIsMap_UGC(final String mapId) {
		super(mapId);
		List<MapProviderSetting> ugcPSettings = new ArrayList<MapProviderSetting>();
		ugcPSettings.add(getMapPrvSet());
		MapContext mapContext = new MapContext();
		mapContext.setMapProviderSettings(ugcPSettings);

		// A MapImpl built by an earlier instance is reused, and the MapContext just built then
		// goes unused; only a cache miss builds and stores a new one.
		mapc = (MapImpl) cacheMap.get("MapImpl_UGC");
		if (mapc == null) {
			mapc = new MapImpl(mapContext);
			cacheMap.put("MapImpl_UGC", mapc);
		}
		
		defaultMapName = gisServer.getProp("mapName");
		try {
			// The returned parameters are passed to the MapParameter constructor, whereas the REST
			// form keeps the returned object as it is.
			mapParameter = new MapParameter(mapc
					.getMapParameter(defaultMapName));
		} catch (MapException e) {
			logger.error("获取地图参数出错", e);
		}
		mapParameter.antialias = true;

		// 初始化地图数据组件
		List<DataProviderSetting> dPSettings = new ArrayList<DataProviderSetting>();
		dPSettings.add(getDataPrvSet());
		DataContext dataContext = new DataContext();
		dataContext.setDataProviderSettings(dPSettings);

		try {
			dataImpl = new DataImpl(dataContext);
		} catch (DataException e) {
			logger.error("地图数据组件构建出错", e);
		}
	}

	private MapProviderSetting getMapPrvSet() {
		// 创建UGC地图提供者
		UGCMapProviderSetting ugcPSetting = new UGCMapProviderSetting(); // 创建ugc
		// Providersetting
		// 对象
		String workspacePath = gisServer.getProp("workspacePath");
		ugcPSetting.setWorkspacePath(workspacePath); // 设置工作空间
		ugcPSetting.setOutputPath(gisServer.getProp("outputPath")); // 设置输出文件的物理路径。
		ugcPSetting.setOutputSite(gisServer.getProp("outputSite")); // 设置输出文件的网络路径。
		ugcPSetting.setName("default"); // 设置名字
		ugcPSetting.setCacheMode("UGC"); // 设置缓存模式
		ugcPSetting.setMultiThread(true); // 是否支持多线程
		ugcPSetting.setPoolSize(10); // 线程池大小

		return ugcPSetting;

	}

	/**
	 * Data settings point at the same workspacePath as the map settings, so both components read
	 * one workspace.
	 */
	private DataProviderSetting getDataPrvSet() {
		UGCDataProviderSetting ugcPSetting = new UGCDataProviderSetting();
		String workspacePath = gisServer.getProp("workspacePath");
		ugcPSetting.setWorkspacePath(workspacePath); // 设置工作空间
		return ugcPSetting;
	}

}
