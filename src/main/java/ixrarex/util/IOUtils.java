/*
 * Converts between byte arrays and AWT images, jME scene nodes and files. Images are always
 * encoded as PNG, and a material's 2D textures are re-read from the classpath and stored as PNG
 * bytes in TextureData objects. Nodes are written with BinaryExporter and read back with
 * BinaryImporter, which needs an asset manager; by default it is the one held by the FurnDBManager
 * singleton. A scene graph can also be walked to collect the materials of its geometries.
 */
package ixrarex.util;

import com.jme3.asset.AssetManager;
import com.jme3.export.binary.BinaryExporter;
import com.jme3.export.binary.BinaryImporter;
import com.jme3.material.MatParam;
import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.shader.VarType;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;

import ixrarex.entities.TextureData;
import ixrarex.furndb.FurnDBManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public final class IOUtils {
	private final static Logger LOGGER = Logger.getLogger(IOUtils.class.getName());
	
	private IOUtils() {
	}
	
    /**
     * A BufferedImage is encoded directly; any other Image is first drawn into a new ARGB buffer
     * of the same width and height.
     */
    public static byte[] getBytes(Image image) throws IOException {
        BufferedImage bi;
        if(image instanceof BufferedImage) {
                bi = (BufferedImage) image;
        } else {
                bi = new BufferedImage(image.getWidth(null), image.getHeight(null),
                                BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = bi.createGraphics();
                g.drawImage(image, null, null);
                g.dispose();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", baos);
        return baos.toByteArray();
	}
    
    /**
     * ImageIO.read returns null when no installed reader recognizes the bytes.
     */
    public static BufferedImage createImage(byte[] bytes) throws IOException {
    	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    	return ImageIO.read(bais);
    }
    
    public static byte[] getBytes(Node node) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This is a static flag, so it is set for every BinaryExporter in the process, not just
        // this one.
        BinaryExporter.debug = true;
        BinaryExporter exp = new BinaryExporter();
        exp.save(node, baos);
        return baos.toByteArray();
    }
    
    /**
     * Maps each 2D texture of a material to a TextureData object holding the
     * PNG bytes of the texture image, loaded from the classpath.
     */
    public static Map<Texture, TextureData> getTextureData(Material mat) throws IOException {
    	Map<Texture, TextureData> map = new HashMap<>();
        for(MatParam mp : mat.getParams()) {
        	// Only Texture2D parameters are mapped; other parameter types, including other texture
        	// kinds, are skipped.
        	if(mp.getVarType().equals(VarType.Texture2D)) {
        		Texture2D tex = (Texture2D)mp.getValue();
        		LOGGER.info(tex.toString());
        		LOGGER.info(tex.getKey().getName());
        		// The texture key name is read as an absolute classpath resource, so
        		// "Textures/wood.png" becomes "/Textures/wood.png"; if it is not found,
        		// getResource gives null and ImageIO.read throws IllegalArgumentException.
        		BufferedImage bi = ImageIO.read(IOUtils.class.getResource("/" + tex.getKey().getName()));
        		
        		TextureData td = new TextureData();
        		td.setBytes(IOUtils.getBytes(bi));
        		
        		map.put(tex, td);
        	}
        }
        
        return map;
    }
    
    public static byte[] getBytes(File f) throws IOException {
    	// The buffer is sized from the file length before opening and read in full; a failure is
    	// logged and thrown.
    	byte[] buf = new byte[(int)f.length()];
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(f);
    	    new DataInputStream(fis).readFully(buf);
    	} catch(Exception e) {
    		LOGGER.log(Level.SEVERE, "Failed to load file", e);
    		// Precise rethrow lets this compile under "throws IOException", since the try block
    		// can only throw IOException.
    		throw e;
    	} finally {
    		if(fis != null) {
    			fis.close();
    		}
    	}
    	return buf;
	}
    
    public static List<Material> getMaterials(Node node) {
    	return getMaterials(new ArrayList<Material>(), node);
    }
    
    /**
     * Walks the graph depth-first in child order and adds one entry per Geometry, so a material
     * shared by several geometries appears several times; spatials that are neither Geometry nor
     * Node add nothing.
     */
    private static List<Material> getMaterials(List<Material> list, Spatial node) {
    	if(node instanceof Geometry) {
			list.add(((Geometry) node).getMaterial());
		} else if(node instanceof Node) {
			for(Spatial s : ((Node) node).getChildren()) {
				getMaterials(list, s);
			}
    	}
    	return list;
    }

    public static Node createNode(byte[] bytes) throws IOException {
    	return createNode(bytes, FurnDBManager.getInstance().getAssetManager());
    }

    /**
     * Reads a node back with the given asset manager, which then loads its material definitions
     * and textures.
     */
    public static Node createNode(byte[] bytes, AssetManager assetManager) throws IOException {
    	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    	BinaryImporter imp = new BinaryImporter();
    	imp.setAssetManager(assetManager);
    	
    	// The loaded object must be a Node, or the cast throws ClassCastException.
    	return (Node) imp.load(bais, null, null);
    }
}
