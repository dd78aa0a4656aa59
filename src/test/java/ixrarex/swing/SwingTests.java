/*
 * Holds static helpers for Swing tests. They search component trees depth first by type and
 * predicate, find buttons by text, poll for a showing dialog that holds a given component, and
 * wait for conditions. onEdt runs a Callable on the event thread and rethrows its exception on the
 * caller, and the waiting helpers use it for every read. So the waiting helpers must be called off
 * the event thread.
 */
package ixrarex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Finds and drives Swing components in tests (needs a display). */
public final class SwingTests {

  private SwingTests() {
  }

  @SuppressWarnings("unchecked")
  public static <C extends Component> C find(Container root, Class<C> type, Predicate<C> which) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && which.test((C) c)) {
        return (C) c;
      }
      C found = c instanceof Container ? find((Container) c, type, which) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  public static AbstractButton button(Container root, String text) {
    // Matches the button's text exactly.
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }

  /** The first showing dialog that holds a component of the type, waited for up to ten seconds. */
  public static <C extends Component> JDialog dialogWith(Class<C> type, Predicate<C> which) throws Exception {
    // Polls up to 200 times, 50 ms apart, and scans the windows on the event thread each time.
    for (int i = 0; i < 200; i++) {
      JDialog found = onEdt(() -> {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && find((JDialog) w, type, which) != null) {
            return (JDialog) w;
          }
        }
        return null;
      });
      if (found != null) {
        return found;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog with a " + type.getSimpleName());
  }

  /**
   * Uses invokeAndWait, which throws an Error when called from the event thread itself. The arrays
   * carry the result and any exception back out of the lambda.
   */
  public static <V> V onEdt(Callable<V> c) throws Exception {
    Object[] result = new Object[1];
    Exception[] error = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = c.call();
      } catch (Exception e) {
        error[0] = e;
      }
    });
    if (error[0] != null) {
      throw error[0];
    }
    @SuppressWarnings("unchecked")
    V v = (V) result[0];
    return v;
  }

  /** Waits up to thirty seconds for the condition, checked on the event thread. */
  public static boolean await(Callable<Boolean> condition) throws Exception {
    // Checks up to 600 times, 50 ms apart. It returns one final check, so a false return means the
    // condition never held within the limit.
    for (int i = 0; i < 600 && !onEdt(condition); i++) {
      Thread.sleep(50);
    }
    return onEdt(condition);
  }
}
