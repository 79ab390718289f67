// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// the settings from which the map component makes a provider (UGC).
package com.supermap.services.components.spi;

public abstract class MapProviderSetting {
}
