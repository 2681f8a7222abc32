/*
 * Favorite record exposed through IAppBaseClass by delegation: the title comes from name, the
 * subline from detail, the image from bild and the ID from id. Unlike types that return a fixed
 * class name, getType returns whatever type was set. getIsSpecial is always false whatever the
 * String isPremium field holds.
 */
package de.sydalix.cityguide.Classes;

import blim.app.interfaces.IAppBaseClass;

/**
 * This class represents a favorite. 
 * 
 */
public class Favorite implements IAppBaseClass{

	public String getFavoriteName() {
		return this.name;
	}
	public void setFavoriteName(String value) {
		this.name = value;
	}
	private String name;

	public String getDetail() {
		return this.detail;
	}
	public void setDetail(String value) {
		this.detail = value;
	}
	private String detail;
	
	@Override
	public String getType() {
		return this.type;
	}
	
	@Override
	public Boolean getIsSpecial() {
		return false;
	}


	public void setType(String type){
		this.type = type;
	}
	private String type;
	

	public long getId() {
		return this.id;		
	}
	public void setFavorite_ID(long id){
		this.id = id;
	}
	private long id;
	
	/**
	 * Same effect as setFavorite_ID; both setters write id, which both getId and getID read.
	 */
	public void setID(long id) {
		setFavorite_ID(id);
	}

	public String getBild() {
		return this.bild;
	}
	public void setBild(String bild){
		this.bild = bild;
	}
	private String bild;

	@Override
	public String getTitle() {
		return getFavoriteName();
	}

	@Override
	public long getID() {
		return getId();
	}

	@Override
	public String getImage() {
		// Returns bild unchanged, so it is null until setBild is called.
		return getBild(); 

	}

	@Override
	public String getSubline() {
		return getDetail();
	}

	@Override
	public String getAdditionalData() {
		return "";
	}
	

	private String isPremium;
	public String getIsPremium() {
		return this.isPremium;
	}
	public void setIsPremium(String premium) {
		this.isPremium = premium;
	}
	
	private long kategorie_ID;
	public long getKategorie_ID() {
		return this.kategorie_ID;
	}
	
	public void setKategorie_ID(long kategorie_ID) {
		this.kategorie_ID = kategorie_ID;
	}
}
