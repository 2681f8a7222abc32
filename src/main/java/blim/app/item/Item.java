/*
 * Common row type, letting one list mix headers and entries.
 */
package blim.app.item;

/**
 * isSection decides whether EntryAdapter casts a row to SectionItem or to EntryItem.
 */
public interface Item {
   public boolean isSection();
}
