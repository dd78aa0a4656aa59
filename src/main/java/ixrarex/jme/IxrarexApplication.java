/*
 * A SimpleApplication that turns off the default fly camera at startup and exposes its protected
 * FPS text, GUI font and settings through public getters.
 */
package ixrarex.jme;

import com.jme3.app.SimpleApplication;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.system.AppSettings;

public class IxrarexApplication extends SimpleApplication {

  @Override
  public void simpleInitApp() {
    flyCam.setEnabled(false);
  }

  public BitmapText getFpsText() {
    return fpsText;
  }

  public BitmapFont getGuiFont() {
    return guiFont;
  }

  public AppSettings getAppSettings() {
    return settings;
  }

}
