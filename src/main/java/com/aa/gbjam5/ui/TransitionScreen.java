/*
 * Plays a loading transition between two screens as a phase machine driven from actStuff. An
 * overlay sprite grows down from the top over the old screen, then the next screen's asynchronous
 * load is started and polled. Once it is ready, the overlay shrinks toward the bottom while the
 * next screen animates underneath, and finally control passes to that screen. A player sprite
 * moved by a private tween manager, falling blur particles and, unless falling, a helix dash trail
 * are drawn on top throughout. While the pause table is paused, both the tweens and the phase
 * logic stop.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.ui.element.PauseTable;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.particle.Particle;
import com.aa.tonigdx.logic.particle.ParticleList;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class TransitionScreen extends AbstractScreen {

    /**
     * Starting time given to the player, tip and helix sprites; at handoff their time is set to 0
     * instead.
     */
    private static final int     TIMER_LENGTH = 3600;
    private              AbstractScreen nextScreen;
    private              AbstractScreen previousScreen;
    /**
     * Selects the falling blur animation and leaves every dash sprite and trail out of the
     * rendered list; otherwise the player animation is used with the dash tip and helix.
     */
    private              boolean        falling;

    private ScreenLoadingPromise screenLoadingPromise;

    /**
     * Holds only this screen's tweens, so actUIStageStuff can freeze the player's motion during
     * pause simply by not updating it.
     */
    private TweenManager customTweenManager = new TweenManager();
    private Sprite       background;
    private Timer        fadeInTimer        = new Timer(30, false);
    private Timer        fadeOutTimer       = new Timer(30, false);
    /**
     * Duration 1, so a batch of blur particles, plus a trail segment when not falling, is spawned
     * whenever one unit of delta has built up.
     */
    private Timer        singleTickTimer    = new Timer(1, false);
    /**
     * Grows by 3 per spawn batch and is used as the animation time of the helix and of each new
     * trail copy, so their frames advance together.
     */
    private int          dashTimeOffset;
    private ParticleList particles;

    private float transitionScreenWidth, transitionScreenHeight;
    private float backgroundWidth, backgroundHeight;
    /**
     * 0 means the overlay is growing, 1 waiting for the load, 2 the overlay shrinking over the
     * next screen, 3 handed off; it only ever moves forward.
     */
    private int   phase;
    private AnimationSheet  blurSheet;
    private AnimatedParticle playerSprite;
    private Timeline             currentTween;
    /**
     * Trail copies, newest at index 0 and at most 18 long; a copy's index sets its vertical offset
     * below the player.
     */
    private Array<AnimatedParticle> dashParticles;
    private boolean shouldDisposeOldScreen;

    public TransitionScreen(AbstractScreen previousScreen, ScreenLoadingPromise screenLoadingPromise, boolean falling) {
        super(false);
        this.screenLoadingPromise = screenLoadingPromise;
        this.previousScreen = previousScreen;
        this.falling = falling;
        // previousScreen may be null here; setPreviousScreen can supply it and its clear colour
        // later.
        if (previousScreen != null) {
            this.clearColor = previousScreen.clearColor;
        }

        blurSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("blur");

        if (falling) {
            blurSheet.setCurrentAnimation("falling");
        }
        else {
            blurSheet.setCurrentAnimation("player");
        }

        playerSprite = new AnimatedParticle(blurSheet);
        particles = new ParticleList();
        particles.addParticle(playerSprite);

        // Fixed layout size in stage units for the particle effects, separate from the window size
        // that the overlay uses.
        transitionScreenWidth = 240;
        transitionScreenHeight = 160;

        backgroundWidth = Gdx.graphics.getWidth();
        backgroundHeight = Gdx.graphics.getHeight();

        // Starts centred horizontally at x 120, y -80, below the visible area, so the first tween
        // flies it in.
        playerPosition.set(transitionScreenWidth / 2, -transitionScreenHeight / 2);

        playerSprite.setCenter(playerPosition);
        playerSprite.setTime(TIMER_LENGTH);

        // tween type 2 moves x and y, type 1 moves only y
        currentTween = Timeline.createSequence()
                               .push(Tween.to(playerPosition, 2, 6 / 12.f * 60)
                                          .target(transitionScreenWidth / 2, transitionScreenHeight / 2 + 20))
                               .push(Tween.to(playerPosition, 1, 24).target(transitionScreenHeight / 2 - 40))
                               .push(Tween.to(playerPosition, 1, 24).target(transitionScreenHeight / 2 + 25))
                               .push(Tween.to(playerPosition, 1, 24).target(transitionScreenHeight / 2 - 50))
                               .push(Tween.to(playerPosition, 1, 24).target(transitionScreenHeight / 2 + 30))
                               .push(Tween.to(playerPosition, 1, 24).target(transitionScreenHeight / 2 - 60));

        // The first step takes 6/12*60 = 30 units to reach (120, 100); five 24-unit steps then bob
        // y to 40, 105, 30, 110 and 20.
        currentTween.start(customTweenManager);


        AnimationSheet tipSprite = AnimationsLoader.getInstance().getAnimationSheetInstance("hyper_dash");
        tipSprite.setCurrentAnimation("tip");
        dashTip = new AnimatedParticle(tipSprite);
        dashTip.setTime(TIMER_LENGTH);

        // Tip and helix are built in both modes so later code can set their time and position, but
        // they join the rendered particle list only when not falling.
        if (!falling) {
            particles.addParticle(dashTip);
        }

        AnimationSheet helixSprite = AnimationsLoader.getInstance().getAnimationSheetInstance("hyper_dash");
        helixSprite.setCurrentAnimation("helix");
        dashHelix = new AnimatedParticle(helixSprite);
        dashHelix.setTime(TIMER_LENGTH);
        if (!falling) {
            particles.addParticle(dashHelix);
        }

        dashParticles = new Array<>();

        // The overlay starts one pixel tall at the top edge of the window; phase 0 grows it
        // downward.
        background = new Sprite(TextureManager.getInstance().getTextureFromSpriteSheet("objects/plain", 2));
        background.setSize(Gdx.graphics.getWidth(), 1);
        background.setPosition(0, Gdx.graphics.getHeight());

        initPause();
    }

    public TransitionScreen(AbstractScreen previousScreen, ScreenLoadingPromise screenLoadingPromise) {
        this(previousScreen, screenLoadingPromise, false);
    }

    private PauseTable pauseTable;

    private void initPause() {
        pauseTable = new PauseTable();
        NavigationScreen<NavigationNode> navigationScreen = new GameplayNavigationScreen();
        // START toggles the pause table from the keyboard, under an empty group name.
        navigationScreen.setGroupAction("", pauseTable.onTogglePauseWithKeyboard, MenuAction.START);

        menuNavigator.setSingleNavigationScreen(navigationScreen);

        pauseTable.onQuit = PauseTable.defaultQuitCallback();
        pauseTable.onOptions = PauseTable.defaultOptionsCallback(this);
        pauseTable.initPause(this, menuNavigator, navigationScreen, stage);
    }

    @Override
    protected void actUIStageStuff(float delta) {
        // Tweens advance only while unpaused, so the player sprite holds its place behind the
        // pause menu.
        if (!pauseTable.isPaused()) {
            customTweenManager.update(delta);
        }
        super.actUIStageStuff(delta);
    }

    private final Vector2 playerPosition = new Vector2();
    private AnimatedParticle dashHelix;
    private AnimatedParticle dashTip;

    @Override
    protected void actStuff(float delta) {
        pauseTable.actState();
        setMenuPointerVisibility(pauseTable.isPaused());
        
        if (!pauseTable.isPaused()) {
            // Clipping is turned off every frame, which also covers particles added during the
            // previous frame.
            for (Particle particle : particles) {
                particle.setClipping(false);
            }
            particles.act(delta);


            super.actStuff(delta);

            if (phase == 0) {
                // The rate fills the window within fadeInTimer's 30 units: at height 720 the
                // overlay grows 24 per unit of delta. The top edge stays at backgroundHeight while
                // the bottom edge moves down.
                final float move = backgroundHeight / fadeInTimer.getDuration();
                float height = background.getHeight() + move * delta;
                height = MathUtils.clamp(height, 0, backgroundHeight);
                background.setSize(backgroundWidth, height);
                background.setPosition(0, backgroundHeight - height);

                // Loading starts only once the overlay fully covers the old screen.
                if (fadeInTimer.advanceAndCheckTimer(delta)) {
                    phase = 1;
                    screenLoadingPromise.startAsyncLoad();
                }
            }
            else if (phase == 1) {
                // Polled every frame. The loaded screen is prepared below the overlay, resized to
                // the window and lends its clear colour before the overlay opens.
                if (screenLoadingPromise.finishedLoading()) {
                    phase = 2;
                    nextScreen = screenLoadingPromise.getLoadedScreen();
                    nextScreen.showBelowLoadingScreen();
                    nextScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                    this.clearColor = nextScreen.clearColor;

                    // Killing the bobbing timeline stops it from fighting the exit tween over
                    // playerPosition. The exit takes 6/10*60 = 36 units to move the player to y
                    // 260, above the top.
                    currentTween.kill();

                    currentTween = Timeline.createSequence()
                                           .push(Tween.to(playerPosition, 2, 6 / 10.f * 60)
                                                      .target(transitionScreenWidth / 2, transitionScreenHeight + 100));
                    currentTween.start(customTweenManager);
                }
            }
            else if (phase == 2) {
                // Same rate as phase 0 in reverse; the position is held at 0, so the overlay
                // shrinks toward the bottom edge.
                final float move = backgroundHeight / fadeOutTimer.getDuration();
                float height = background.getHeight() - move * delta;
                height = MathUtils.clamp(height, 0, backgroundHeight);
                background.setSize(backgroundWidth, height);
                background.setPosition(0, 0);

                // After fadeOutTimer's 30 units, the sprites' times are set to 0 and the whole
                // particle list goes to the next screen, which is then made current; phase 3 stops
                // further spawning.
                if (fadeOutTimer.advanceAndCheckTimer(delta)) {
                    playerSprite.setTime(0);
                    dashTip.setTime(0);
                    dashHelix.setTime(0);

                    for (AnimatedParticle dashParticle : dashParticles) {
                        dashParticle.setTime(0);
                    }

                    nextScreen.addStageSpaceParticles(particles.getParticles());
                    GBJamGame.getInstance().setScreen(nextScreen);
                    phase = 3;
                }
            }
            // Copies the tweened position to the sprite every frame, phase 3 included.
            playerSprite.setCenter(playerPosition);

            if (phase != 3) {
                // At most one batch per check: the timer is reduced once rather than reset.
                singleTickTimer.advanceTimer(delta);
                if (singleTickTimer.checkTimer()) {
                    singleTickTimer.reduceTimerOnce();
                    for (int i = 0; i < 3; i++) {
                        SimpleParticle simpleParticle = new SimpleParticle();
                        // Picks one of the first seven frames of the blur sheet's default
                        // animation, since both bounds of MathUtils.random are inclusive.
                        simpleParticle.initSprite(((TextureRegion[]) blurSheet.getAnimation("default").getKeyFrames())[MathUtils.random(0, 6)]);
                        float sign = MathUtils.randomSign();
                        float random = MathUtils.random();
                        // x = 120 ± (1 - r²)·120 clusters particles toward the side edges: r = 0.5
                        // gives 30 or 210. y starts at 192 to 202, just above the top.
                        simpleParticle.setCenter(new Vector2(transitionScreenWidth / 2 + sign * (1 - random * random) * transitionScreenWidth / 2,
                                                             transitionScreenHeight + 32 + MathUtils.random(10)));
                        // Downward speed falls between -3.67 and -10.67 (-160/60 minus 1 to 8),
                        // with a time of 80.
                        simpleParticle.setSy(-transitionScreenHeight / 60 - MathUtils.random(1, 8));
                        simpleParticle.setTime(80);
                        particles.addParticle(simpleParticle);
                    }

                    dashTimeOffset += 3;

                    if (!falling) {
                        AnimationSheet helixSprite = AnimationsLoader.getInstance().getAnimationSheetInstance("hyper_dash");
                        helixSprite.setTime(dashTimeOffset);
                        AnimatedParticle helixSimple = new AnimatedParticle(helixSprite);
                        int length = 18;
                        helixSimple.setTime(length);
                        particles.addParticle(helixSimple);
                        // The newest copy goes first and the list is cut to 18, the same value as
                        // each copy's time.
                        dashParticles.insert(0, helixSimple);
                        dashParticles.truncate(length);
                    }
                }


                if (!falling) {
                    dashHelix.getAnimationSheet().setTime(dashTimeOffset);


                    // The helix sits 62 above the player's x+12 point. Trail copy i sits 58 - i²/2
                    // above it, so i = 4 lands at 50 and i = 17 at -86.5, spreading out further
                    // down the trail.
                    dashHelix.setCenter(playerSprite.getX() + 12, playerSprite.getY() + 64 - 2);
                    for (int i = 0; i < dashParticles.size; i++) {
                        AnimatedParticle dashParticle = dashParticles.get(i);
                        dashParticle.setCenter(playerSprite.getX() + 12, playerSprite.getY() + 64 - 6 - i * i / 2.f);
                    }

                    // Inactive copies are dropped, so indices and offsets count only live ones.
                    for (Iterator<AnimatedParticle> iterator = dashParticles.iterator(); iterator.hasNext(); ) {
                        AnimatedParticle dashParticle = iterator.next();
                        if (!dashParticle.isActive()) {
                            iterator.remove();
                        }

                    }
                }
                // Positioned even when falling, though it is then never rendered.
                dashTip.setCenter(playerSprite.getX() + 12, playerSprite.getY() + 64 - 6    );
            }

            // The next screen keeps animating both under the overlay and after handoff.
            if (phase == 2 || phase == 3) {
                nextScreen.animateBelowLoadingScreen(delta);
            }
        }
    }

    @Override
    protected void drawStuff(float delta) {
        // The old screen shows while the overlay grows and during loading, the new one afterward.
        // The overlay is drawn over it in window pixels with mobileInputStage's camera, then the
        // particles in stage units, then the pause UI through super.
        if (phase == 0 || phase == 1) {
            previousScreen.drawStuff(delta);
        }
        else if (phase == 2 || phase == 3) {
            nextScreen.drawStuff(delta);
        }

        SpriteBatch batch = (SpriteBatch) GBJamGame.batchOverlay;
        batch.setProjectionMatrix(mobileInputStage.getCamera().combined);
        batch.begin();
        background.draw(batch);
        batch.end();

        SpriteBatch stageBatch = (SpriteBatch) stage.getBatch();
        stageBatch.setProjectionMatrix(stage.getCamera().combined);
        stageBatch.begin();
        particles.render(stageBatch);
        stageBatch.end();

        super.drawStuff(delta);
    }


    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Phases 0 and 2 read these every frame, so a resize changes the overlay's target height
        // and rate.
        backgroundWidth = width;
        backgroundHeight = height;
    }

    @Override
    public void dispose() {
        // Runs only when requested through setShouldDisposeOldScreen; otherwise the previous
        // screen is left alive.
        if (shouldDisposeOldScreen) {
            previousScreen.dispose();
        }

        super.dispose();
    }

    /**
     * Returns this so it can be chained onto the constructor call.
     */
    public TransitionScreen setShouldDisposeOldScreen(boolean shouldDisposeOldScreen) {
        this.shouldDisposeOldScreen = shouldDisposeOldScreen;
        return this;
    }

    /**
     * Replaces the screen drawn in phases 0 and 1 and copies its clear colour.
     */
    public void setPreviousScreen(AbstractScreen previousScreen) {
        this.previousScreen = previousScreen;
        this.clearColor = previousScreen.clearColor;
    }
}
