// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the common type of the
// geometries a map service hands out (feature shapes) and takes (filter geometries).
package com.esri.arcgisws;

import java.io.Serializable;

public abstract class Geometry implements Serializable {
	private static final long serialVersionUID = 1L;
}
