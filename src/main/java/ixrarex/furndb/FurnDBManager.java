package ixrarex.furndb;

import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.asset.TextureKey;
import com.jme3.material.MatParam;
import com.jme3.material.Material;
import com.jme3.shader.VarType;
import com.jme3.system.JmeSystem;
import com.jme3.texture.Texture2D;

import ixrarex.entities.Furniture;
import ixrarex.entities.Tag;
import ixrarex.entities.TagType;
import ixrarex.entities.TextureData;
import ixrarex.util.IOUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

public final class FurnDBManager {

    private final static Logger LOGGER = Logger.getLogger(FurnDBManager.class.getName());
    private final static FurnDBManager INSTANCE = new FurnDBManager();
    /**
     * H2 URL options appended to plain filenames: AUTO_SERVER lets several processes open the same
     * file, DB_CLOSE_DELAY=-1 keeps the database open while the JVM runs, LOCK_TIMEOUT waits 100
     * ms for locks, and MAX_LENGTH_INPLACE_LOB is 104857600 bytes, which is 100 MiB.
     */
    private final static String PARAMETERS = ";PAGE_SIZE=8192;AUTO_SERVER=TRUE;MVCC=TRUE;MAX_LENGTH_INPLACE_LOB=104857600;LOCK_TIMEOUT=100;DB_CLOSE_DELAY=-1";
    private EntityManagerFactory entityManagerFactory;    
    /**
     * Built from the classpath file /asset.cfg; convertTexturesToDB also reads textures through it
     * when no directory is given.
     */
    private final AssetManager assetManager = JmeSystem.newAssetManager(getClass().getResource("/asset.cfg"));
    private final List<FurnitureUpdateListener> furnitureListeners = new Vector<FurnitureUpdateListener>();
    private final List<TagUpdateListener> tagListeners = new Vector<TagUpdateListener>();
    /**
     * Shared by all fire* and update* tasks; with four threads, callbacks from different tasks can
     * run at the same time and in any order.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Ids whose updateFurniture task is queued or running, used to drop repeat requests for the
     * same furniture.
     */
    private final List<Long> updateIds = new Vector<Long>();

    private FurnDBManager() {
    }

    public static FurnDBManager getInstance() {
        return INSTANCE;
    }

    // Uses a specific database for loading data. A plain filename is turned
    // into an H2 JDBC URL, a value starting with "jdbc:" is used as is.
    public void setCustomFilename(String filename) {
        // A null filename leaves the current factory in place. Otherwise the old factory is closed
        // and replaced, e.g. "furn.db" becomes "jdbc:h2:furn.db" followed by PARAMETERS.
        if (filename != null) {
            if (entityManagerFactory != null) {
                entityManagerFactory.close();
            }

            String jdbcString;
            Map<String, Object> dbProps = new HashMap<String, Object>();
            if (!filename.startsWith("jdbc:")) {
                jdbcString = "jdbc:h2:" + filename + PARAMETERS;
            }
            else {
                jdbcString = filename;
            }
            dbProps.put("javax.persistence.jdbc.url", jdbcString);
            // The map overrides the JDBC URL configured for the "ixrarex" persistence unit.
            entityManagerFactory = Persistence.createEntityManagerFactory("ixrarex", dbProps);
        }
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    private EntityManager createEntityManager() {
        // The default unit is used only if setCustomFilename has not already set a factory.
        if (entityManagerFactory == null) {
            entityManagerFactory = Persistence.createEntityManagerFactory("ixrarex");
        }
        return entityManagerFactory.createEntityManager();
    }

    public void saveFurniture(Furniture furniture, boolean merge) {
        saveFurniture(furniture, merge, null);
    }

    public void saveFurniture(Furniture furniture, boolean merge, File path) {
        EntityManager entityManager = createEntityManager();
        ((DesktopAssetManager) assetManager).clearCache();
        Furniture f = furniture;
        try {
            entityManager.getTransaction().begin();
            // The date is set before merge or persist so the stored timestamp is the save time.
            furniture.setDate(new Date());
            // Merge returns a managed copy, and listeners get that copy. Persist keeps the
            // caller's instance, whose generated id can be read after commit.
            if (merge) {
                f = entityManager.merge(furniture);
            }
            else {
                convertTexturesToDB(entityManager, f, path);
                entityManager.persist(furniture);
            }
            entityManager.getTransaction().commit();
            // Listeners are told only after a successful commit, and asynchronously.
            fireFurnitureUpdate(f.getId(), f);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to save furniture", ex);
            entityManager.getTransaction().rollback();
        }
        finally {
            entityManager.close();
        }
    }

    private boolean convertTexturesToDB(EntityManager entityManager, Furniture f, File path) throws IOException {
        boolean changes = false;
        List<Material> mats = IOUtils.getMaterials(f.getModel());
        for (Material m : mats) {
            for (MatParam mp : m.getParams()) {
                if (mp.getVarType().equals(VarType.Texture2D)) {
                    Texture2D tex = (Texture2D) mp.getValue();
                    if (!tex.getKey().getName().startsWith("db://")) {
                        LOGGER.info("Trying to load " + (path != null ? path.getAbsolutePath() + '\\' : "") + tex.getKey().getName());
                        BufferedImage bi;
                        if (path != null) {
                            // The texture name is resolved relative to path, e.g. directory
                            // /models and name tex/wood.png read /models/tex/wood.png.
                            bi = ImageIO.read(new File(path.getAbsolutePath() + '/' + tex.getKey().getName()));
                        }
                        else {
                            // Without a path the texture is read through the asset manager's roots.
                            try (InputStream in = assetManager.locateAsset(tex.getKey()).openStream()) {
                                bi = ImageIO.read(in);
                            }
                        }
                        TextureData td = new TextureData(bi);
                        entityManager.persist(td);
                        // The new key uses the id read from td straight after persist.
                        String newId = "db://" + td.getId() + ".png";
                        TextureKey ak = new TextureKey(newId, ((TextureKey) tex.getKey()).isFlipY());
                        tex.setKey(ak);
                        tex.setName(newId);
                        changes = true;
                    }
                }
            }
        }
        if (changes) {
            f.setModel(f.getModel());
        }
        return changes;
    }

    /**
     * No listener is notified here; tag listeners learn of changes only through updateTags.
     */
    public void saveTag(Tag tag) {
        EntityManager entityManager = createEntityManager();
        try {
            entityManager.getTransaction().begin();
            entityManager.persist(tag);
            entityManager.getTransaction().commit();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to save tag", ex);
            entityManager.getTransaction().rollback();
        }
        finally {
            entityManager.close();
        }
    }

    /**
     * Native deletes remove the rows that refer to a furniture id (binary data, image data, tag
     * links, the furniture row) before the metadata row they share the id with, all in one
     * transaction.
     */
    public void deleteFurniture(Long id) {
        EntityManager entityManager = createEntityManager();
        try {
            entityManager.getTransaction().begin();
            //Delete from all 5 tables
            Query q = entityManager.createNativeQuery("DELETE FROM Binary_data WHERE furn_id = :id");
            q.setParameter("id", id);
            q.executeUpdate();
            q = entityManager.createNativeQuery("DELETE FROM Image_data WHERE furn_id = :id");
            q.setParameter("id", id);
            q.executeUpdate();
            q = entityManager.createNativeQuery("DELETE FROM Furniture_tags WHERE metadata_id = :id");
            q.setParameter("id", id);
            q.executeUpdate();
            q = entityManager.createNativeQuery("DELETE FROM Furniture WHERE id = :id");
            q.setParameter("id", id);
            q.executeUpdate();
            q = entityManager.createNativeQuery("DELETE FROM Furniture_metadata WHERE id = :id");
            q.setParameter("id", id);
            q.executeUpdate();
            entityManager.getTransaction().commit();
            fireFurnitureDeleted(id);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to delete furniture", ex);
            entityManager.getTransaction().rollback();
        }
        finally {
            entityManager.close();
        }
    }

    /**
     * The affected furniture ids are collected before the delete, because after it the join can no
     * longer find them.
     */
    public void deleteTag(Tag tag) {
        EntityManager entityManager = createEntityManager();
        Long id = tag.getId();
        try {
            entityManager.getTransaction().begin();
            // First list all furniture that uses the tag
            Query q = entityManager.createQuery("SELECT f.id FROM Furniture f JOIN f.metaData.tags t WHERE t.id = :id");
            q.setParameter("id", id);
            List<Long> furnitureIds = q.getResultList();

            //Then delete the tag
            q = entityManager.createNativeQuery("DELETE FROM Furniture_tags WHERE tag_id = :id");
            q.setParameter("id", id);
            q.executeUpdate();
            q = entityManager.createNativeQuery("DELETE FROM Tag WHERE id = :id");
            q.setParameter("id", id);
            q.executeUpdate();

            entityManager.getTransaction().commit();

            //Update furniture ids that were affected
            for (Long furnId : furnitureIds) {
                // Each reload opens its own EntityManager after the commit, so listeners get the
                // furniture without the deleted tag; a null result is skipped.
                Furniture f = getFurniture(furnId);
                if (f != null) {
                    fireFurnitureUpdate(furnId, f);
                }
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to delete tag", ex);
            entityManager.getTransaction().rollback();
        }
        finally {
            entityManager.close();
        }
    }

    /**
     * Returns an empty list on failure, never null.
     */
    public List<Long> getFurnitureIds() {
        EntityManager entityManager = createEntityManager();
        List<Long> result = null;
        try {
            entityManager.getTransaction().begin();
            result = entityManager.createQuery("SELECT id FROM Furniture", Long.class).getResultList();
            entityManager.getTransaction().commit();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to get furniture ids", ex);
            entityManager.getTransaction().rollback();
            result = new ArrayList<Long>();
        }
        finally {
            entityManager.close();
        }
        return result;
    }

    /**
     * Returns null both when no row has this id and when the lookup fails.
     */
    public Furniture getFurniture(Long id) {
        EntityManager entityManager = createEntityManager();
        Furniture result = null;
        try {
            entityManager.getTransaction().begin();
            result = entityManager.find(Furniture.class, id);
            entityManager.getTransaction().commit();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to get furniture", ex);
            entityManager.getTransaction().rollback();
        }
        finally {
            entityManager.close();
        }
        return result;
    }

    public TextureData getTextureData(String key) {
        EntityManager entityManager = createEntityManager();
        String splitKey = key.replace("db://", "");
        splitKey = splitKey.replace(".png", "");
        Long id = Long.valueOf(splitKey);
        TextureData result = null;
        try {
            entityManager.getTransaction().begin();
            result = entityManager.find(TextureData.class, id);
            entityManager.getTransaction().commit();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to get texture data", ex);
            entityManager.getTransaction().rollback();
        }
        finally {
            entityManager.close();
        }
        return result;
    }

    /**
     * Loads every furniture, decoding each model and image through the entity's byte setters;
     * returns an empty list on failure.
     */
    public List<Furniture> getFurnitures() {
        EntityManager entityManager = createEntityManager();
        List<Furniture> result = null;
        try {
            entityManager.getTransaction().begin();
            Query q = entityManager.createQuery("from Furniture", Furniture.class);
            result = q.getResultList();
            entityManager.getTransaction().commit();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to get furnitures", ex);
            entityManager.getTransaction().rollback();
            result = new ArrayList<Furniture>();
        }
        finally {
            entityManager.close();
        }
        return result;
    }

    /**
     * A null type selects all tags; on failure an empty list is returned.
     */
    private List<Tag> getTags(TagType type) {
        EntityManager entityManager = createEntityManager();
        List<Tag> result = null;
        try {
            entityManager.getTransaction().begin();
            Query q;
            if (type == null) {
                q = entityManager.createQuery("FROM Tag t", Tag.class);
            }
            else {
                q = entityManager.createQuery("FROM Tag t WHERE t.type=:tagType", Tag.class);
                q.setParameter("tagType", type);
            }
            result = q.getResultList();
            entityManager.getTransaction().commit();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to get tags", ex);
            entityManager.getTransaction().rollback();
            result = new ArrayList<Tag>();
        }
        finally {
            entityManager.close();
        }
        return result;
    }

    /**
     * Adds the furniture's current tags into the caller's set, so the stored tags are the union,
     * and that same set object is then stored.
     */
    public void addFurnitureTags(Furniture furniture, Set<Tag> newTags) {
        newTags.addAll(furniture.getMetaData().getTags());
        setFurnitureTags(furniture, newTags);
    }

    public void setFurnitureTags(Furniture furniture, Set<Tag> tags) {
        EntityManager entityManager = createEntityManager();
        try {
            entityManager.getTransaction().begin();
            // Tags and date are set on the caller's instance before the merge, so that instance
            // keeps them even if the commit fails.
            furniture.getMetaData().setTags(tags);
            furniture.setDate(new Date());
            Furniture f = entityManager.merge(furniture);
            entityManager.getTransaction().commit();
            fireFurnitureUpdate(f.getId(), f);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to set furniture tags", ex);
            entityManager.getTransaction().rollback();
        }
        finally {
            entityManager.close();
        }
    }

    /**
     * Matching is case-insensitive through lower(). With equals false, "Oak" becomes "%oak%"; with
     * equals true it is "oak", still matched with like, so % or _ in the text act as wildcards.
     * DISTINCT drops the repeats a tag join produces.
     */
    private List<Long> getFurnitureIdsByString(SearchType searchType, String text, boolean equals) {
        EntityManager entityManager = createEntityManager();
        String name;
        if (equals) {
            name = text.toLowerCase();
        }
        else {
            name = "%" + text.toLowerCase() + "%";
        }
        List<Long> result = null;
        try {
            entityManager.getTransaction().begin();
            Query q;
            // A null searchType throws inside the try, so it is logged and gives an empty list.
            switch (searchType) {
                case NAME:
                    q = entityManager.createQuery("SELECT DISTINCT f.id FROM Furniture f WHERE lower(f.metaData.name) like :name", Long.class);
                    q.setParameter("name", name);
                    break;
                case DESCRIPTION:
                    q = entityManager.createQuery("SELECT DISTINCT f.id FROM Furniture f WHERE lower(f.metaData.description) like :descr", Long.class);
                    q.setParameter("descr", name);
                    break;
                case TAGS:
                    q = entityManager.createQuery("SELECT DISTINCT f.id FROM Furniture f JOIN f.metaData.tags t WHERE lower(t.name) like :tagname", Long.class);
                    q.setParameter("tagname", name);
                    break;
                default:
                    // LEFT JOIN lets furniture without tags still match by name or description,
                    // whereas the TAGS case uses an inner join.
                    q = entityManager.createQuery("SELECT DISTINCT f.id FROM Furniture f LEFT JOIN f.metaData.tags t WHERE lower(f.metaData.name) like :name OR lower(f.metaData.description) like :descr OR lower(t.name) like :tagname", Long.class);
                    q.setParameter("name", name);
                    q.setParameter("descr", name);
                    q.setParameter("tagname", name);
                    break;
            }
            result = q.getResultList();
            entityManager.getTransaction().commit();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to find furniture ids", ex);
            entityManager.getTransaction().rollback();
            result = new ArrayList<Long>();
        }
        finally {
            entityManager.close();
        }
        return result;
    }

    /**
     * Pushes the full id list to every furniture listener from a pool thread.
     */
    public void updateFurnitureIds() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Long> newList = getFurnitureIds();
                for (FurnitureUpdateListener l : furnitureListeners) {
                    l.furnitureIdsUpdated(newList);
                }

            }
        });
    }

    /**
     * A null type loads all tags, and listeners receive null as the type.
     */
    public void updateTags(final TagType type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Tag> newList = getTags(type);
                for (TagUpdateListener l : tagListeners) {
                    l.tagsUpdated(type, newList);
                }
            }
        });
    }

    public void updateFurniture(final Long id) {
        // An id whose load is already queued or running is ignored; it is removed once the
        // listeners have run, so a later call schedules a fresh load.
        if (updateIds.contains(id)) { //Don't add new thread if already updating same furniture
            return;
        }
        updateIds.add(id);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Furniture furniture = getFurniture(id);
                if (furniture != null) {
                    for (FurnitureUpdateListener l : furnitureListeners) {
                        l.furnitureUpdated(furniture.getId(), furniture);
                    }
                }
                // Removed even when the furniture was not found, so a later request is not
                // blocked.
                updateIds.remove(id);
            }
        });
    }

    public void updateIdsByString(final SearchType searchType, final String text, final boolean equals) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Long> newList = getFurnitureIdsByString(searchType, text, equals);
                for (FurnitureUpdateListener l : furnitureListeners) {
                    l.furnitureIdsUpdated(newList);
                }
            }
        });
    }

    /**
     * Adding a listener that is already registered has no effect.
     */
    public void addFurnitureUpdateListener(FurnitureUpdateListener listener) {
        if (!furnitureListeners.contains(listener)) {
            furnitureListeners.add(listener);
        }
    }

    public void addTagUpdateListener(TagUpdateListener listener) {
        if (!tagListeners.contains(listener)) {
            tagListeners.add(listener);
        }
    }

    public void removeTagUpdateListener(TagUpdateListener listener) {
        tagListeners.remove(listener);
    }

    /**
     * Runs on the pool, so the saving thread returns before any listener is called.
     */
    private void fireFurnitureUpdate(final Long id, final Furniture furniture) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (FurnitureUpdateListener l : furnitureListeners) {
                    l.furnitureUpdated(id, furniture);
                }
            }
        });
    }

    private void fireFurnitureDeleted(final Long id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (FurnitureUpdateListener l : furnitureListeners) {
                    l.furnitureDeleted(id);
                }
            }
        });
    }
    
    /**
     * shutdown lets queued tasks finish but rejects new ones, so any later fire or update call
     * throws RejectedExecutionException.
     */
    public void exit() {
        executor.shutdown();
        entityManagerFactory.close();
    }
}
