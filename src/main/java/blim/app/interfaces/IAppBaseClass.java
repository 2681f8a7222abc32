/*
 * Common read-only view of list objects: title, ID, image, subline, type and special flag.
 */
package blim.app.interfaces;

public interface IAppBaseClass {
	String getTitle();
	long getID();
	String getImage();
	String getSubline();
	String getAdditionalData();
	String getType();
	Boolean getIsSpecial();
}
