/*
 * Connects to a map service for one map id, using the wsURL, userName and password properties of
 * the inherited gisServer. The default map name and server info are fetched from the server only
 * when cacheMap has no entry under the map id plus a suffix, so later instances for the same id
 * reuse them. The default map description is then taken, and a PNG image description at the
 * inherited image size and 96 DPI is set up.
 */
package com.velvalor.qlmap.ags.ws;

import com.esri.arcgisws.EsriImageFormat;
import com.esri.arcgisws.EsriImageReturnType;
import com.esri.arcgisws.ImageDescription;
import com.esri.arcgisws.ImageDisplay;
import com.esri.arcgisws.ImageType;
import com.esri.arcgisws.MapServerBindingStub;
import com.esri.arcgisws.MapServerInfo;
import com.velvalor.qlmap.utils.CommUtil;

public class AgsWsMap_10 extends AgsWsMap {
	public AgsWsMap_10(String mapId) {
		super(mapId);
		
		String endPointURL = this.gisServer.getProp("wsURL");
        final String userName = this.gisServer.getProp("userName"); 
        final String password = this.gisServer.getProp("password"); 
		
        mapServer= new MapServerBindingStub(endPointURL, userName, password);
        
        if(cacheMap.get(mapId+"_defaultMapName")!= null){
        	this.defaultMapName = (String)cacheMap.get(mapId+"_defaultMapName");
        }else{
        	this.defaultMapName = mapServer.getDefaultMapName();
        	cacheMap.put(mapId+"_defaultMapName", this.defaultMapName);
        }
        
        if(cacheMap.get(mapId+"_mapSrvInfo")!= null){
        	this.mapSrvInfo = (MapServerInfo)cacheMap.get(mapId+"_mapSrvInfo");
        	// The cached object is cloned on read as well as on write, so this instance's copy and
        	// the cached one stay separate objects.
        	this.mapSrvInfo = (MapServerInfo)CommUtil.deepClone(this.mapSrvInfo);
        }else{
        	this.mapSrvInfo = mapServer.getServerInfo(this.defaultMapName);
        	cacheMap.put(mapId+"_mapSrvInfo", CommUtil.deepClone(this.mapSrvInfo));
        }
        
        this.mapDesc = this.mapSrvInfo.getDefaultMapDescription();
        
        this.imgDesc = new ImageDescription();
        ImageType imgType = new ImageType();
        imgType.setImageFormat(EsriImageFormat.esriImagePNG);
        imgType.setImageReturnType(EsriImageReturnType.esriImageReturnURL);
        imgDesc.setImageType(imgType);
        
        ImageDisplay imgDsp = new ImageDisplay();
        imgDsp.setImageHeight(imageHeight);
        imgDsp.setImageWidth(imageWidth);
        imgDsp.setImageDPI(96);
        imgDesc.setImageDisplay(imgDsp);
	}
}
