/*
 * Declares the one question every list row answers about its own kind.
 */
package Item;

/**
 * isSection tells a section header from an ordinary entry; EntryItem always answers false.
 */
public interface Item {
    public boolean isSection();
}
