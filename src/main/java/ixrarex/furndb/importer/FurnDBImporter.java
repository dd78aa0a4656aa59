/*
 * Renders a thumbnail for each model file and saves it with the model into the furniture database,
 * working on the jME render thread one model per completed render. An import call runs on a caller
 * thread and waits until RenderThumbnailState is initialized. It then enqueues a task that builds
 * the model source and queues loading of the first model. RenderThumbnailState calls
 * renderingCompleted back, which stores the image, saves the furniture and starts the next model.
 * When none is left, checkForExit stops the application, stops the database too, or just detaches
 * the state, according to exitMode.
 */
package ixrarex.furndb.importer;

import com.jme3.app.SimpleApplication;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnDBManager;
import ixrarex.jme.IxrarexApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class imports models fromn one path into the FurnDB.
 *
 */
public class FurnDBImporter implements RenderThumbnailState.RenderListener {

    private static final Logger LOGGER = Logger.getLogger(FurnDBImporter.class.getName());
    private IModelSource modelSource;
    private final RenderThumbnailState rtt;
    /**
     * Model whose thumbnail is in flight; renderingCompleted accepts an image only when its id
     * equals this model's name.
     */
    private Furniture actFurn;
    private ExitMode exitMode = ExitMode.EXIT_JME_CONTEXT_AND_DB;
    private final SimpleApplication app;
    private ImportListener listener;

    public interface ImportListener {
        void importDone();
    }

    /**
     * Chooses what checkForExit does after the last model: detach the state and refresh ids, stop
     * the jME application, or stop it and also exit FurnDBManager.
     */
    public enum ExitMode {
        DETACH_AND_UPDATE_IDS,
        EXIT_JME_CONTEXT,
        EXIT_JME_CONTEXT_AND_DB
    }

    /**
     * Starts a private offscreen application for standalone imports; the render state begins
     * disabled and is attached through enqueue so it is initialized on the render thread.
     */
    public FurnDBImporter() {
        rtt = new RenderThumbnailState();
        rtt.setRenderImage(true);
        rtt.setSaveImage(false);
        rtt.setEnabled(false);

        app = new IxrarexApplication();
        app.setShowSettings(false);
        app.setPauseOnLostFocus(false);

        AppSettings settings = new AppSettings(true);
        // The surface is four times the 200x150 thumbnail, 800x600, matching the camera the render
        // state creates.
        settings.setWidth(RenderThumbnailState.IMAGE_SIZE.width * 4);
        settings.setHeight(RenderThumbnailState.IMAGE_SIZE.height * 4);
        settings.setBitsPerPixel(24);
        settings.setFrequency(60);
        app.setSettings(settings);
        // Runs without a window, started after its settings; the state is attached later on the
        // render thread through enqueue.
        app.start(JmeContext.Type.OffscreenSurface);

        app.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                app.getStateManager().attach(rtt);
                return null;
            }
        });
    }

    /**
     * Uses an application that is already running and does not attach the render state here;
     * importModelsFromFiles attaches it on each call, and checkForExit detaches it again in the
     * DETACH_AND_UPDATE_IDS mode set below.
     */
    public FurnDBImporter(SimpleApplication app) {
        rtt = new RenderThumbnailState();
        rtt.setRenderImage(true);
        rtt.setSaveImage(false);
        rtt.setEnabled(false);

        this.app = app;
        exitMode = ExitMode.DETACH_AND_UPDATE_IDS;
    }

    public void importModelsFromPath(final String assetPath) {
        LOGGER.info("waiting for renderer to start");

        rtt.setEnabled(true);
        // Polls every 200 ms on the calling thread; since initialize runs on the render thread,
        // calling this from that thread would block it before the state could initialize.
        while (!rtt.isInitialized()) {
            try {
                // Sync to renderer, sleep a little while
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                LOGGER.log(Level.SEVERE, "Failed to sleep", ex);
            }
        }
        app.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LOGGER.info("importing " + assetPath);
                modelSource = new FilePathModelSource(assetPath);
                LOGGER.info(modelSource.getSize() + " files to import");
                if (modelSource.hasNext()) {
                    // Loading is queued as a separate task, so the first model is built in a later
                    // pass of the render loop, after the source exists.
                    app.enqueue(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            actFurn = nextLoadedFurniture();
                            if (actFurn != null) {
                                LOGGER.info(actFurn.toString());
                                renderThumbNail(actFurn);
                            } else {
                                rtt.setEnabled(false);
                                checkForExit();
                            }
                            return null;
                        }
                    });
                } else {
                    rtt.setEnabled(false);
                    checkForExit();
                }
                return null;
            }
        });
    }
 
    /**
     * Folder handed to saveFurniture; importModelsFromPath does not set it, so its texture names,
     * which start with the models' folder, are read under the asset root "src/assets".
     */
    private String lastAssetPath = "src/assets";
    
    public void importModelsFromFiles(final String assetPath, final List<File> files, final ImportListener listener) {
        LOGGER.info("waiting for renderer to start");
        this.listener = listener;

        // Activate the RenderState again
        app.enqueue(new Callable<Void>(){
            @Override
            public Void call() throws Exception {
                app.getStateManager().attach(rtt);
                rtt.setEnabled(true);
                return null;
            }
            
        });

        while (!rtt.isInitialized()) {
            try {
                // Sync to renderer, sleep a little while
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                LOGGER.log(Level.SEVERE, "Failed to sleep", ex);
            }
        }
        
        // Attach to world renderer and load files from JME scene and render to Image and save into database
        // Note: To get minimal framerates all files will be rendered one by one in the game loop.
        // ==> After render is done, rtt calls the importer back and the next object gets rendered.
        app.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LOGGER.info("importing " + files);
                // Set on the render thread before any save, so renderingCompleted passes this
                // import's folder to saveFurniture.
                lastAssetPath = assetPath;
                modelSource = new FileModelSource(assetPath, files);
                LOGGER.info(modelSource.getSize() + " files to import");
                if (modelSource.hasNext()) {
                    app.enqueue(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            actFurn = nextLoadedFurniture();
                            LOGGER.info(actFurn + "");
                            if (actFurn != null) {
                                renderThumbNail(actFurn);
                            } else {
                                rtt.setEnabled(false);
                                checkForExit();
                            }
                            return null;
                        }
                    });
                } else {
                    rtt.setEnabled(false);
                    checkForExit();
                }
                return null;
            }
        });
    }

    public void setExitMode(ExitMode exitMode) {
        this.exitMode = exitMode;
    }

    /**
     * Models that fail to load are skipped; null when none of the rest loads.
     */
    private Furniture nextLoadedFurniture() {
        // The hasNext guard stops the skip loop at the last file; without it next() would wrap to
        // index 0 and, if no file loads, never end.
        Furniture f = modelSource.next();
        while (f == null && modelSource.hasNext()) {
            f = modelSource.next();
        }
        return f;
    }

    private void renderThumbNail(Furniture f) {
        rtt.renderThumbnail(f.getName(), f.getModel(), this);
    }

    @Override
    public void renderingCompleted(String id, BufferedImage image) {
        LOGGER.info(id + " rendered");
        // An image for any other id is ignored, so a late render cannot be stored under the wrong
        // furniture.
        if (id.equals(actFurn.getName())) {
            actFurn.setImage(image);
            FurnDBManager.getInstance().saveFurniture(actFurn, false, new File(lastAssetPath));
            // hasNext is checked first because next() wraps: with 3 files at index 2, 2+1<3 is
            // false and the import ends instead of restarting at the first file.
            Furniture next = modelSource.hasNext() ? nextLoadedFurniture() : null;
            if (next != null) {
                actFurn = next;
                // Starting the next render from inside this callback works because the state
                // clears its capture flag before calling back.
                renderThumbNail(actFurn);
            } else {
                checkForExit();
            }
        }
    }

    @Override
    public void savingCompleted(String id, File file) {
        LOGGER.info(id + " saved as " + file.getAbsolutePath());
    }

    private void checkForExit() {
        switch (exitMode) {
            case EXIT_JME_CONTEXT:
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    LOGGER.log(Level.SEVERE, "Failed to sleep", ex);
                }
                LOGGER.info("System should exit now");
                app.stop();
                break;
            case EXIT_JME_CONTEXT_AND_DB:
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    LOGGER.log(Level.SEVERE, "Failed to sleep", ex);
                }
                LOGGER.info("System should exit now");
                app.stop();
                FurnDBManager.getInstance().exit();
                break;
            case DETACH_AND_UPDATE_IDS:
                // The detach is enqueued to run in a later render pass, while updateFurnitureIds
                // runs right away on the current thread.
                app.enqueue(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        rtt.setEnabled(false);
                        app.getStateManager().detach(rtt);
                        return null;
                    }
                });
                FurnDBManager.getInstance().updateFurnitureIds();
                break;
        }
        // The listener is cleared after one call, so a later import without a listener, such as
        // importModelsFromPath, does not notify it again.
        if( listener != null ) {
            listener.importDone();
            listener = null;
        }
    }

    /**
     * Standalone run: imports models/ under src/assets with its own offscreen application and
     * exits both the application and the database when done.
     */
    public static void main(String[] args) {
        FurnDBImporter importer = new FurnDBImporter();
        importer.setExitMode(ExitMode.EXIT_JME_CONTEXT_AND_DB);
        importer.importModelsFromPath("models/");
    }
}
