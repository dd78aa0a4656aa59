package ga.view;

import com.jme3.app.SimpleApplication;
import com.jme3.input.InputManager;
import com.jme3.input.event.InputEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A jME application for tests: started and stopped by the test, which runs code on its render thread. */
public class TestApp extends SimpleApplication {
  /**
   * Counted down by simpleInitApp, so launch returns only after the render thread has initialised
   * the app.
   */
  private final CountDownLatch started = new CountDownLatch(1);
  private volatile long frames;

  public static TestApp launch(JmeContext.Type type) throws InterruptedException {
    TestApp app = new TestApp();
    AppSettings settings = new AppSettings(true);
    // No audio renderer, so the tests need no sound device.
    settings.setAudioRenderer(null);
    app.setSettings(settings);
    app.setShowSettings(false);
    // Without this, an unfocused window stops updating and frames() would time out.
    app.setPauseOnLostFocus(false);
    app.start(type);
    // Bounded wait, so a context that never starts fails the test instead of hanging it.
    if (!app.started.await(60, TimeUnit.SECONDS)) {
      throw new IllegalStateException("jME did not start");
    }
    return app;
  }

  @Override
  public void simpleInitApp() {
    flyCam.setEnabled(false);
    started.countDown();
  }

  @Override
  public void simpleUpdate(float tpf) {
    frames++;
  }

  public <V> V call(Callable<V> c) throws Exception {
    // Waits at most 60 seconds; a slower task ends in a TimeoutException.
    return enqueue(c).get(60, TimeUnit.SECONDS);
  }

  public void run(Runnable r) throws Exception {
    // jME's task reports a null result as a timeout
    call(() -> {
      r.run();
      return Boolean.TRUE;
    });
  }

  /** Raises input events as if a device had; they are handled in the next frame. */
  public void input(InputEvent... events) throws Exception {
    run(() -> raise(inputManager, events));
    // The frame in progress may already be past its input step, so two frames make sure one full
    // update has seen the events.
    frames(2);
  }

  /**
   * Raises input events on the render thread. The input manager refuses events outside its
   * update, so its guard is lifted meanwhile.
   */
  public static void raise(InputManager inputManager, InputEvent... events) {
    try {
      Field permitted = InputManager.class.getDeclaredField("eventsPermitted");
      permitted.setAccessible(true);
      permitted.set(inputManager, true);
      for (InputEvent e : events) {
        if (e instanceof KeyInputEvent) {
          inputManager.onKeyEvent((KeyInputEvent) e);
        } else if (e instanceof MouseMotionEvent) {
          inputManager.onMouseMotionEvent((MouseMotionEvent) e);
        } else {
          // Anything that is neither a key nor a motion event is cast to a mouse button event;
          // other event types throw ClassCastException.
          inputManager.onMouseButtonEvent((MouseButtonEvent) e);
        }
      }
      permitted.set(inputManager, false);
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** Waits until n more frames have been updated. */
  public void frames(int n) throws InterruptedException {
    // Volatile because the render thread writes it while the test thread polls it.
    long end = frames + n;
    for (int i = 0; frames < end; i++) {
      // 6000 sleeps of 10 ms give up after about a minute.
      if (i > 6000) {
        throw new IllegalStateException("jME stopped updating");
      }
      Thread.sleep(10);
    }
  }
}
