package com.aa.gbjam5.ui.extension;

import com.aa.gbjam5.ui.AbstractScreen;
import com.badlogic.gdx.Gdx;

/**
 * Optional screens that are not part of every build. An extension named "X" is the class
 * com.aa.gbjam5.ui.extension.XScreen with a constructor (AbstractScreen returnTo).
 */
public class ExtensionPoint {

    /**
     * @return the extension's screen, or null when this build does not have it
     */
    public static AbstractScreen getExtensionScreen(String name, AbstractScreen returnTo) {
        String className = ExtensionPoint.class.getPackage().getName() + "." + name + "Screen";
        try {
            Class<?> type = Class.forName(className);
            if (!AbstractScreen.class.isAssignableFrom(type)) {
                return null;
            }
            return (AbstractScreen) type.getConstructor(AbstractScreen.class).newInstance(returnTo);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Gdx.app.error("ExtensionPoint", "Extension " + name + " could not be created", e);
            return null;
        }
    }
}
