/*
 * JPA entity for one piece of furniture, holding its metadata, a save timestamp, a jME scene node
 * and a preview image. The node and the image are not mapped directly. The provider stores them
 * through private byte-array getters and setters mapped to the secondary tables binary_data and
 * image_data, each keyed by furn_id. Because @Id sits on a getter, JPA uses property access: a
 * load calls setModelBytes and setImageBytes, which rebuild the Node and the BufferedImage from
 * the stored bytes. setModel keeps modelBytes in step with the node. The generated id is shared
 * with MetaData through @MapsId.
 */
package ixrarex.entities;

import com.jme3.scene.Node;

import ixrarex.util.IOUtils;
import ixrarex.util.ModelUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.SecondaryTables;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@SecondaryTables({
    @SecondaryTable(name = "binary_data", pkJoinColumns = @PrimaryKeyJoinColumn(name = "furn_id")),
    @SecondaryTable(name = "image_data", pkJoinColumns = @PrimaryKeyJoinColumn(name = "furn_id"))
})
public class Furniture {
    private final static transient Logger LOGGER = Logger.getLogger(Furniture.class.getName());
    
    private long id;
    private MetaData metaData;
    private Date date;

    @Transient
    private Node model;
    // Serialized form of model, kept in step by setModel and setModelBytes; this is what the
    // binary_data column holds.
    private byte[] modelBytes;

    @Transient
    private BufferedImage image;

    // No-arg constructor for the JPA provider, which then fills the fields through the property
    // setters.
    private Furniture() {
    }

    // The model is centered before setModel so the stored bytes hold centered geometry, and the
    // extents are measured after centering so the dimension matches.
    public Furniture(String name, Node model) {
        this.metaData = new MetaData();
        this.metaData.setName(name);
        ModelUtil.center(model);
        setModel(model);
        metaData.setDimension(ModelUtil.getExtents(model));
    }

    @Id
    @GeneratedValue
    public long getId() {
        return id;
    }

    // Private because the id is assigned by @GeneratedValue when the entity is persisted.
    private void setId(long id) {
        this.id = id;
    }

    @Temporal(TemporalType.TIMESTAMP)
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    // Image bytes are encoded from image on each read; on IOException the error is logged and an
    // empty array is stored instead of failing the save.
    @Lob
    @Column(name = "data", table = "image_data")
    private byte[] getImageBytes() {
        try {
            return IOUtils.getBytes(image);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Error getting bytes", ex);
        }
        return new byte[0];
    }

    // Called by the provider on load; if decoding fails, image keeps its previous value, which is
    // null on a freshly built instance.
    private void setImageBytes(byte[] bytes) {
        try {
            image = IOUtils.createImage(bytes);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Error setting bytes", ex);
        }
    }

    @Lob
    @Column(name = "data", table = "binary_data")
    private byte[] getModelBytes() {
        return modelBytes;
    }

    // The raw bytes are kept even when decoding the node fails, so they are written back unchanged
    // on a later save while model stays as it was.
    private void setModelBytes(byte[] bytes) {
        modelBytes = bytes;
        try {
            model = IOUtils.createNode(bytes);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Furniture " + id + " failed to load", ex);
        }
    }

    @Transient
    public Node getModel() {
        return model;
    }

    // If serialization fails, modelBytes keeps its previous value; before the first save id is
    // still 0 in the log message.
    public void setModel(Node model) {
        this.model = model;
        try {
            modelBytes = IOUtils.getBytes(model);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Furniture " + id + " failed to attach model", ex);
        }
    }

    @Transient
    public String getName() {
        return metaData.getName();
    }

    @Transient
    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    // @MapsId makes this entity's id the MetaData id. Persist, merge and refresh cascade, but
    // remove does not, so FurnDBManager.deleteFurniture deletes the metadata row itself.
    @MapsId
    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.EAGER)
    @JoinColumn(name = "id", referencedColumnName = "furn_id", nullable = false, updatable = false)
    public MetaData getMetaData() {
        return metaData;
    }

    private void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public String toString() {
        // metaData can still be null on an instance made by the private constructor before the
        // provider fills it.
        if (metaData != null) {
            return "Furniture(" + id + ": " + metaData.getName() + ")";
        }
        return "Furniture(" + id + ")";
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of the id, e.g. id 5 hashes to 5; equal ids always give equal
        // hashes, as equals requires.
        return (int) id;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the exact class and the id count, so a copy freshly loaded from the database equals
        // the cached instance with the same id.
        return (obj != null && obj.getClass() == getClass() && ((Furniture) obj).getId() == this.id);
    }
}
