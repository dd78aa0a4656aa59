/*
 * Checks that ViewSettings reads named groups of string values from a class-path resource, a file
 * or a stream, and that input that is not XML gives null instead of settings.
 */
package ga.view.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ViewSettingsTest {

  @Test
  public void settingsAreReadFromTheClassPathAFileOrAStream() throws Exception {
    ViewSettings vs = ViewSettings.buildFromXml("example/SimpleObjectGA.xml");
    assertEquals(1, vs.size());
    assertEquals("false", vs.get("SimpleObjectGA").get("UseShadows"));

    File f = File.createTempFile("settings", ".xml");
    f.deleteOnExit();
    // A value can come from an attribute, as x does for "a", or from a child element, as y does
    // for "b".
    Files.write(f.toPath(), ("<settings><setting name=\"a\" x=\"1\"/><setting name=\"b\"><y>2</y></setting>"
        + "</settings>").getBytes(StandardCharsets.UTF_8));
    vs = ViewSettings.buildFromXml(f);
    assertEquals(2, vs.size());
    assertEquals("1", vs.get("a").get("x"));
    assertEquals("2", vs.get("b").get("y"));
    // A name with no setting gives null.
    assertNull(vs.get("c"));
  }

  @Test
  public void textThatIsNotXmlGivesNull() {
    assertNull(ViewSettings.buildFromXml(new ByteArrayInputStream("not xml".getBytes(StandardCharsets.UTF_8))));
  }
}
