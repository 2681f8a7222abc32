package de.sydalix.cityguide.Classes;

import blim.app.interfaces.IAppBaseClass;

/**
 * Object representing a location
 */
public class Location implements IAppBaseClass{
	
	@Override
	public String getTitle() {
		return this.getLocationName();
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public String getImage() {
		return (this.getBild()==null?"":this.getBild());
	}

	@Override
	public String getSubline() {
		// The street is returned only when a city is set; otherwise the subline is empty.
		return (this.getStadt() != null) ? this.getStrasse():"";
	}

	@Override
	public String getType() {
		return Location.class.getName();
	}

	@Override
	public Boolean getIsSpecial() {
		// The premium flag doubles as the special marker and is null if setIsPremium was never
		// called.
		return this.getIsPremium();
	}

	@Override
	public String getAdditionalData() {
		// Exactly "anyType{}" reads as empty. entfernung must be set before this is called,
		// because equals is called on it.
		return (this.getEntfernung().equals("anyType{}") ? "":this.getEntfernung());
	}

	/**
	 * Id of this location.
	 */
	private long id;
	
	/**
	 * Location name. 
	 */
	private String locationName;
	public String getLocationName() {
		return this.locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * Telephone number of the location.
	 */
	private String telefon;
	public String getTelefon() {
		// Exactly "anyType{}" reads as empty. The field must be set first, because equals is
		// called on it.
		return (telefon.equals("anyType{}") ? "":telefon);
	}
	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	/**
	 * Web address of the location.
	 */
	private String web;
	public String getWeb() {
		// Same "anyType{}" mapping and non-null requirement as getTelefon.
		return (web.equals("anyType{}") ? "":web);
	}
	public void setWeb(String web) {
		this.web = web;
	}

	/**
	 * Sets ID of the object 
	 * @param id
	 */
	public void setID(long id) {
		this.id = id;
	}

	/**
	 * Name of the city.
	 */
	private String stadt;
	public String getStadt() {
		return this.stadt;
	}	
	public void setStadt(String stadt) {
		this.stadt = stadt;
	}
	
	/**
	 * Name of the street.
	 */
	private String strasse;
	public String getStrasse() {
		return this.strasse;
	}
	public void setStrasse(String strasse) {
		this.strasse = strasse;
	}
	
	/**
	 * Post code of the city.
	 */
	private String plz;
	/**
	 * Kept as a string, so leading zeros survive.
	 */
	public String getPlz() {
		return this.plz;
	}
	public void setPlz(String plz) {
		this.plz = plz;
	}

	/**
	 * Image of the location.
	 */
	private String bild;
	public String getBild() {
		return this.bild;
	}
	public void setBild(String bild) {
		this.bild = bild;
	}
	
	/**
	 * Longitude GPS location of this location.
	 */
	private String longitude;
	/**
	 * Coordinates are kept as the strings received; no parsing happens here.
	 */
	public String getLongitude() {
		return this.longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * Latitude GPS location.
	 */
	private String latitude;
	public String getLatitude() {
		return this.latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * Category name of the location.
	 */
	private String kategorie;
	public String getKategorie() {
		return this.kategorie;
	}
	public void setKategorie(String kategorie) {
		this.kategorie = kategorie;
	}
	
	/**
	 * Category ID of the location.
	 */
	private long kategorie_id;
	public long getKategorie_ID() {
		return this.kategorie_id;
	}
	public void setKategorie_ID(long kategorie_id) {
		this.kategorie_id = kategorie_id;
	}
	
	/**
	 * Boolean which declares if this location is a premium or not.
	 */
	private Boolean isPremium;
	public Boolean getIsPremium() {
		return this.isPremium;
	}
	public void setIsPremium(Boolean isPremium) {
		this.isPremium = isPremium;
	}
	
	/**
	 * Distance to the location, shown as additional data.
	 */
	private String entfernung;
	/**
	 * Returns the raw value, without the "anyType{}" mapping that getAdditionalData applies.
	 */
	public String getEntfernung() {
		return this.entfernung;
	}
	public void setEntfernung(String entfernung) {
		this.entfernung = entfernung;
	}
	
	/**
	 * Second category Id of the location.
	 */
	private long kategorie2_id;
	public long getKategorie2_ID() {
		return this.kategorie2_id;
	}
	public void setKategorie2_ID(long kategorie2_id) {
		this.kategorie2_id = kategorie2_id;
	}
	
	/**
	 * Parent Id of the location.
	 */
	private long parent_id;
	public long getParent_ID() {
		return this.parent_id;
	}
	public void setParent_ID(long parent_id) {
		this.parent_id = parent_id;
	}
	
	/**
	 * Parent name of the location.
	 */
	private String parentName;
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	/**
	 * English description of this location.
	 */
	private String beschreibung_en;
	public String getBeschreibung_EN() {
		// Same "anyType{}" mapping and non-null requirement as getTelefon.
		return (this.beschreibung_en.equals("anyType{}") ? "":this.beschreibung_en);
	}
	public void setBeschreibung_EN(String beschreibung_en) {
		this.beschreibung_en = beschreibung_en;
	}

	/**
	 * Description of this location.
	 */
	private String beschreibung;
	public String getBeschreibung() {
		// Same "anyType{}" mapping and non-null requirement as getTelefon.
		return (this.beschreibung.equals("anyType{}") ? "":this.beschreibung);
	}
	public void setBeschreibung(String beschreibung) {
		this.beschreibung = beschreibung;
	}

	/**
	 * Image copyright
	 */
	private String imageCopyright;
	public String getImageCopyright() {
		// Same "anyType{}" mapping and non-null requirement as getTelefon.
		return (this.imageCopyright.equals("anyType{}") ? "":this.imageCopyright);
	}
	public void setImageCopyright(String imageCopyright) {
		this.imageCopyright = imageCopyright;
	}

	/**
	 * Video link of this location if available.
	 */
	private String video_link;
	public String getVideo_Link() {
		// Same "anyType{}" mapping and non-null requirement as getTelefon.
		return (this.video_link.equals("anyType{}") ? "":this.video_link);
	}
	public void setVideo_Link(String video_link) {
		this.video_link = video_link;
	}
}
