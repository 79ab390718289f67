/*
 * Connects the map and data components to a remote REST service, reading url, userName, password,
 * mapName and dataUrl from the inherited gisServer properties. The map side wraps one
 * RestMapProvider in a MapContext, builds the MapImpl into mapc, then fetches the default map's
 * parameters and turns antialiasing on. The data side puts a RestDataProviderSetting for dataUrl,
 * with the same credentials, into a DataContext for DataImpl. Everything is built in the
 * constructor, so each instance fills mapc, defaultMapName, mapParameter and dataImpl once.
 */
package com.velvalor.qlmap.supermap;

import com.supermap.services.components.DataContext;
import com.supermap.services.components.DataException;
import com.supermap.services.components.MapContext;
import com.supermap.services.components.MapException;
import com.supermap.services.components.impl.DataImpl;
import com.supermap.services.components.impl.MapImpl;
import com.supermap.services.components.spi.DataProviderSetting;
import com.supermap.services.components.spi.MapProvider;
import com.supermap.services.providers.RestDataProvider;
import com.supermap.services.providers.RestDataProviderSetting;
import com.supermap.services.providers.RestMapProvider;
import com.supermap.services.providers.RestMapProviderSetting;

import java.util.ArrayList;
import java.util.List;

//插件服务形式
public class SmIsMap_REST extends SmIsMap {
	public SmIsMap_REST(final String mapId) {
		super(mapId);
		String url = gisServer.getProp("url");
		String username = gisServer.getProp("userName");
		String password = gisServer.getProp("password");
		
		// REST服务地图提供者模式
		RestMapProviderSetting restmset = new RestMapProviderSetting();
		restmset.restServiceRootURL = url;
		restmset.userName = username;
		restmset.password = password;
		RestMapProvider restmp = new RestMapProvider(restmset);

		// The map context takes ready provider instances, while the data context below takes only
		// settings.
		List<MapProvider> restmpList = new ArrayList<MapProvider>();
		restmpList.add(restmp);
		MapContext mapContext = new MapContext();
		mapContext.setProviders(restmpList);
		mapc = new MapImpl(mapContext);
		defaultMapName = gisServer.getProp("mapName");
		try {
			mapParameter = mapc.getMapParameter(defaultMapName);
		} catch (MapException e) {
			// The failure is logged and not rethrown, so construction carries on.
			logger.error("获取地图参数出错", e);
		}
		mapParameter.antialias = true;
		
		// 初始化地图数据组件
		List<DataProviderSetting> dPSetlist = new ArrayList<DataProviderSetting>();
		RestDataProviderSetting restdset = new RestDataProviderSetting();
		String dataUrl = gisServer.getProp("dataUrl");		
		restdset.restServiceRootURL=dataUrl;
		restdset.userName=username;
		restdset.password=password;

		new RestDataProvider(restdset);
		dPSetlist.add(restdset);
		DataContext dataContext = new DataContext();
		dataContext.setDataProviderSettings(dPSetlist);
		try {
			dataImpl = new DataImpl(dataContext);
		} catch (DataException e) {
			logger.error("地图数据组件构建出错", e);
		}
	}
}
