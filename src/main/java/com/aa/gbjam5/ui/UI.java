/*
 * Static helpers for menus. Factory methods wrap screen switches, external pages, quitting, stage
 * starts and the invalid buzz in UICallback objects. The link methods wire NavigationNodes
 * together by adding directional MenuAction actions that move the selection. Screen-building
 * callbacks construct their screen when executed rather than when created, so each execution gets
 * a new screen; createSwitchToScreenCallback instead reuses the one instance it was given.
 * UICallback is assignable to TweenCallback, so the methods typed that way return the same kind of
 * object.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class UI {

    /**
     * Returns a static image with the given index from the ui/mapping_icons sheet.
     */
    public static Image getIcon(int index) {
        return AnimationImage.createStaticImage("ui/mapping_icons", index);
    }

    /**
     * The same nextScreen instance is used on every execution.
     */
    public static UICallback createSwitchToScreenCallback(final AbstractScreen nextScreen, final boolean doNotDisposeOldScreen) {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().setScreen(nextScreen, doNotDisposeOldScreen);
            }
        };
    }

    /**
     * Passes true as setScreen's second argument, the slot that createSwitchToScreenCallback fills
     * from doNotDisposeOldScreen; the options, profile settings, credits and statistics callbacks
     * do the same.
     */
    public static UICallback createMobileInfoScreenCallback(final AbstractScreen previousScreen) {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().setScreen(new MobileInfoScreen(previousScreen), true);
            }
        };
    }


    public static UICallback createSettingsCallback(final AbstractScreen previousScreen) {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().setScreen(new OptionsScreen(previousScreen), true);
            }
        };
    }

    public static UICallback createProfileSettingsCallback(final AbstractScreen previousScreen) {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().setScreen(new ProfileSettingsScreen(previousScreen), true);
            }
        };
    }

    public static UICallback createCreditsCallback(final AbstractScreen previousScreen) {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().setScreen(new CreditsScreen(previousScreen), true);
            }
        };
    }

    public static UICallback createNewsletterCallback() {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.openNewsletterSignup();
            }
        };
    }

    public static UICallback createDemoFeedbackFormCallback() {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.openDemoFeedbackForm();
            }
        };
    }

    public static UICallback createPrivacyPolicyCallback() {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.openPrivacyPolicy();
            }
        };
    }

    /**
     * Declared as TweenCallback but built as UICallback, so it can go straight into a tween
     * timeline; openStorePage and restorePurchaseCallback work the same way.
     */
    public static TweenCallback openMobileStorePageForRating() {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.openMobileStorePageForRating();
            }
        };
    }

    public static TweenCallback openStorePage() {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.openStorePage();
            }
        };
    }

    public static UICallback createTitleScreenCallback() {
        return new UICallback() {
            @Override
            public void execute() {
                // The save state is unloaded before the title screen is built.
                GBJamGame.unloadSaveState();
                GBJamGame.getInstance().setScreen(new TitleScreen());
            }
        };
    }

    public static UICallback quitGameCallback() {
        return new UICallback() {
            @Override
            public void execute() {
                // In demo or exhibition mode the newsletter page opens first; the app exits in
                // every case.
                if (GBJamGame.DEMO_MODE || GBJamGame.EXHIBITION_MODE) {
                    GBJamGame.openNewsletterSignup();
                }

                Gdx.app.exit();
            }
        };
    }

    public static UICallback createStartStageCallback(final GameProfile cont, final LevelData levelData) {
        return new UICallback() {
            @Override
            public void execute() {
                // The level id is read at execution time, so it follows the LevelData as it is
                // then.
                GBJamGame.startStage(cont, levelData.getId(), 0);
            }
        };
    }

    public static UICallback createStatisticsCallback(final AbstractScreen previousScreen, final GameProfile cont) {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().setScreen(new StatsScreen(previousScreen, cont), true);
            }
        };
    }

    /**
     * Acts immediately instead of returning a callback, building a new CrazyRotatyScreen for the
     * profile on each call.
     */
    public static void backToStageSelect(GameProfile profile) {
        AbstractScreen screen = new CrazyRotatyScreen(profile);
        GBJamGame.getInstance().setScreen(screen);
    }

    public static UICallback invalidBuzzCallback() {
        return new UICallback() {
            @Override
            public void execute() {
                SoundManager.play(SoundLibrary.INVALID_BUZZ);
            }
        };
    }

    /**
     * Direct form of invalidBuzzCallback, playing the sound at once.
     */
    public static void invalidBuzz() {
        SoundManager.play(SoundLibrary.INVALID_BUZZ);
    }

    /**
     * Two-way link: RIGHT on left selects right and LEFT on right selects left, each through the
     * target node's own screen.
     */
    public static void linkHorizontal(final NavigationNode left, final NavigationNode right) {
        left.addAction(new UICallback() {
            @Override
            public void execute() {
                right.getScreen().changeSelection(right, true);
            }
        }, 0, new MenuAction[]{MenuAction.RIGHT});
        right.addAction(new UICallback() {
            @Override
            public void execute() {
                left.getScreen().changeSelection(left, true);
            }
        }, 0, new MenuAction[]{MenuAction.LEFT});

    }

    /**
     * One-way link: only node gains an UP action, and upper gets nothing back. linkToLower,
     * linkToLeft and linkToRight follow the same one-way pattern with DOWN, LEFT and RIGHT.
     */
    public static void linkToUpper(final NavigationNode upper, NavigationNode node) {
        node.addAction(new UICallback() {
            @Override
            public void execute() {
                upper.getScreen().changeSelection(upper, true);
            }
        }, 0, new MenuAction[]{MenuAction.UP});
    }

    public static void linkToLower(NavigationNode node, final NavigationNode lower) {
        node.addAction(new UICallback() {
            @Override
            public void execute() {
                lower.getScreen().changeSelection(lower, true);
            }
        }, 0, new MenuAction[]{MenuAction.DOWN});

    }

    public static void linkToLeft(final NavigationNode left, NavigationNode node) {
        node.addAction(new UICallback() {
            @Override
            public void execute() {
                left.getScreen().changeSelection(left, true);
            }
        }, 0, new MenuAction[]{MenuAction.LEFT});
    }

    public static void linkToRight(NavigationNode node, final NavigationNode right) {
        node.addAction(new UICallback() {
            @Override
            public void execute() {
                right.getScreen().changeSelection(right, true);
            }
        }, 0, new MenuAction[]{MenuAction.RIGHT});
    }

    /**
     * Two-way link: DOWN on up selects down, and UP on down selects up.
     */
    public static void linkVertical(final NavigationNode up, final NavigationNode down) {
        up.addAction(new UICallback() {
            @Override
            public void execute() {
                down.getScreen().changeSelection(down, true);
            }
        }, 0, new MenuAction[]{MenuAction.DOWN});
        down.addAction(new UICallback() {
            @Override
            public void execute() {
                up.getScreen().changeSelection(up, true);
            }
        }, 0, new MenuAction[]{MenuAction.UP});
    }

    /**
     * Links neighbours in order: A, B, C gives A↔B and B↔C, with no wrap from C back to A. The
     * array must not be empty since index 0 is read first; a single node links nothing.
     */
    public static void linkAllVertical(Array<NavigationNode> nodes) {
        NavigationNode previousNode = nodes.get(0);
        for (int i = 1; i < nodes.size; i++) {
            NavigationNode node = nodes.get(i);
            linkVertical(previousNode, node);
            previousNode = node;
        }
    }

    /**
     * Same chaining as linkAllVertical, using LEFT and RIGHT.
     */
    public static void linkAllHorizontal(Array<NavigationNode> nodes) {
        NavigationNode previousNode = nodes.get(0);
        for (int i = 1; i < nodes.size; i++) {
            NavigationNode node = nodes.get(i);
            linkHorizontal(previousNode, node);
            previousNode = node;
        }
    }

    /**
     * Only sets the click listener's visual pressed state; no click is fired.
     */
    public static void fakePressAnimation(Button button) {
        button.getClickListener().setVisualPressed(true);
    }

    /**
     * Finds the aligned point on the actor plus offset, in stage coordinates. For width 40 with
     * centre alignment, dx is 20; an offset of (2, 3) makes local x 22 before conversion. vec2 is
     * overwritten and returned.
     */
    public static Vector2 toStageCoordinates(Actor actor, int alignment, Vector2 offset, Vector2 vec2) {
        float dx = actor.getX(alignment) - actor.getX();
        float dy = actor.getY(alignment) - actor.getY();
        return actor.localToStageCoordinates(vec2.set(dx + offset.x, dy + offset.y));
    }

    /**
     * Calls restorePurchases on the game instance when executed.
     */
    public static TweenCallback restorePurchaseCallback() {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().restorePurchases();
            }
        };
    }



}
