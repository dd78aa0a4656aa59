/*
 * Kinds of tag, each with a fixed integer ranking; Location, Orientation and Purpose all have
 * ranking 8, so a ranking does not identify a kind.
 */
package ixrarex.entities;

public enum TagType {

    Fabric(1),
    Manufacturer(2),
    Collection(4),
    Style(5),
    Color(6),
    Location(8),
    Orientation(8),
    Purpose(8),
    Category(10),
    Room(20);
    private final int ranking;

    TagType(int ranking) {
        this.ranking = ranking;
    }

    public int getRanking() {
        return ranking;
    }
}
