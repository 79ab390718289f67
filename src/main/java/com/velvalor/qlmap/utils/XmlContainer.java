/*
 * Parses an XML map configuration file and answers lookups against it: map elements by id, actions
 * inside a map, GIS server descriptions and show-type settings. The constructor parses the file.
 * When the file's global xml element has isCache set to "true", the constructor also keeps the
 * parsed document in a static field, so later instances reuse it instead of reparsing. Each lookup
 * walks the dom4j tree from the root, matches ids and names ignoring case, and copies attribute
 * values into model objects. Lookups that find nothing return an empty object or list, except
 * getMapElement, which returns null.
 */
package com.velvalor.qlmap.utils;

import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.model.GisServer;
import com.velvalor.qlmap.model.ShowTypeConfigure;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlContainer {
	private Document document;
	/**
	 * Shared by all instances and set only when the file enables caching. Until then every
	 * construction rereads the file.
	 */
	private static Document cacheDoc=null;
	public XmlContainer(){
		if(cacheDoc==null){
			SAXReader reader;
			try {
				URL confURL=null;
				try {
					confURL = ClassLoaderUtil.getExtendResource("../../mapConfig.xml");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
	            reader = new SAXReader();
				// no external entities or DTDs when parsing the config
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (SAXException e) {
					// A feature the parser does not support is only printed, and parsing goes
					// ahead with the reader's defaults.
					e.printStackTrace();
				}
				// If the resource lookup failed, confURL is still null at this point. A missing or
				// malformed file fails the construction.
				document = reader.read(confURL);
				// The caching flag lives inside the file itself, so the file must be parsed once
				// before the flag can be read.
				if(isCacheXML(document)){
					cacheDoc=document;
				}
			} catch (DocumentException e) {
				// Any parse failure becomes an unchecked exception, so callers creating this class
				// get a runtime error rather than a checked one.
				throw new IllegalStateException("读取地图配置文件mapConfig.xml失败", e);
			}
		}else{
			document=cacheDoc;
		}
	}
	public Document getDocument() {
		return document;
	}
	
	/**
	 * The root must contain global/xml with an isCache attribute, or this throws
	 * NullPointerException. The comparison is case-sensitive, so "TRUE" means no caching.
	 */
	public boolean isCacheXML(Document document){
		boolean isCache = false;
		Element root = document.getRootElement();
		Element global = root.element("global");
		Element xml = global.element("xml");
		
		String isCacheStr = xml.attribute("isCache").getValue();
		if(isCacheStr.equals("true")){
			isCache=true;
		}
		return isCache;
	}
	
	public Element getMapElement(String mapId){
		Element root = this.getDocument().getRootElement();
		// Only the first maps element is searched, and one must exist.
		Element maps=root.elementIterator("maps").next();
		Element map=null;
		for(Iterator<Element> mapIt=maps.elementIterator("map");mapIt.hasNext();){
			Element mapm=mapIt.next();
			String mid=mapm.attribute("id").getValue();
			// The first map whose id matches ignoring case wins. Later duplicates are never seen.
			if(mid.equalsIgnoreCase(mapId)){
				map=mapm;
				break;
			}
		}
		return map;
	}
	
	/**
	 * Fields are filled only on a match. For example, actionName "query" matches name="QUERY", and
	 * the Action's name becomes "query", the caller's spelling.
	 */
	public Action getMapAction(String mapId,String actionName){
		Action action = new Action();
		Element map = this.getMapElement(mapId);
		if(map!=null){
			Element actionList=map.elementIterator("actionList").next();
			for(Iterator<Element> actionIt=actionList.elementIterator("action");actionIt.hasNext();){
				Element actionElm=actionIt.next();
				String name=actionElm.attribute("name").getValue();
				if(name.equalsIgnoreCase(actionName)){
					action.setName(actionName);
					action.setActionType(actionElm.attribute("actionType").getValue());
					action.setManageLayerId(actionElm.attribute("manageLayerId").getValue());
					// actionClass is optional, while actionType and manageLayerId must be present
					// on a matching action.
					if(actionElm.attribute("actionClass")!=null){
						action.setActionClass(actionElm.attribute("actionClass").getValue());
					}
					break;
				}
			}
		}
		return action;
	}
	/**
	 * Returns at the first server whose id matches ignoring case.
	 */
	public GisServer getServerById(String serverId){
		GisServer gisServer = new GisServer();
		Element root = document.getRootElement();
		Element global = root.element("global");
		Element gisServerElm = global.element("gisServer");
		
		for(Iterator<Element> serverIt=gisServerElm.elementIterator("server");serverIt.hasNext();){
			Element serverElm =serverIt.next();
			if(serverElm.attribute("id").getValue().equalsIgnoreCase(serverId)){
				gisServer.setId(serverElm.attributeValue("id"));
				gisServer.setType(serverElm.attributeValue("type"));
				gisServer.setVer(serverElm.attributeValue("ver"));
				Map<String,String> propMap = new HashMap<String,String>();
				for(Iterator<Element> propIt=serverElm.elementIterator("property"); propIt.hasNext();){
					Element prop=propIt.next();
					// A repeated property name overwrites the earlier value.
					propMap.put(prop.attributeValue("name"), prop.attributeValue("value"));
				}
				gisServer.setPropMap(propMap);
				return gisServer;
			}
		}	
		return gisServer;
	}
	
	public GisServer getUseServer(){
		GisServer gisServer = new GisServer();
		Element root = document.getRootElement();
		Element global = root.element("global");
		Element gisServerElm = global.element("gisServer");
		// The selected server comes from the useServerId attribute, which must be present.
		String useId = gisServerElm.attribute("useServerId").getValue();
		
		for(Iterator<Element> serverIt=gisServerElm.elementIterator("server");serverIt.hasNext();){
			Element serverElm =serverIt.next();
			// The loop does not stop at a match. If two servers match ignoring case, the last
			// one's id, type, version and properties are what get returned.
			if(serverElm.attribute("id").getValue().equalsIgnoreCase(useId)){
				gisServer.setId(serverElm.attributeValue("id"));
				gisServer.setType(serverElm.attributeValue("type"));
				gisServer.setVer(serverElm.attributeValue("ver"));
				Map<String,String> propMap = new HashMap<String,String>();
				for(Iterator<Element> propIt=serverElm.elementIterator("property"); propIt.hasNext();){
					Element prop=propIt.next();
					propMap.put(prop.attributeValue("name"), prop.attributeValue("value"));
				}
				gisServer.setPropMap(propMap);
			}
		}	
		return gisServer;
	}
	
	public List<ShowTypeConfigure> getShowTypeConfigure(String mapId){
		List<ShowTypeConfigure> showTypes = new ArrayList<ShowTypeConfigure>();
		Element root = this.getDocument().getRootElement();
		Element maps=root.elementIterator("maps").next();
		for(Iterator<Element> mapIt=maps.elementIterator("map");mapIt.hasNext();){
			Element mapm=mapIt.next();
			String mid=mapm.attribute("id").getValue();
			// Every showType under every showTypes element of the matching map is collected, in
			// document order.
			if(mid.equalsIgnoreCase(mapId)){
				//查找ShowTypes
				Iterator<Element> showTypesIt=mapm.elementIterator("showTypes");
				while(showTypesIt.hasNext()){
					Element showType=showTypesIt.next();
					for(Iterator<Element> showTypeIt=showType.elementIterator("showType");showTypeIt.hasNext();){
						ShowTypeConfigure stc = new ShowTypeConfigure();
						Element showTypeTemp =showTypeIt.next();
						String id=showTypeTemp.attribute("id").getValue();
						stc.setId(id);
						String name=showTypeTemp.attribute("name").getValue();
						stc.setName(name);
						String showLayerId=showTypeTemp.attribute("showLayerId").getValue();
						String openLayerId=showTypeTemp.attribute("openLayerId").getValue();
						String filterAreaLayerId=showTypeTemp.attribute("filterAreaLayerId").getValue();
						stc.setFilterAreaLayerId(filterAreaLayerId);
						// Each of these six attributes must be present on every showType, or
						// getValue throws NullPointerException.
						String parentShowTypeId=showTypeTemp.attribute("parentShowTypeId").getValue();
						stc.setParentShowTypeId(parentShowTypeId);
						// An empty value leaves the layer array unset. String.split drops trailing
						// empty parts, so "a,b," becomes ["a","b"].
						if(showLayerId!=null && !showLayerId.equals("")){
							stc.setShowLayerId(showLayerId.split(","));
						}
						if(openLayerId!=null && !openLayerId.equals("")){
							stc.setOpenLayerId(openLayerId.split(","));
						}
						showTypes.add(stc);
					}
				}
				// Only the first map with a matching id contributes.
				break;
			}
		}
		return showTypes;
	}
}
