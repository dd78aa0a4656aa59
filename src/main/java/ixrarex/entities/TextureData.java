/*
 * JPA entity that keeps an image as encoded bytes in a large-object column. The id is generated on
 * save.
 */
package ixrarex.entities;

import ixrarex.util.IOUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * The PNG bytes of a texture stored in the database, loaded back through "db://&lt;id&gt;.png".
 */
@Entity
public class TextureData {

    @Id
    @GeneratedValue
    private long id;
    @Lob
    private byte[] bytes;

    public TextureData() {
    }

    public TextureData(BufferedImage image) throws IOException {
        // Encodes the image at construction time; an encoding failure comes out as the IOException
        // this constructor declares.
        bytes = IOUtils.getBytes(image);
    }

    public long getId() {
        return id;
    }

    public byte[] getBytes() {
        // Returns the stored array itself, so writing into it changes the entity.
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
