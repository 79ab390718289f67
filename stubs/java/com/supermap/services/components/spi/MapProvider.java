// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a map provider handed ready-made to the map component (WMS, REST).
package com.supermap.services.components.spi;

public interface MapProvider {
}
