/*
 * Renders one model at a time into an offscreen view and hands the result to a listener as a
 * 200x150 image. initialize builds an 800x600 camera, a post view over the state's own rootNode, a
 * chase camera aimed at a target node, and a scene processor that reads back frames.
 * renderThumbnail swaps the model under modelNode, frames it with the chase camera and arms a
 * capture. The processor's postFrame then waits a few frames, reads the frame buffer, scales it,
 * calls the listener and optionally writes a PNG file. Requests are handled one at a time through
 * the shared id, listener and capture fields.
 */
package ixrarex.furndb.importer;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.input.ChaseCamera;
import com.jme3.math.FastMath;
import com.jme3.post.SceneProcessor;
import com.jme3.profile.AppProfiler;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.Renderer;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.util.BufferUtils;
import com.jme3.util.Screenshots;

import ixrarex.jme.IxrarexApplication;
import ixrarex.jme.appstate.RootNodeState;
import ixrarex.util.CameraUtils;
import ixrarex.util.ImageUtils;
import ixrarex.util.LightingUtil;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Renders an offscreen object into an image.
 *
 *
 */
public class RenderThumbnailState extends RootNodeState {

    /**
     * Thumbnail size; the camera, FurnDBImporter's offscreen surface and the read buffer use four
     * times each side, 800x600, and captures are scaled down to this size.
     */
    public static final Dimension IMAGE_SIZE = new Dimension(200, 150);
    private static final Logger LOGGER = Logger.getLogger(RenderThumbnailState.class.getName());
    private RenderListener outterListener;
    // chaseCam compontents
    private ChaseCamera chaseCam;
    private Camera cam;
    private Node camTarget;
    // the node under rootNode with the model
    private Node modelNode;
    // the image id (name of model ...)
    private String id;
    private RenderToImageProcessor processor;
    /**
     * Frames left before capture; set to 5 by renderThumbnail and counted down in postFrame.
     */
    private int renderCycles;
    private boolean captureNextFrame;
    private boolean doRender;
    private boolean doSave;
    /**
     * Set at the end of initialize and cleared in cleanup; FurnDBImporter polls it from another
     * thread before queuing work.
     */
    private boolean initialized;
    private String fileName;
    private IxrarexApplication app;
    private ViewPort viewPort;
    private RenderManager rm;

    @Override
    public void stateAttached(AppStateManager stateManager) {
        // Null on the first attach, before initialize; on a later attach this re-enables the view
        // left from the earlier initialize.
        if (viewPort != null) {
            viewPort.setEnabled(true);
        }
    }

    @Override
    public void stateDetached(AppStateManager stateManager) {
        viewPort.setEnabled(false);

    }

    @Override
    public void render(RenderManager rm) {
        //nothing to render
    }
 
    /**
     * Initializes the renderer.
     * @param stateManager 
     */
    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        if (app instanceof IxrarexApplication) {
            this.app = (IxrarexApplication) app;
            this.app.setDisplayFps(false);
            this.app.setDisplayStatView(false);
        }
        rm = app.getRenderManager();

        // Create a new cam for rendering
        cam = new Camera(IMAGE_SIZE.width * 4, IMAGE_SIZE.height * 4);
        // The aspect ratio comes from the thumbnail size, 200/150, matching the 800x600 camera, so
        // scaling down keeps the proportions.
        cam.setFrustumPerspective(45f, (float) IMAGE_SIZE.width / IMAGE_SIZE.height, 0.1f, 20f);
        viewPort = rm.createPostView("Offscreen View", cam);
        viewPort.setClearFlags(true, true, true);
        viewPort.setBackgroundColor(app.getViewPort().getBackgroundColor());
        // A post view renders after the main views and draws only this state's rootNode.
        viewPort.attachScene(rootNode);

        processor = new RenderToImageProcessor();
        viewPort.addProcessor(processor);


        camTarget = new Node("Camera Target");
        modelNode = new Node("Model Node");
        rootNode.attachChild(camTarget);
        rootNode.attachChild(modelNode);

        // register the chaseCam used to position the objects inside the viewport.
        chaseCam = new ChaseCamera(cam, camTarget);
        chaseCam.setSmoothMotion(false);
        chaseCam.setTrailingSensitivity(2.0f);
        chaseCam.setDefaultHorizontalRotation(FastMath.PI * 0.75f);
        LightingUtil.createDefaultLights(rootNode);

        // Runs one update with a time step of 1 before the flag below lets callers proceed.
        update(1f);

        initialized = true;

    }

    /**
     * renders the furniture and stores into an image. When finished it calls
     * the listener and calls it's method renderingCompleted with the image as
     * argument.
     *
     * @param id of the image to render
     * @param node node of the scene graph
     * @param listener receives the rendered image
     */
    public void renderThumbnail(String id, Node node, RenderListener listener) {
        this.id = id;
        this.outterListener = listener;
        // Only one model is kept: the previous one is removed before the new node is attached.
        modelNode.detachAllChildren();
        modelNode.attachChild(node);
        this.fileName = id;

        // Now  adjust the chase cam to see the complete model 

        try {
            // Fitting the camera to the model may fail; the error is logged and the capture still
            // goes ahead with the camera where it was.
            CameraUtils.adjustChaseCam(rootNode, chaseCam, cam, camTarget);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "" + node + ", " + chaseCam + ", " + camTarget, e);
        }
        rootNode.updateGeometricState();
        rootNode.updateLogicalState(1f);

        // Make screenshot
        captureNextFrame = true;
        // postFrame decrements before testing, so with 5 it returns on 4, 3, 2 and 1 and captures
        // on the fifth frame after this call.
        renderCycles = 5;
    }

    public void setRenderImage(boolean render) {
        this.doRender = render;
    }

    public void setSaveImage(boolean save) {
        this.doSave = save;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // A later attach waits for initialize again.
        initialized = false;
        // Drops camTarget, modelNode and anything else under rootNode, and removes the post view;
        // the next initialize recreates them all.
        rootNode.detachAllChildren();
        rm.removePostView(viewPort);

    }

    public interface RenderListener {
    
        public void renderingCompleted(String id, BufferedImage image);

        public void savingCompleted(String id, File file);
    }

    /**
     * Renders the scene in a buffer and creates a bufferedImage out of it.
     */
    public class RenderToImageProcessor implements SceneProcessor {

        private Renderer renderer;
        private ByteBuffer outBuf;
        private int shotIndex;
        private BufferedImage awtImage;

        public RenderToImageProcessor() {
        }

        @Override
        public void initialize(RenderManager rm, ViewPort vp) {
            renderer = rm.getRenderer();
            reshape(vp, vp.getCamera().getWidth(), vp.getCamera().getHeight());
        }

        @Override
        public boolean isInitialized() {
            return renderer != null;
        }

        @Override
        public void reshape(ViewPort vp, int w, int h) {
            // Four bytes per pixel for BGRA: 800x600 gives 1,920,000 bytes.
            outBuf = BufferUtils.createByteBuffer(w * h * 4);
            awtImage = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        }

        @Override
        public void preFrame(float tpf) {
        }

        @Override
        public void postQueue(RenderQueue rq) {
        }

        @Override
        public void postFrame(FrameBuffer out) {
            if (captureNextFrame) {
                // Wait 5 frames before capturing
                if (--renderCycles > 0) {
                    return;
                }

                // Take the screenshot
                captureNextFrame = false;
                // Counts captures across all models, so saved names differ, e.g. chair2.png for
                // the second capture when the id is chair.
                shotIndex++;
                // Read as BGRA, the byte order that convertScreenShot expects.
                renderer.readFrameBufferWithFormat(out, outBuf, Image.Format.BGRA8);
                Screenshots.convertScreenShot(outBuf, awtImage);
                BufferedImage img = ImageUtils.getScaledInstance(awtImage,
                        IMAGE_SIZE.width, IMAGE_SIZE.height, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);
                if (doRender) {
                    outterListener.renderingCompleted(id, img);
                }
                if (doSave) {
                    try {
                        // Saved relative to the working directory under fileName, which
                        // renderThumbnail sets to the id, plus the capture count.
                        File f = new File(fileName + shotIndex + ".png");
                        ImageIO.write(img, "png", f);
                        outterListener.savingCompleted(id, f);
                    } catch (IOException ex) {
                        LOGGER.log(Level.SEVERE, "Error while saving screenshot", ex);
                    }
                }
            }

        }

        @Override
        public void cleanup() {
            outBuf.clear();
        }

        @Override
        public void setProfiler(AppProfiler profiler) {
        }
    }
}
