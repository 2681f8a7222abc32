/*
 * Immutable list entry read by EntryAdapter, holding text, image URL, key, type, two special flags
 * and an optional distance.
 */
package blim.app.item;

public class EntryItem implements Item{ 
    public final String title; 
    public final String subtitle;
    public final String imageUrl;
    public final int primaryKey;
    /**
     * These flags are boxed, and EntryAdapter unboxes isSpecial and realSpecial, so null values
     * throw there.
     */
    public final Boolean isSpecial;
    public final String type;
    public final Boolean realSpecial;
    public final String distanz;
    
    
    public EntryItem(String title, String subtitle, String imageUrl, int primaryKey, String type,Boolean isSpecial,Boolean realSpecial, String... distanz) { 
        this.title = title; 
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.primaryKey = primaryKey;
        this.isSpecial = isSpecial;
        this.type = type;
        this.realSpecial = realSpecial;
        // Only the first distance argument is kept; with none, "0 km" is stored, which
        // EntryAdapter treats as no distance to show.
        if(distanz.length > 0) this.distanz = distanz[0];
        else this.distanz = "0 km";
    } 
 
    @Override 
    public boolean isSection() { 
        return false; 
    } 
}
