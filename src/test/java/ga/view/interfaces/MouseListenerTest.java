/*
 * Records what a MouseListener subclass receives, to check how it marks double clicks and how it
 * ignores input while disabled. The test feeds events through the three-argument onAction, and the
 * listener passes each one on to the four-argument form with a double-click flag.
 */
package ga.view.interfaces;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MouseListenerTest {

  static class Recorder extends MouseListener {
    final List<String> events = new ArrayList<>();

    @Override
    public void onAction(String name, boolean keyPressed, boolean isDoubleClick, float tpf) {
      events.add(name + (keyPressed ? " down" : " up") + (isDoubleClick ? " double" : ""));
    }
  }

  @Test
  public void aSecondQuickPressIsADoubleClickAndItsReleaseSaysSo() throws InterruptedException {
    Recorder l = new Recorder();
    // Press, release, press, release: the second press falls within DOUBLE_CLICK_MILLIS, so it is
    // a double click and its release carries the flag too.
    l.onAction("pick", true, 0);
    l.onAction("pick", false, 0);
    l.onAction("pick", true, 0);
    l.onAction("pick", false, 0);
    // a third press starts a new click, as does a press on another mapping or after a pause
    l.onAction("pick", true, 0);
    l.onAction("other", true, 0);
    // Waiting past the double-click window makes the next press on "other" a plain press, even
    // though it repeats the mapping.
    Thread.sleep(MouseListener.DOUBLE_CLICK_MILLIS + 50);
    l.onAction("other", true, 0);
    assertEquals(List.of("pick down", "pick up", "pick down double", "pick up double", "pick down", "other down",
        "other down"), l.events);
  }

  @Test
  public void aDisabledListenerIgnoresInput() {
    Recorder l = new Recorder();
    // The press made while disabled is dropped, and only the press after re-enabling is recorded.
    l.setEnabled(false);
    l.onAction("pick", true, 0);
    l.setEnabled(true);
    l.onAction("pick", true, 0);
    assertEquals(List.of("pick down"), l.events);
  }
}
