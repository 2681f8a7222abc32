package de.sydalix.cityguide.Classes;

import blim.app.interfaces.IAppBaseClass;

/**
 * This class represents a event. 
 * 
 */
public class Event implements IAppBaseClass{

	@Override
	public String getTitle() {
		return this.getEventName();
	}

	@Override
	public long getID() {
		return id;
	}
	public void setID(long _id) {
		id = _id;
	}

	@Override
	public String getImage() {
		// A null image becomes an empty string, so callers can check length without a null test.
		return (this.getBild() != null?this.getBild():"");
	}

	@Override
	public String getSubline() {
		// The subline is the location name and is null when it was never set.
		return this.getLocationName();
	}
	
	@Override
	public String getType() {
		// The fully qualified class name, so moving or renaming the class changes this value.
		return Event.class.getName();
	}
	
	@Override
	public Boolean getIsSpecial() {
		// Events are never special, whatever their data.
		return false; 
	}

	@Override
	public String getAdditionalData() {
		return "";
	}

	/**
	 * Id of this event.
	 */
	private long id;

	
	/**
	 * English description of this event.
	 */
	private String beschreibung_en;
	public String getBeschreibung_EN() {
		return this.beschreibung_en;
	}
	public void setBeschreibung_EN(String beschreibung_en) {
		this.beschreibung_en = beschreibung_en;
	}

	/**
	 * Description of this event.
	 */
	private String beschreibung;
	public String getBeschreibung() {
		return this.beschreibung;
	}
	public void setBeschreibung(String beschreibung) {
		this.beschreibung = beschreibung;
	}
	
	/**
	 * Id of the category of this event.
	 */
	private long kategorie_id;
	public long getKategorie_ID() {
		return this.kategorie_id;
	}
	public void setKategorie_ID(long kategorie_id) {
		this.kategorie_id = kategorie_id;
	}
	
	/**
	 * Name of the category of this event.
	 */
	private String kategorie;
	public String getKategorie() {
		return this.kategorie;
	}
	public void setKategorie(String kategorie) {
		this.kategorie = kategorie;
	}

	/**
	 * Latitude Where this event takes place.
	 */
	private String latitude;

	/**
	 * Longitude Where this event takes place.
	 */
	private String longitude;
	/**
	 * Coordinates are kept as the strings received; no parsing happens here.
	 */
	public String getLongitude() {
		return this.longitude;
	}
	public String getLatitude() {
		return this.latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * Image of the event.
	 */
	private String bild;
	public String getBild() {
		return this.bild;
	}
	public void setBild(String bild) {
		this.bild = bild;
	}
	
	/**
	 * Id of the location where this event takes place.
	 */
	private long location_id;
	public long getLocation_ID() {
		return location_id;
	}
	public void setLocation_ID(long location_id) {
		this.location_id = location_id;
	}

	/**
	 * Name of the location where this event takes place.
	 */
	private String locationName;
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	/**
	 * Subtitle of this event. 
	 */
	private String untertitel; 
	public String getUntertitel() {
		return untertitel;
	}
	public void setUntertitel(String untertitel) {
		this.untertitel = untertitel;
	}
	
	/**
	 * Date of this event.
	 */
	private String datum; 
	public String getDatum() {
		return datum;
	}
	public void setDatum(String datum) {
		this.datum = datum;
	}
	
	/**
	 * Name of the event.
	 */
	private String eventName; 
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	
	/**
	 * Time when this event starts.
	 */
	private String uhrzeit;
	/**
	 * Returns the raw value, without the "anyType{}" mapping that getUhrzeit_Ende applies.
	 */
	public String getUhrzeit() {
		return uhrzeit;
	}
	public void setUhrzeit(String uhrzeit) {
		this.uhrzeit = uhrzeit;
	}

	/**
	 * Time when the event ends
	 */
	private String uhrzeit_ende;
	public String getUhrzeit_Ende() {
		// Exactly "anyType{}" reads as empty. The field must be set first, because equals is
		// called on it.
		return uhrzeit_ende.equals("anyType{}") ? "" : uhrzeit_ende;
	}
	public void setUhrzeit_Ende(String uhrzeit_ende) {
		this.uhrzeit_ende = uhrzeit_ende;
	}
}
