package de.sydalix.cityguide.Classes;

import blim.app.interfaces.IAppBaseClass;

/**
 * This class represents a Location Category.
 */
public class CategoryLocation implements IAppBaseClass{

	@Override
	public String getTitle() {
		// Returns name, not titel; this is null when setName was never called.
		return this.getName();
	}

	@Override
	public long getID() {
		return this.id;
	}
	public void setID(long _id){
		this.id = _id;
	}

	@Override
	public String getImage() {
		// Categories carry no image, subline or additional data, so these getters always return
		// empty strings.
		return "";
	}

	@Override
	public String getSubline() {
		return "";
	}

	@Override
	public String getType() {
		// The fully qualified class name, so moving or renaming the class changes this value.
		return CategoryLocation.class.getName();
	}

	@Override
	public Boolean getIsSpecial() {
		return false;
	}

	@Override
	public String getAdditionalData() {
		return "";
	}

	/**
	 * Category Id.
	 */
	private long id;
	
	/**
	 * The name of this category.
	 */
	private String name;
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * English name of this category.
	 */
	private String name_en;
	public String getName_EN() {
		return this.name_en;
	}
	public void setName_EN(String name_en) {
		this.name_en = name_en;
	}

	/**
	 * Parent category Id of this category.
	 */
	private long parent_id;
	/**
	 * A plain long, so an unset parent reads as 0.
	 */
	public long getParent_ID() {
		return this.parent_id;
	}
	public void setParent_ID(long parent_id) {
		this.parent_id = parent_id;
	}
	
	
	/**
	 * Name of the parent category of this category.
	 */
	private String parentName;
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	
	/**
	 * Title value of this category.
	 */
	private String titel;
	public String getTitel() {
		return titel;
	}
	public void setTitel(String titel) {
		this.titel = titel;
	}
}
