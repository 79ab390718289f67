// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): an attribute query that is
// also limited to the features meeting a filter geometry.
package com.esri.arcgisws;

public class SpatialFilter extends QueryFilter {
	Geometry filterGeometry;
	EsriSpatialRelEnum spatialRel;
	EsriSearchOrder searchOrder;
	boolean filterOwnsGeometry;
	String spatialRelDescription;
	String geometryFieldName;

	public void setFilterGeometry(Geometry filterGeometry) {
		this.filterGeometry = filterGeometry;
	}

	public void setSpatialRel(EsriSpatialRelEnum spatialRel) {
		this.spatialRel = spatialRel;
	}

	public void setSearchOrder(EsriSearchOrder searchOrder) {
		this.searchOrder = searchOrder;
	}

	public void setFilterOwnsGeometry(boolean filterOwnsGeometry) {
		this.filterOwnsGeometry = filterOwnsGeometry;
	}

	public void setSpatialRelDescription(String spatialRelDescription) {
		this.spatialRelDescription = spatialRelDescription;
	}

	public void setGeometryFieldName(String geometryFieldName) {
		this.geometryFieldName = geometryFieldName;
	}
}
