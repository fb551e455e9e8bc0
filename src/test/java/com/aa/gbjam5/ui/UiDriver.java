package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static com.aa.gbjam5.HeadlessGame.*;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/** Test helper for the menu tests: frame-exact key taps, waiting for a screen, finding and clicking widgets. */
public final class UiDriver {

    private UiDriver() {
    }

    /** Boots the game and confirms the first-run setup if it shows, ending on the title. */
    public static void bootToTitle() {
        start();
        frames(300);
        if (screen() instanceof SetupScreen) {
            for (int i = 0; i < 5; i++) tap(Keys.DOWN);
            tap(Keys.ENTER);
        }
        waitFor(TitleScreen.class);
    }

    /** Key down for exactly 3 rendered frames, then 3 frames to react. */
    public static void tap(int key) {
        strokeKeys(3, 3, key);
    }

    public static <T> T waitFor(Class<T> type) {
        for (int i = 0; i < 60 && !type.isInstance(screen()); i++) frames(10);
        return assertInstanceOf(type, screen());
    }

    /** A fresh title screen, as the game's "quit to title" shows it. */
    public static TitleScreen freshTitle() {
        Object old = screen();
        onRenderThread(() -> { UI.createTitleScreenCallback().execute(); return null; });
        for (int i = 0; i < 60 && screen() == old; i++) frames(2);
        return waitFor(TitleScreen.class);
    }

    /** All actors of the screen's stage that match. */
    public static <T extends Actor> List<T> find(AbstractScreen screen, Class<T> type, Predicate<T> p) {
        return onRenderThread(() -> {
            List<T> out = new ArrayList<>();
            collect(screen.stage.getRoot(), type, p, out);
            return out;
        });
    }

    private static <T extends Actor> void collect(Actor a, Class<T> type, Predicate<T> p, List<T> out) {
        if (type.isInstance(a) && p.test(type.cast(a))) out.add(type.cast(a));
        if (a instanceof Group)
            for (Actor child : ((Group) a).getChildren()) collect(child, type, p, out);
    }

    /** What a mouse click on the widget does: its click listeners, navigation node included, get the click. */
    public static void click(Actor a) {
        onRenderThread(() -> {
            for (EventListener l : a.getListeners())
                if (l instanceof ClickListener) ((ClickListener) l).clicked(null, 0, 0);
            return null;
        });
        frames(3);
    }

    public static GBJamGame game() {
        return GBJamGame.getInstance();
    }
}
