/*
 * Draws maps through a WMS provider built from wmsURL, wmsVersion and the shared credentials, and
 * reads feature data through a REST data provider at dataUrl. The constructor fills mapc,
 * defaultMapName, mapParameter and dataImpl. A failure of the parameter fetch or of the data
 * component is logged rather than rethrown.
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
import com.supermap.services.providers.RestDataProviderSetting;
import com.supermap.services.providers.WMSMapProvider;

import java.util.ArrayList;
import java.util.List;

public class SmIsMap_WMS extends SmIsMap {
	
	public SmIsMap_WMS(final String mapId) {
		super(mapId);
		String url = gisServer.getProp("wmsURL");
		String ver = gisServer.getProp("wmsVersion");
		String username = gisServer.getProp("userName");
		String password = gisServer.getProp("password");

		// WMS地图提供者模式
		WMSMapProvider wmsp = new WMSMapProvider(url, ver, username, password);
		// As in the REST form, the map context receives a ready provider instance in a one-element
		// list.
		List<MapProvider> wmspList = new ArrayList<MapProvider>();
		wmspList.add(wmsp);
		MapContext mapContext = new MapContext();
		mapContext.setProviders(wmspList);
		mapc = new MapImpl(mapContext);
		defaultMapName = gisServer.getProp("mapName");
		// Each map name the provider reports is printed to standard output, one per line, before
		// the default map's parameters are requested by name.
		List<String> mlist = mapc.getMapNames();
		for (String map : mlist) {
			System.out.println(map);
		}
		// Unlike the REST and UGC forms, antialias is not set here.
		try {
			mapParameter = mapc.getMapParameter(defaultMapName);
		} catch (MapException e) {
			logger.error("获取地图参数出错", e);
		}

		// 初始化地图数据组件: WMS serves no features, so they come from the REST data service at dataUrl
		RestDataProviderSetting restdset = new RestDataProviderSetting();
		// Credentials are the same userName and password used for the WMS provider.
		restdset.restServiceRootURL = gisServer.getProp("dataUrl");
		restdset.userName = username;
		restdset.password = password;
		List<DataProviderSetting> dPSetlist = new ArrayList<DataProviderSetting>();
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
