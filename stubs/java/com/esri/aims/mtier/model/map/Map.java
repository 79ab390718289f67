// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a map of an ArcIMS service.
// initMap loads the service's layers from its AXL file (StandInServer), each feature layer described from its data
// through OGR; refresh() runs each filtered layer's query through OGR and writes a plain map image (and legend image).
package com.esri.aims.mtier.model.map;

import com.esri.aims.mtier.io.ConnectionParameterException;
import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.io.StandInServer;
import com.esri.aims.mtier.io.http.UnableToPingEsrimapException;
import com.esri.aims.mtier.model.axl.ErrorAndWarningException;
import com.esri.aims.mtier.model.envelope.Envelope;
import com.esri.aims.mtier.model.map.layer.FeatureLayer;
import com.esri.aims.mtier.model.map.layer.ImageLayer;
import com.esri.aims.mtier.model.map.layer.Layer;
import com.esri.aims.mtier.model.map.layer.Layers;
import com.esri.aims.mtier.model.map.projection.FeatureCoordSys;
import com.esri.aims.mtier.model.workspace.Dataset;
import com.esri.aims.mtier.model.workspace.ImageWorkspace;
import com.esri.aims.mtier.model.workspace.ShapeWorkspace;
import com.esri.aims.mtier.model.workspace.Workspace;
import com.esri.xml.sax.SAXException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Map implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConnectionProxy connectionProxy;
	private final Layers layers = new Layers();
	private final List<Workspace> workspaces = new ArrayList<Workspace>();
	private FeatureCoordSys featureCoordSys;
	private Capabilities capabilities;
	private int width = 400;
	private int height = 300;
	private Envelope envelope;
	private final Legend legend = new Legend();
	private final Output mapOutput = new Output();

	/**
	 * Loads the connection's service: its layers (in the AXL's order, the last on top) and the data's spatial
	 * reference. The other arguments are request options the stand-in does not need.
	 */
	public void initMap(ConnectionProxy connection, int envelopeOption, boolean layerInfo, boolean fieldInfo,
			boolean rendererInfo, boolean extentInfo) throws ConnectionParameterException, UnableToPingEsrimapException,
			ErrorAndWarningException, SAXException {
		if (connection == null || connection.getService() == null)
			throw new ConnectionParameterException("connection names no service");
		if (connection.getPort() <= 0)
			throw new ConnectionParameterException("connection has no port");
		Element service = StandInServer.loadService(connection.getService());
		this.connectionProxy = connection;
		layers.getLayersCollection().clear();
		featureCoordSys = null;
		for (Element e : StandInServer.children(service)) {
			if (!e.getTagName().equals("LAYER"))
				continue;
			Element de = StandInServer.child(e, "DATASET");
			if (de == null)
				throw new ErrorAndWarningException("layer " + e.getAttribute("id") + " has no DATASET");
			Dataset data = new Dataset();
			data.setName(de.getAttribute("name"));
			data.setWorkspaceName(de.getAttribute("workspace"));
			data.setType(de.getAttribute("type"));
			Layer layer;
			if (e.getAttribute("type").equals("image")) {
				layer = new ImageLayer(e.getAttribute("id"), e.getAttribute("name"), data);
			} else {
				FeatureLayer fl = new FeatureLayer(e.getAttribute("id"), e.getAttribute("name"), data);
				FeatureCoordSys fcs = StandInServer.describe(datasetFile(service, data), fl);
				if (featureCoordSys == null)
					featureCoordSys = fcs;
				layer = fl;
			}
			layer.setVisible(!"false".equalsIgnoreCase(e.getAttribute("visible")));
			layers.add(layer);
		}
		capabilities = new Capabilities("imageserver");
	}

	/**
	 * Runs the query of each feature layer that has a filter, then makes the map image (and the legend image when
	 * the legend is displayed).
	 */
	public void refresh() {
		if (connectionProxy == null)
			throw new IllegalStateException("map has no connection");
		String name = connectionProxy.getService();
		Element service;
		File outputDir;
		try {
			service = StandInServer.loadService(name);
			String dir = StandInServer.serviceInfo(name).getProperty("outputDir");
			outputDir = dir != null && !dir.equals("") ? StandInServer.resolve(dir) : new File(StandInServer.root(),
					"output");
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		for (int i = 0; i < layers.getCount(); i++) {
			Layer layer = layers.item(i);
			if (layer instanceof FeatureLayer) {
				FeatureLayer fl = (FeatureLayer) layer;
				if (fl.getRecordset().getTableDesc().getCount() == 0)
					StandInServer.describe(datasetFile(service, fl.getDataset()), fl);
				if (fl.getFilterObject() != null)
					StandInServer.query(datasetFile(service, fl.getDataset()), fl.getFilterObject(), fl.getRecordset());
			} else if (layer instanceof ImageLayer && layer.isVisible()) {
				StandInServer.checkRaster(datasetFile(service, layer.getDataset()));
			}
		}
		// The map image is a plain white PNG of the map's width and height, with no layers or
		// selections drawn on it. ArcIMS renders the visible layers into the image for the map's
		// envelope.
		mapOutput.setURL(StandInServer.writePng(outputDir, name, width, height));
		if (legend.isDisplay())
			legend.getLegendOutput().setURL(StandInServer.writePng(outputDir, name + "_legend", legend.getWidth(),
					legend.getHeight()));
	}

	public void sendImageRequest() {
		refresh();
	}

	/** The file of a dataset: its workspace is one added to this map or one of the service's. */
	private File datasetFile(Element service, Dataset data) {
		String ws = data.getWorkspaceName();
		for (Workspace w : workspaces) {
			if (w.getName().equals(ws)) {
				if (w instanceof ShapeWorkspace)
					return StandInServer.datasetFile(((ShapeWorkspace) w).getDirectory(), data.getName());
				if (w instanceof ImageWorkspace)
					return StandInServer.datasetFile(((ImageWorkspace) w).getDirectory(), data.getName());
			}
		}
		for (Element e : StandInServer.children(StandInServer.child(service, "WORKSPACES"))) {
			if (e.getAttribute("name").equals(ws) && !e.getAttribute("directory").equals(""))
				return StandInServer.datasetFile(e.getAttribute("directory"), data.getName());
		}
		throw new IllegalStateException("ArcIMS error: workspace " + ws + " of dataset " + data.getName()
				+ " is not available");
	}

	public void addWorkspace(Workspace workspace) {
		for (int i = workspaces.size() - 1; i >= 0; i--) {
			if (workspaces.get(i).getName().equals(workspace.getName()))
				workspaces.remove(i);
		}
		workspaces.add(workspace);
	}

	public ConnectionProxy getConnectionProxy() {
		return connectionProxy;
	}

	public void setConnectionProxy(ConnectionProxy connectionProxy) {
		this.connectionProxy = connectionProxy;
	}

	public Layers getLayers() {
		return layers;
	}

	public FeatureCoordSys getFeatureCoordSys() {
		return featureCoordSys;
	}

	public Capabilities getCapabilities() {
		return capabilities;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The envelope is stored but never read: neither the layer queries nor the image use it. In
	 * ArcIMS it sets the map's extent.
	 */
	public void setEnvelope(Envelope envelope) {
		this.envelope = envelope;
	}

	public Legend getLegend() {
		return legend;
	}

	public Output getMapOutput() {
		return mapOutput;
	}
}
