/*
 * Mutable holder pairing a locality name with a selection flag that starts false until set;
 * neither field is validated.
 */
package com.fentarex.irx.android.widget.sectionlist;

public class AdvanceLocality {
	String localityName;
	boolean isSeleceted;

	public String getLocalityName() {
		return localityName;
	}

	public void setLocalityName(String localityName) {
		this.localityName = localityName;
	}

	public boolean isSeleceted() {
		return isSeleceted;
	}

	public void setSeleceted(boolean isSeleceted) {
		this.isSeleceted = isSeleceted;
	}

}
