/*
 * Chooses the concrete QlMap class for a map id by finding the map's configuration element and the
 * type of the GIS server it references. The type is matched ignoring case. ArcServerWS servers are
 * further split by exact version string "9.2", "9.3" or "10". An unknown map id throws after
 * logging, while an unmatched type or version makes newMap return null.
 */
package com.velvalor.qlmap;

import com.velvalor.qlmap.ags.ws.AgsWsMap_10;
import com.velvalor.qlmap.ags.ws.AgsWsMap_92;
import com.velvalor.qlmap.ags.ws.AgsWsMap_93;
import com.velvalor.qlmap.arcims.ImsMap;
import com.velvalor.qlmap.model.GisServer;
import com.velvalor.qlmap.supermap.SmIsMap_REST;
import com.velvalor.qlmap.supermap.SmIsMap_UGC;
import com.velvalor.qlmap.supermap.SmIsMap_WMS;
import com.velvalor.qlmap.utils.XmlContainer;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapFactory {
	protected static final Logger logger = LoggerFactory.getLogger(MapFactory.class);
	
	public static QlMap newMap(String mapId){
		QlMap qlMap = null;
		
		XmlContainer xc = new XmlContainer();
		Element mapXmlElm = xc.getMapElement(mapId);
		// Fails early, before any map constructor runs, because those constructors read the same
		// element without a check.
		if(mapXmlElm == null){
			logger.error("地图配置文件里找不到mapId为["+ mapId +"]的配置");
			throw new RuntimeException("地图配置文件里找不到mapId为["+ mapId +"]的配置");
		}		
		String gisSvrId = mapXmlElm.attribute("gisServerId").getValue();
		GisServer gisServer = xc.getServerById(gisSvrId);
		String gisType = gisServer.getType();
		
		if(gisType.equalsIgnoreCase("arcIms")){
			qlMap = new ImsMap(mapId); 
		}else if(gisType.equalsIgnoreCase("ArcServerWS")){
			// Versions are compared exactly, so "10.0" or a missing version leaves qlMap null.
			if(gisServer.getVer() != null && gisServer.getVer().equals("9.2")){
				qlMap = new AgsWsMap_92(mapId);
			}else if(gisServer.getVer() != null && gisServer.getVer().equals("9.3")){
				qlMap = new AgsWsMap_93(mapId);
			}else if(gisServer.getVer() != null && gisServer.getVer().equals("10")){
				qlMap = new AgsWsMap_10(mapId);
			}
		}else if(gisType.equalsIgnoreCase("SuperMap_UGC")){
			qlMap = new SmIsMap_UGC(mapId);
		}else if(gisType.equalsIgnoreCase("SuperMap_WMS")){
			qlMap = new SmIsMap_WMS(mapId);
		}else if(gisType.equalsIgnoreCase("SuperMap_REST")){
			qlMap = new SmIsMap_REST(mapId);
		}
		
		return qlMap;
	}
}
