/* Stand-in for the NewLand ME SDK type of this name: the members the card-reader and gateway classes call. */
package com.newland.mtype;

import java.util.Date;

public interface Device {
	Object getStandardModule(ModuleType type);

	void setDeviceDate(Date date);
}
