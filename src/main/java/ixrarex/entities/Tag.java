/*
 * JPA entity for a tag that has an enum type and a name. Its equality, hash and ordering use only
 * type and name, so tags keep a stable identity in sets before and after the id is generated.
 */
package ixrarex.entities;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A named tag of a type. Tags are equal, and sort, by type and name.
 */
@Entity
public class Tag implements Comparable<Tag>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Generated on save and left out of equals, so two stored tags with different ids but the same
     * type and name are equal.
     */
    @Id
    @GeneratedValue
    private Long id;
    @Enumerated(EnumType.STRING)
    private TagType type;
    private String name;

    /**
     * No-argument constructor for the persistence provider; code builds tags through the public
     * constructor.
     */
    protected Tag() {
    }

    public Tag(TagType type, String name) {
        this.type = type;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public TagType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Tag o) {
        // String.valueOf turns a null type or name into the text "null" instead of throwing. Types
        // compare by their string form; for example, two tags of the same type compare by name
        // alone.
        int c = String.valueOf(type).compareTo(String.valueOf(o.type));
        return c != 0 ? c : String.valueOf(name).compareTo(String.valueOf(o.name));
    }

    @Override
    public boolean equals(Object obj) {
        // Types are compared with ==, which is enough for enum constants. Names go through
        // Objects.equals, so two null names are equal.
        return obj instanceof Tag && ((Tag) obj).type == type && Objects.equals(((Tag) obj).name, name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, as HashSet and HashMap need.
        return Objects.hash(type, name);
    }

    @Override
    public String toString() {
        return type + ": " + name;
    }
}
