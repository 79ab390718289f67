// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// the settings from which the data component opens its data (UGC, REST).
package com.supermap.services.components.spi;

public abstract class DataProviderSetting {
}
