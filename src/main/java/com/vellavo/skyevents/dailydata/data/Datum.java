/*
 * One display row: an icon, a heading and the timed events for either the sun or the moon. The
 * phase and illumination fields are set only for the moon row and are null for the sun row.
 */
package com.vellavo.skyevents.dailydata.data;

import java.util.List;

public class Datum {

	public int iconResourceId;
	public String description;
	public String currentPhase;
	public String fracillum;
	public List<ApiDatum.LocalDatum> localData;

	public Datum(int iconResourceId, String description, String currentPhase, String fracillum, List<ApiDatum.LocalDatum> localData) {
		
		this.iconResourceId = iconResourceId;
		this.description = description;
		this.currentPhase = currentPhase;
		this.fracillum = fracillum;
		this.localData = localData;
		
	}
	
}
