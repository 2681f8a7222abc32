/*
 * Immutable list row that holds display text, an image URL, a key, a type and a distance string,
 * and reports itself as a non-section item.
 */
package Item;

public class EntryItem implements Item{

    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public final int primaryKey;
    public final String type;
    public final String distanz;

    public EntryItem(String title, String subtitle, String imageUrl, int primaryKey, String type, String... distanz) {
        super();
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.primaryKey = primaryKey;
        this.type = type;
        // Only the first varargs value is kept; when none is passed, the distance defaults to "0
        // km".
        if(distanz.length > 0) {
            this.distanz = distanz[0];
        } else
        {
            this.distanz = "0 km";
        }
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
