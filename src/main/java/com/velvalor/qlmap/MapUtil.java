/*
 * Builds fresh LayerData objects for one map from its layer elements in the XML configuration, in
 * document order. A named show type can optionally decide which layers are visible. The
 * one-argument overload passes no show type, so visibility falls back to each layer's defShow
 * attribute. Each call reads the configuration through a new XmlContainer and returns a new list,
 * which is empty when no map has the id.
 */
package com.velvalor.qlmap;

import com.velvalor.qlmap.model.LayerData;
import com.velvalor.qlmap.model.ShowTypeConfigure;
import com.velvalor.qlmap.utils.XmlContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class MapUtil {
	
	/**
	 * 取得地图的所有图层 
	 * 返回值 List<LayerData>
	 */
	public static List<LayerData> getAllLayersByMapId(String mapId){
		return getAllLayersByMapId(mapId,null);
	}
	
	/**
	 * 取得地图的所有图层 
	 * 返回值 List<LayerData>
	 */
	public static List<LayerData> getAllLayersByMapId(String mapId, String showTypeId){
		List<LayerData> layerList =new ArrayList<LayerData>();
		XmlContainer xc = new XmlContainer();
		String[] showLayerIds = null;
		// showTypeId is matched exactly; if no show type matches, showLayerIds stays null and the
		// defShow rules apply instead.
		if (showTypeId != null && !showTypeId.equals("")){
			List<ShowTypeConfigure> showTypes = xc.getShowTypeConfigure(mapId);
			for (int i = 0; i < showTypes.size() && showTypeId!=null; i++){
				ShowTypeConfigure stc = showTypes.get(i);
				if (stc.getId().equals(showTypeId)){
					showLayerIds = stc.getShowLayerId();
					break;
				}
			}
		}
		Element root = xc.getDocument().getRootElement();
		Element maps = root.elementIterator("maps").next();
		Iterator<Element> el =maps.elementIterator("map"); 
		while(el.hasNext()){ 
			Element mapm = el.next();
			String mid = mapm.attribute("id").getValue();
			// Map ids match ignoring case; only the first matching map is read, because of the
			// break after its layers.
			if(mid.equalsIgnoreCase(mapId)){
				// A matching map without a layers element makes next() throw
				// NoSuchElementException.
				Element layers = mapm.elementIterator("layers").next();
		        Iterator<Element> j =layers.elementIterator("layer");
		        while(j.hasNext()){
		            Element tempLayer =j.next();
		            LayerData layerData = new LayerData();
		            layerData.setId(tempLayer.attribute("id").getValue());
		            layerData.setName(tempLayer.attribute("name").getValue());
		            // property and propertyId get explicit errors when missing. A missing id, name
		            // or type instead throws NullPointerException, because dom4j returns null for
		            // an absent attribute.
		            if(tempLayer.attribute("property") == null){
		            	throw new RuntimeException("mapId为["+mid + "]的地图配置里图层的property属性为空");
		            }
		            layerData.setShowProperty(tempLayer.attribute("property").getValue());
		            if(tempLayer.attribute("propertyId") == null){
		            	throw new RuntimeException("mapId为["+mid + "]的地图配置里图层的propertyId属性为空");
		            }	
		            layerData.setPropertyId(tempLayer.attribute("propertyId").getValue());
		            //end property		            
		            layerData.setType(tempLayer.attribute("type").getValue());
		            // The attribute name limltLevel is read as spelled. "3-10" sets minimum 3 and
		            // maximum 10, "5" sets only the minimum, and non-numeric parts throw
		            // NumberFormatException.
		            if (tempLayer.attribute("limltLevel")!=null && !tempLayer.attribute("limltLevel").getValue().equals("")){
		            	String limitLevel = tempLayer.attribute("limltLevel").getValue();
		            	String[] v = limitLevel.split("-");
		            	layerData.setLimitMinLevel(Integer.parseInt(v[0]));
		            	if (v.length >1){
		            		layerData.setLimitMaxLevel(Integer.parseInt(v[1]));
		            	}
		            }
		            // parseBoolean gives true only for "true" in any case; a missing dynamicLayer
		            // means false.
		            if (tempLayer.attribute("dynamicLayer")!=null ){
		            	layerData.setDynamicLayer(Boolean.parseBoolean(tempLayer.attribute("dynamicLayer").getValue()));
		            }
		            else{
		            	layerData.setDynamicLayer(false); //默认值为false
		            }
		            if (tempLayer.attribute("legendVisible")!=null){
		            	layerData.setLegendVisible(Boolean.parseBoolean(tempLayer.attribute("legendVisible").getValue()));
		            }
		            else{
		            	layerData.setLegendVisible(true); //默认值为true
		            }
		            if (tempLayer.attribute("filterWhere")!=null ){
		            	layerData.setFilterWhere(tempLayer.attribute("filterWhere").getValue());
		            }
		            // With a matched show type, a layer is visible only if its id is in the list.
		            // Each non-matching entry sets false, and a match sets true and stops. An
		            // empty list never calls setVisible.
		            if (showLayerIds != null){
		            	for (int i = 0; i < showLayerIds.length; i++){
		            		if (tempLayer.attribute("id").getValue().equals(showLayerIds[i])){
		            			layerData.setVisible(true);
		            			break;
		            		}
		            		layerData.setVisible(false);
		            	}
		            }
		            else if (tempLayer.attribute("defShow")!=null ){
		            	layerData.setVisible(Boolean.parseBoolean(tempLayer.attribute("defShow").getValue()));
		            }
		            else{
		            	layerData.setVisible(true); //默认为true
		            }
		            
		            layerList.add(layerData);
		        }
				break;
			}
		}
		return layerList;
	}
}
