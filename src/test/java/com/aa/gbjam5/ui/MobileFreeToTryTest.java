/*
 * Boots one headless game with the static pretendMobile and FREE_TO_TRY flags set, then checks
 * touch input in gameplay, the buy and restore buttons on the title, continuing into the hub,
 * gamepad plugging and the mobile controls page of the options. The flags are set before
 * bootToTitle runs, and nothing in this class resets them. Tests find widgets through UiDriver by
 * translated text or by skin style. Game state is read on the render thread.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static com.aa.gbjam5.HeadlessGame.*;
import static com.aa.gbjam5.ui.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/** A desktop run pretending to be a phone, in the free-to-try build. */
public class MobileFreeToTryTest {

    @BeforeAll
    static void boot() {
        GBJamGame.pretendMobile = true;
        GBJamGame.FREE_TO_TRY = true;
        bootToTitle();
    }

    /**
     * Matches on L.t's translation of the code, not the code itself. Matching is by containment,
     * so a visible label that holds the text among other words also counts.
     */
    static boolean labelShows(AbstractScreen s, String code) {
        String text = onRenderThread(() -> L.t(code));
        return !find(s, Label.class, l -> l.getText().toString().contains(text) && l.isVisible()).isEmpty();
    }

    @Test
    void aTouchOnTheLeftHalfHoldsThePlayersAButton() {
        // Starts stage 1 at section 2 straight from a new profile, skipping the menus.
        onRenderThread(() -> {
            GBJamGame.gameSave.initForNewGame("file1", Difficulty.Normal);
            GBJamGame.startStage(GBJamGame.gameSave.gameProfile, 1, 2);
            return null;
        });
        waitFor(GameplayScreen.class);
        // Taken once so that touchDown and touchUp reach the same processor.
        InputProcessor input = onRenderThread(Gdx.input::getInputProcessor);
        // Pointer 0 and button 0 at x 100, y 320. The A action must be down only while this touch
        // lasts.
        onRenderThread(() -> input.touchDown(100, 320, 0, 0));
        assertTrue(onRenderThread(() -> InPut.playerOne().isDown(GBAction.A)));
        onRenderThread(() -> input.touchUp(100, 320, 0, 0));
        assertFalse(onRenderThread(() -> InPut.playerOne().isDown(GBAction.A)));
    }

    @Test
    void theBuyButtonOnTheTitleOpensTheBuyPopup() {
        TitleScreen title = freshTitle();
        String buy = onRenderThread(() -> L.t("mobile.purchase.buy"));
        // Buttons are matched on the exact translated text of mobile.purchase.buy.
        var buyButtons = find(title, GBTextButton.class, b -> b.getText().toString().equals(buy));
        assertFalse(buyButtons.isEmpty(), "free-to-try title on mobile has a buy button");
        click(buyButtons.get(0)); // opens the buy popup
        var popupBuy = find(title, com.aa.gbjam5.ui.element.BuyPopup.class, p -> p.isVisible());
        // Exactly one visible BuyPopup must be in the title's actor tree after the click.
        assertEquals(1, popupBuy.size());
    }

    @Test
    void continuingPastLevelOneLandsInTheHub() {
        freshTitle();
        onRenderThread(() -> {
            GBJamGame.gameSave.initForNewGame("file1", Difficulty.Normal);
            GameProfile p = GBJamGame.gameSave.gameProfile;
            p.signature = "sig";
            // A checkpoint at level 3, section 2 is recorded and remembered.
            // getCheckpointToLoadInto then reports level 3, yet loading still opens the hub.
            p.updateCheckpointData(3, 2);
            p.rememberCheckpoint();
            CheckpointData begin = p.getCheckpointToLoadInto();
            assertNotNull(begin);
            assertEquals(3, begin.level);
            GBJamGame.loadSaveState(p);
            return null;
        });
        waitFor(CrazyRotatyScreen.class);
        frames(30);
        // After 30 more frames the game must not have moved on into gameplay.
        assertFalse(screen() instanceof GameplayScreen);
        // Unloads the profile and rebuilds the title, so later tests in the shared game start from
        // there.
        onRenderThread(() -> { GBJamGame.unloadSaveState(); return null; });
        freshTitle();
    }

    @Test
    void pluggingAGamepadInAssignsItAndUnpluggingDropsIt() {
        // Builds a Controller through a dynamic proxy, so no hardware is needed. Name and id are
        // fixed, equals is identity and hashCode is the constant 7. Every other method returns
        // false, 0, 0f or null according to its return type.
        Controller pad = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class[]{Controller.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "getName": return "Test Pad";
                case "getUniqueId": return "test-pad";
                case "equals": return proxy == args[0];
                case "hashCode": return 7;
                case "toString": return "Test Pad";
            }
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            return null;
        });
        freshTitle();
        // Connect and disconnect are called on one new PlugNPlayListener. Player one must get the
        // pad and then lose it, and the game must afterwards report no gamepad in use.
        onRenderThread(() -> {
            var listener = new com.aa.gbjam5.dal.PlugNPlayListener();
            listener.connected(pad);
            assertSame(pad, InPut.playerOne().getAssignedController());
            listener.disconnected(pad);
            assertNull(InPut.playerOne().getAssignedController());
            assertFalse(GBJamGame.isGamepadCurrentlyInUse());
            return null;
        });
    }

    @Test
    void mobileControlOptionsReplaceTheRemappingScreen() {
        freshTitle();
        frames(60);
        // Up then Down puts the title selection on the settings gear, as in
        // OptionsScreenTest.openOptions.
        tap(com.badlogic.gdx.Input.Keys.UP);
        tap(com.badlogic.gdx.Input.Keys.DOWN);
        tap(com.badlogic.gdx.Input.Keys.ENTER);
        OptionsScreen o = waitFor(OptionsScreen.class);
        tap(com.badlogic.gdx.Input.Keys.RIGHT);
        tap(com.badlogic.gdx.Input.Keys.ENTER); // Controls: touch settings on mobile
        // Styles are compared by identity, so only buttons using the skin's own remapper style
        // count.
        Object remapperStyle = onRenderThread(() -> GBJamGame.skin.get("remapper", com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle.class));
        assertTrue(find(o, GBTextButton.class, b -> b.getStyle() == remapperStyle).isEmpty(), "no key remapping on mobile");
        String code = onRenderThread(() -> L.t("option.controls.mobile.dash.release"));
        var labels = find(o, GBTextButton.class, b -> b.getText().toString().equals(code));
        // The checkbox wanted is the GBCheckBox that contains a button labelled with the
        // translated dash-release text.
        var box = find(o, com.aa.gbjam5.ui.element.GBCheckBox.class, c -> labels.stream().anyMatch(b -> b.isDescendantOf(c)));
        boolean before = onRenderThread(() -> GBJamGame.gameSave.gameSettings.mobileQuickDashCancel);
        click(box.get(0));
        assertEquals(!before, onRenderThread(() -> GBJamGame.gameSave.gameSettings.mobileQuickDashCancel));
        assertTrue(find(o, com.aa.gbjam5.ui.element.GBSlider.class, x -> true).size() >= 2, "overlay transparency and scale sliders");
    }

    @Test
    void restoringAPurchaseFailsAndUnlocksNothing() {
        TitleScreen title = freshTitle();
        String buy = onRenderThread(() -> L.t("mobile.purchase.buy"));
        String restore = onRenderThread(() -> L.t("mobile.purchase.restore"));
        // Restore is looked up only after this click has opened the buy popup.
        click(find(title, GBTextButton.class, b -> b.getText().toString().equals(buy)).get(0)); // opens the buy popup
        click(find(title, GBTextButton.class, b -> b.getText().toString().equals(restore)).get(0));
        frames(5);
        assertTrue(labelShows(title, "mobile.purchase.restore.failed"));
        // FREE_TO_TRY is the static flag set in boot; a failed restore must leave it true.
        assertTrue(GBJamGame.FREE_TO_TRY, "the game stays a trial");
    }
}
