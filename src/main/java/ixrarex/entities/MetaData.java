/*
 * JPA entity mapped to the Furniture_metadata table. It holds plain values that callers read and
 * write through getters and setters, and it links its tags through the Furniture_tags join table,
 * keyed by metadata_id and tag_id.
 */
package ixrarex.entities;

import com.jme3.math.Vector3f;

import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * The describing data of a furniture: name, description, item number, price, dimension (x width, y
 * height, z length, in metres) and tags. A Furniture shares its id.
 */
@Entity
@Table(name = "Furniture_metadata")
public class MetaData {

    /**
     * Generated by the persistence provider on save, so it stays 0 on a new, unsaved object.
     */
    @Id
    @GeneratedValue
    private long id;
    private String name;
    private String description;
    private String itemNumber;
    /**
     * A new object starts with a price of 0 rather than null. A setter call can still set it to
     * null.
     */
    private Double price = 0d;
    /**
     * Null until set; nothing here supplies a default size.
     */
    private Vector3f dimension;

    /**
     * Tags are loaded together with the metadata. The TreeSet orders them by Tag.compareTo, type
     * then name, so it keeps two tags with the same type and name only once.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "Furniture_tags", joinColumns = @JoinColumn(name = "metadata_id"),
            inverseJoinColumns = @JoinColumn(name = "tag_id"))
    private Set<Tag> tags = new TreeSet<Tag>();

    public MetaData() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Vector3f getDimension() {
        return dimension;
    }

    public void setDimension(Vector3f dimension) {
        this.dimension = dimension;
    }

    public Set<Tag> getTags() {
        // Returns the live set, so adding or removing through it changes this entity's tags.
        return tags;
    }

    public void setTags(Set<Tag> tags) {
        // Stores the given set itself. If it is not sorted, the order of the tags is that set's
        // order.
        this.tags = tags;
    }
}
