/*
 * Checks that GenotypePanel, shown in a frame, fills its text area with a genotype that is valid
 * in a 5 by 5 space, and that "Random genotype" replaces it with a different valid one. It also
 * checks that a genotype which breaks the rules turns the text red after "Update View", and that
 * "Save" then brings up an "Individual is invalid" dialog. Swing state is touched through onEdt,
 * and results of the panel's own work are polled with await.
 */
package ixrarex.swing.admin.genotype;

import static ixrarex.swing.SwingTests.await;
import static ixrarex.swing.SwingTests.button;
import static ixrarex.swing.SwingTests.dialogWith;
import static ixrarex.swing.SwingTests.find;
import static ixrarex.swing.SwingTests.onEdt;
import static org.junit.Assert.assertTrue;

import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.Furnishings;
import ixrarex.ga.PseudoSpace;
import ixrarex.ga.rules.FurnitureIntersectionRule;
import ixrarex.ga.rules.RoomContainsRule;
import ixrarex.ga.util.FurnLayoutIOUtil;

import ga.core.GA;
import ga.core.validation.GAContext;
import ga.core.validation.RuleValidator;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Shows a jME canvas: needs a display (xvfb-run). */
public class GenotypePanelTest {

  /**
   * Accepts the text only if it parses, holds two to five pieces, and passes the intersection and
   * room-containment rules in a 5 by 5 pseudo space. Because && short-circuits, the size and rule
   * checks run only after a successful parse.
   */
  static boolean validIn5By5(String genotype) {
    FurnLayoutIndividual ind = new FurnLayoutIndividual();
    GAContext room = new GAContext();
    room.put(GA.KEY_VALIDATION_SPACE, new PseudoSpace(5, 5));
    RuleValidator<FurnLayoutIndividual> validator = new RuleValidator<>();
    validator.addRule(new FurnitureIntersectionRule());
    validator.addRule(new RoomContainsRule());
    return FurnLayoutIOUtil.parse(ind, genotype) && ind.getFurnitures().size() >= 2
        && ind.getFurnitures().size() <= 5 && validator.isValid(ind, room);
  }

  @Test
  public void randomGenotypesAreValidAndBadOnesAreRefused() throws Exception {
    Furnishings.create();
    GenotypePanel panel = onEdt(GenotypePanel::new);
    onEdt(() -> {
      JFrame frame = new JFrame();
      frame.add(panel);
      frame.setSize(1100, 750);
      frame.setVisible(true);
      return null;
    });
    JTextArea text = find(panel, JTextArea.class, t -> true);
    // Polled because the panel may not have filled the text yet.
    assertTrue(await(() -> validIn5By5(text.getText())));
    // Reading the text on the EDT fixes the baseline that the new random genotype must differ
    // from.
    String first = onEdt(text::getText);
    onEdt(() -> {
      button(panel, "Random genotype").doClick();
      return null;
    });
    assertTrue(await(() -> !text.getText().equals(first) && validIn5By5(text.getText())));

    // two pieces in one place parse, but do not pass the rules: the text blinks red
    long chair = Furnishings.chair.getId();
    onEdt(() -> {
      text.setText("{(" + chair + ",0,0,0),(" + chair + ",10,0,0)}");
      button(panel, "Update View").doClick();
      return null;
    });
    assertTrue(await(() -> Color.RED.equals(text.getForeground())));
    // The click goes through invokeLater rather than onEdt, so the test thread is not held while
    // the click runs and can go on to look for the dialog.
    SwingUtilities.invokeLater(() -> button(panel, "Save").doClick());
    dialogWith(JLabel.class, l -> String.valueOf(l.getText()).startsWith("Individual is invalid"));
  }
}
