/*
 * Immutable header row whose isSection is always true; its title is fixed at construction and only
 * read afterwards.
 */
package blim.app.item;

/**
 * Header row of a sectioned list (a date or a first letter); EntryAdapter shows its title.
 */
public class SectionItem implements Item {
	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
