/*
 * Holds one Parkhaus entry in public fields: name, description, freiePlaetze text and distance;
 * only the distance has a getter and setter.
 */
package de.dralalor.cityguide;

/**
 * the Parkhouses are saved here
 *
 */
public class ParkhausItem {
	public String phName;
	public String phDesc;
	public String freiePlaetze;
	public Float phEntfernung;
	 
	/**
	 * Fills all four fields in one call; the float is autoboxed into the Float field.
	 */
	public void Eintrag(String phName, String phDesc, String freiePlaetze, float entfernung) {
		this.phName = phName;
		this.phDesc = phDesc;
		this.freiePlaetze= freiePlaetze;
		this.phEntfernung = entfernung;
	}

	public Float getEntfernung() {
		return phEntfernung;
	}

	public void setEntfernung(Float entfernung) {
		this.phEntfernung = entfernung;
	}
	 

}
