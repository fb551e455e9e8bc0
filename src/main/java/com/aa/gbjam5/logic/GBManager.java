/*
 * Runs one game stage. It owns the live entity list, several particle layers, the terrain layers,
 * the world bounds and the camera focus, and it draws everything through one depth-sorted set.
 * Each tick, act() first admits entities queued by spawnEntity, then lets every entity act and
 * interact pairwise, then removes entities queued by killEntity, so the entity list never changes
 * while it is being walked. render() walks the depth-sorted set, where fixed RenderEntity layers
 * at chosen depths turn stencil masking on and off and draw background, particles and terrain
 * between the entities. loadWorldData swaps in a stage's bounds, terrain, palette, music and
 * background, and only then tells worldDataWasLoaded receivers.
 */
package com.aa.gbjam5.logic;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.dal.random.Randomizer;
import com.aa.gbjam5.gl.particle.CustomPool;
import com.aa.gbjam5.gl.particle.ParticleContainer;
import com.aa.gbjam5.gl.stencil.StencilMasking;
import com.aa.gbjam5.logic.levels.WorldData;
import com.aa.gbjam5.logic.map.KillSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.message.MessageListener;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.RenderEntity;
import com.aa.gbjam5.logic.object.Stencil;
import com.aa.gbjam5.logic.object.enemy.FireShieldGenerator;
import com.aa.gbjam5.logic.object.miniboss.Spliterator;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.MouseReticle;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.gbjam5.ui.generic.Renderable;
import com.aa.gbjam5.ui.generic.SpriteRenderable;
import com.aa.gbjam5.ui.generic.renderables.DoodadRenderableGenerator;
import com.aa.gbjam5.ui.generic.renderables.RenderableGenerator;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.particle.Particle;
import com.aa.tonigdx.logic.particle.ParticleList;
import com.aa.tonigdx.logic.particle.ParticleManager;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.CollisionUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This is the manager for the game logic. You give it entities to keep track of entities.
 */
public class GBManager implements ParticleContainer
{
    /**
     * The constructor registers the sound manager as a receiver of this delegate.
     */
    public Delegatable<Boolean> pauseEvent = new Delegatable<>(this);
    /**
     * Sent as the last step of loadWorldData and loadWorldDataLimited, after bounds, terrain and
     * palette are in place, so receivers see the fully loaded stage.
     */
    public Delegatable<WorldData> worldDataWasLoaded = new Delegatable<>(this);

    /**
     * Acted by actAlways, which drops each one once it is no longer alive. render draws them
     * before the depth-sorted set, so they sit under every layer.
     */
    private final Array<BaseThingy> freezeFrameAnimations = new Array<>();
    /**
     * Scale for the plain background sprite, set in the constructor and again whenever a
     * non-singularity stage loads.
     */
    private float backgroundScale = 10.0f;

    public float gameplaySpeedMultiplier = 1;

    /**
     * Distance from dramaPosition to each letterbox bar. startDrama throws it out to 200 and a
     * tween brings it back to 16.
     */
    private final FloatContainer dramaHeight = new FloatContainer(16);
    /**
     * Non-null only while a drama effect runs. disableDrama nulls this and drama2Position
     * together.
     */
    private Vector2 dramaPosition;
    /**
     * Used only to work out the direction of the bars relative to dramaPosition.
     */
    private Vector2 drama2Position;
    /**
     * Started by startDrama. renderDramaticThingy acts it each frame, and once it stops being
     * active it is dropped and the dramatic scene ends.
     */
    private SimpleParticle dramaHighlight;
    /**
     * Keep track of the particles to clean up.
     */
    private final Array<CustomPool.PooledEffect> pTrash = new Array<>();
    /**
     * Filled by registerHazard so that clearHazards can end them all at once when a fight closes.
     */
    private final Array<BaseThingy> hazards = new Array<>();
    private final Array<SoundFXReference> longRunningSFX = new Array<>();

    public Array<MapSurface> nonSolidSurfaces = new Array<>();
    public Array<MapSurface> nonSolidWalls = new Array<>();
    public Array<KillSurface> killzoneSurfaces = new Array<>();
    public ObjectSet<FireShieldGenerator> fireShieldGenerators = new ObjectSet<>();

    /**
     * This is how long the player has been dead in the level.
     */
    private float deadTimer = 0;
    /**
     * Static scratch vector shared by every manager for the warp-horizon maths. Its value only
     * matters within a single call.
     */
    private static final Vector2 tempCoords = new Vector2();
    /**
     * Freeze-frame timer. The frame counts as skipped while this is zero or more, and
     * advanceSkipFrame turns the drama off once it drops below zero.
     */
    private float skipFrame;
    /**
     * Scratch vector reused by isUnderwater.
     */
    private final Vector2 tempCenter = new Vector2();
    /**
     * Lets code that takes a ParticleContainer put particles into the foreground layer at depth
     * 55, instead of the main layer that this manager's own addParticle feeds.
     */
    public ParticleContainer foreground = new ParticleContainer()
    {
        @Override
        public void addParticle(Particle particle)
        {
            addForegroundParticle(particle);
        }
    };
    /**
     * Entities that act and collide each tick. Only addInbox and removeTrash change it, and they
     * run between the walks over it.
     */
    private final Array<Entity> entities = new Array<>();
    /**
     * Add to this to queue up an addition to entities
     */
    private final Array<Entity> inbox = new Array<>();
    /**
     * Add to this to queue up a removal from entities.
     */
    private final Array<Entity> trash = new Array<>();
    /**
     * Drawn at depth 77, above every other fixed layer.
     */
    public final ParticleManager damageNumberParticles = new ParticleList();
    /**
     * Main layer, fed by addParticle and addFancyStuff and drawn at depth 10.
     */
    private final ParticleManager particles = new ParticleList(true);
    /**
     * Drawn at depth -3.
     */
    public final ParticleManager particlesBelowPlayerBullets = new ParticleList();
    /**
     * Advanced with rawDeltatime instead of the delta passed to act. Drawn together with the main
     * layer at depth 10.
     */
    public final ParticleManager particlesForSlowmotion = new ParticleList();
    private RotateCamera cameraManager;
    private CameraFocus cameraFocus;
    /**
     * Accumulates rawDeltatime while bossfighting is set. It is reset when the fight really starts
     * and compared with 1200 at the boss's point of no return.
     */
    public float bossTime;
    public boolean bossfighting;
    /**
     * While set, removeTrash keeps the trash queue. act clears the flag and drops the player
     * reference when a player is still held.
     */
    public boolean hastheplayerdiedthisframe;

    private final Viewport viewport;
    private final TweenManager gameplayTweenManager;
    private final TweenManager specialEffectsTweenManager;
    private final Array<MessageListener> listenerList;
    /**
     * Bar texture for the drama letterbox.
     */
    private final TextureRegion letterbox;
    /**
     * Drawn only through renderUIParticles, outside the depth-sorted set.
     */
    private final ParticleManager uiParticles;
    /**
     * Drawn at depth 55.
     */
    private final ParticleManager foregroundParticles;
    /**
     * Drawn at depth 70, under the plasma foreground sprite.
     */
    private final ParticleManager foregroundPlasmaParticles;
    /**
     * Shapes drawn into the stencil just before terrain. Terrain pixels then appear only where
     * none of these shapes was drawn. removeTrash drops stencils that are no longer alive.
     */
    private final Array<Stencil> terrainStencils = new Array<>();
    /**
     * What are the limits for the stage?
     */
    private WorldBounds worldBounds;
    /**
     * Handles palette switching. act feeds it the saved dynamic-palette setting each tick.
     */
    private final ColorDynamizer colorDynamizer;
    /**
     * Everything to draw, sorted by depth.
     */
    private TreeSet<Entity> drawOrder;
    /**
     * The terrain renderables of the level.
     */
    private final Array<Renderable> terrain = new Array<>();
    private RenderEntity terrainRenderEntity;
    /**
     * This is a lower layer that is below the regular terrain.
     */
    private final Array<Renderable> subterrain = new Array<>();
    private Sprite backgroundSprite;
    /**
     * Set only on singularity stages and drawn at depth 70. It is null elsewhere, which hides it.
     */
    private Sprite plasmaForegroundSprite;
    /**
     * These are below even the subterrain.
     */
    private final Array<Renderable> veryLowDoodads = new Array<>();
    /**
     * Shape drawn into the stencil at depth -900. Layers from there up to depth 45 only show where
     * this shape was drawn.
     */
    private Visual stageInsideStencilMask;
    /**
     * Kept so changeSubTerrainDepth can move it in the depth-sorted set.
     */
    private RenderEntity subTerrainRenderEntity;
    /**
     * Used to decide whether to render in high contrast.
     */
    protected boolean veryDramaticSceneHappening;
    /**
     * Cached by findPlayer and dropped by act or findPlayer once the player dies.
     */
    private Player player;
    /**
     * Pooled effects updated by handleSpecialParticleEffects and drawn at depth -10. The array is
     * unordered and starts with capacity 24.
     */
    private final Array<CustomPool.PooledEffect> particleEffects = new Array<>(false, 24);
    /**
     * Of these three deltas, this class reads only rawDeltatime, for bossTime and the slow-motion
     * particle layer.
     */
    public float deltatime;
    public float rawDeltatime;
    public float veryRawDeltatime;
    private WorldData loadedWorldData;
    /**
     * Handed out by gRand.
     */
    private Randomizer gameplayRandomizer = new Randomizer();
    /**
     * When true, the constructor neither mounts the palette shader nor enables the water shader.
     */
    public boolean isFake;
    public boolean pushOutOfNonSolidSurfaces;
    public boolean waterShaderEnabled;
    /**
     * Records which animation the terrain currently uses. recheckOptions compares it with the
     * saved setting.
     */
    public boolean simpleBackgroundsEnabled;
    private boolean stageSummaryComplete;
    private boolean stageBossDefeated;
    protected boolean gamePaused;
    private final MouseReticle mouseReticle;
    /**
     * Cached by shouldRenderHighContrast(true). The other getters only read these cached values.
     */
    protected boolean highContrast, highContrastFeedback;

    /**
     * Wires the camera manager back to this manager before building the viewport from that
     * camera's size. Only a manager that is not fake mounts the palette shader and clears the
     * three surface lists. setupRendering must run before any entity arrives, because addEntities
     * writes into drawOrder.
     */
    public GBManager(RotateCamera cameraManager, TweenManager gameplayTweenManager, TweenManager specialEffectsTweenManager, boolean isFake)
    {
        this.cameraManager = cameraManager;
        this.initializeCameraManager();
        this.viewport = new ExtendViewport(cameraManager.getCamera().viewportWidth + 0, cameraManager.getCamera().viewportHeight + 0, cameraManager
                .getCamera());
        this.gameplayTweenManager = gameplayTweenManager;
        this.specialEffectsTweenManager = specialEffectsTweenManager;
        this.listenerList = new Array<>();
        letterbox = TextureManager.getInstance().getTextureFromSpriteSheet("objects/boss-16", 1);
        this.uiParticles = new ParticleList();
        this.foregroundParticles = new ParticleList();
        this.foregroundPlasmaParticles = new ParticleList();
        // Replaced through setWorldBounds when a stage loads.
        this.worldBounds = WorldBounds.createDefault(0, 0);
        this.colorDynamizer = new ColorDynamizer(this);
        backgroundSprite = new Sprite(TextureManager.getInstance().getTextureFromSpriteSheet("objects/plain", 2));
        backgroundSprite.setPosition(-8, -8);
        backgroundSprite.setScale(backgroundScale);
        stageInsideStencilMask = new Visual("stages/stage_stencil");
        stageInsideStencilMask.setHideInDramaticView(false);
        this.isFake = isFake;
        this.waterShaderEnabled = !isFake;
        if (!isFake)
        {
            PaletteShader.mount(this);
            nonSolidSurfaces.clear();
            killzoneSurfaces.clear();
            nonSolidWalls.clear();
        }
        setupRendering();
        this.mouseReticle = new MouseReticle();

        // The sound manager then hears every value sent on pauseEvent.
        this.pauseEvent.register(SoundManager.getInstance());
    }

    /**
     * Does nothing when no player is cached. findPlayer is not called here, so a player it has not
     * found yet is skipped.
     */
    public void activateKonamiCode()
    {
        if (player != null)
        {
            player.activateKonamiCode();
        }
    }

    public void addUIParticle(Particle particle)
    {
        particle.setClipping(false);//Turn off clipping for UI particles.
        this.uiParticles.addParticle(particle);
    }

    public void renderUIParticles(Batch batch)
    {
        // In high contrast the UI particles are hidden, but actParticles keeps acting them.
        if(!shouldRenderHighContrast())
        {
            this.uiParticles.render(batch);
        }
    }

    public void addForegroundParticle(Particle particle)
    {
        this.foregroundParticles.addParticle(particle);
    }

    public void addForegroundPlasmaParticle(Particle particle)
    {
        this.foregroundPlasmaParticles.addParticle(particle);
    }

    /**
     * Clears both foreground layers and leaves the main and other layers alone.
     */
    public void clearAllForegroundParticles()
    {
        this.foregroundParticles.clear();
        this.foregroundPlasmaParticles.clear();
    }

    protected void renderForegroundParticles(Batch batch)
    {
        this.foregroundParticles.render(batch);
    }

    protected void renderForegroundPlasmaParticles(Batch batch)
    {
        this.foregroundPlasmaParticles.render(batch);
    }

    /**
     *
     * @return the center of the stage.
     */
    public Vector2 getCenterOfGameArea()
    {
        return this.worldBounds.getCenterOfGameArea();
    }

    public void addListener(MessageListener listener)
    {
        listenerList.add(listener);
    }

    public void removeListener(MessageListener listener)
    {
        listenerList.removeValue(listener, true);
    }

    /**
     * Listeners hear the event in the order they were added. size is reread on each pass, so a
     * listener added during dispatch is also called this time.
     */
    public void sendEvent(Event event, Object data)
    {
        for (int i = 0; i < this.listenerList.size; i++)
        {
            this.listenerList.get(i).processMessage(event, data);
        }
    }

    public boolean dramaticThingyActive()
    {
        // Active only while a drama position is set and the skip-frame timer is zero or more.
        return dramaPosition != null && skipFrame >= 0;
    }

    /**
     * Draws two letterbox bars on either side of dramaPosition, perpendicular to the line from
     * drama2Position and dramaHeight away from it. Example: dramaPosition (0,0), drama2Position
     * (-10,0) and height 16 give dir (1,0), angle 0 and offset (0,16). One bar starts at (0,16),
     * and the other starts at (0,-16) with a negative vertical scale, so both extend away from the
     * centre.
     */
    public void renderDramaticThingy(Batch batch, float delta)
    {
        if (dramaticThingyActive())
        {
            if(shouldRenderHighContrast())
            {
                batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
            }
            Vector2 dir = this.dramaPosition.cpy().sub(this.drama2Position).nor();
            // When the two points coincide the direction is zero. Falling back to the x axis keeps
            // the angle and the normal defined.
            if (dir.isZero())
            {
                dir.set(1, 0);
            }
            float angle = dir.angleDeg();

            // rotate90 with a non-negative argument turns counterclockwise, which gives the normal
            // of the drama line.
            Vector2 offsetFromCenter = dir.cpy().rotate90(1).scl(dramaHeight.value);

            Vector2 offset2 = offsetFromCenter.cpy().add(this.dramaPosition);
            Vector2 offset3 = offsetFromCenter.cpy().scl(-1).add(this.dramaPosition);
            //TOP:
            batch.draw(letterbox, offset2.x, offset2.y, 2, 0, 16, 16, 240, 240, angle);
            batch.draw(letterbox, offset3.x, offset3.y, 2, 0, 16, 16, 240, -240, angle);

            // The dramatic scene, and with it high-contrast rendering, ends only once the
            // highlight particle has finished.
            if (dramaHighlight != null)
            {
                dramaHighlight.act(delta);
                dramaHighlight.render(batch);
                if (!dramaHighlight.isActive())
                {
                    dramaHighlight = null;
                    veryDramaticSceneHappening = false;
                }
            }
        }
    }

    /**
     * Builds the fixed layers. By depth: -1000 background, -900 start stage stencil, -20 very low
     * doodads, -10 pooled effects, -3 particles below bullets, 10 particles, 28 subterrain, 32
     * water, 45 end stage stencil, 50 terrain, 55 foreground particles, 70 plasma, 77 damage
     * numbers. Entities fall between these by their own depth, so an entity with depth between
     * -900 and 45 is clipped to the stage shape.
     */
    protected void setupRendering()
    {
        this.drawOrder = new TreeSet<>(new Comparator<Entity>()
        {
            @Override
            public int compare(Entity o1, Entity o2)
            {
                //Sort by depth first, then by hashcode so entities with the same depth are not treated as equal.
                int depth1 = Integer.compare(o1.getZDepth(), o2.getZDepth()) * 2;
                // Depths 10 and 50 give -2 from the depth term. The hash term only adds -1, 0 or
                // 1, so the sum stays negative and depth always decides. The hash only orders
                // entities of equal depth.
                int depth2 = Integer.compare(o1.hashCode(), o2.hashCode());

                return depth1 + depth2;
            }
        });

        this.drawOrder.add(new RenderEntity(-1000)
        {
            @Override
            public void doRender(Batch batch)
            {
                if (shouldRenderHighContrast())
                {
                    backgroundSprite.setColor(GBJamGame.colorMaster.deathSchema.col2);
                }
                else
                {
                    backgroundSprite.setColor(Color.WHITE);
                }
                backgroundSprite.draw(batch);
            }
        });

        //Set up for stencil masking:
        this.drawOrder.add(new RenderEntity(-900)
        {
            @Override
            public void doRender(Batch batch)
            {
                // The batch is flushed before each stencil switch so that queued sprites are drawn
                // under the state they were queued in.
                batch.flush();
                StencilMasking.startCreatingMask();

                stageInsideStencilMask.render(batch);

                batch.flush();
                // From here on, pixels show only where the stage shape was drawn.
                StencilMasking.startMasking(GL20.GL_EQUAL);
            }
        });

        RenderEntity renderEntity = new RenderEntity(45)
        {
            @Override
            public void doRender(Batch batch)
            {
                batch.flush();
                // Ends the stage clip, so terrain at depth 50 and every later layer draws without
                // it.
                StencilMasking.endMasking();
            }
        };
        this.drawOrder.add(renderEntity);

        //Set up special particle effects:
        this.drawOrder.add(new RenderEntity(-10)
        {
            @Override
            public void doRender(Batch batch)
            {
                for (CustomPool.PooledEffect particleEffect : particleEffects)
                {
                    // In high contrast the effects take the batch colour so they match the
                    // single-colour scheme.
                    if (shouldRenderHighContrast())
                    {
                        particleEffect.tintEmitters(batch.getColor());
                    }
                    particleEffect.draw(batch);
                }
            }
        });

        this.drawOrder.add(new RenderEntity(77)//Damage numbers.
        {
            @Override
            public void doRender(Batch batch)
            {
                damageNumberParticles.render(batch);
            }
        });

        this.drawOrder.add(new RenderEntity(10)//Particles.
        {
            @Override
            public void doRender(Batch batch)
            {
                particles.render(batch);
                particlesForSlowmotion.render(batch);
            }
        });

        this.drawOrder.add(new RenderEntity(-3)//Particles below player bullets.
        {
            @Override
            public void doRender(Batch batch)
            {
                particlesBelowPlayerBullets.render(batch);
            }
        });

        this.drawOrder.add(new RenderEntity(32)//Render the water level.
        {
            @Override
            public void doRender(Batch batch)
            {
                // Drawn only on stages whose bounds carry a water level.
                if (worldBounds.isWaterLevel())
                {
                    if (shouldRenderHighContrast())
                    {
                        batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
                    }
                    worldBounds.getWaterLevel().render(batch);
                }
            }
        });

        //Setup the terrain:

        terrainRenderEntity = new RenderEntity(50)
        {
            @Override
            public void doRender(Batch batch)
            {
                if (shouldRenderHighContrast())
                {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
                }
                // Terrain stencil shapes are written first and then used below as cut-outs for the
                // terrain.
                batch.flush();
                StencilMasking.startCreatingMask();
                //Draw terrain stencils:
                for (Stencil terrainStencil : terrainStencils)
                {
                    terrainStencil.drawStencil(batch);
                }
                batch.flush();
                batch.end();
                // The batch is ended and restarted around each water-effect switch, so earlier
                // draws keep the previous setting and terrain is drawn without the effect.
                PaletteShader.setWaterEffect(batch, false);//Draw without the water effect now.
                batch.begin();
                //Start masking
                StencilMasking.startMasking(GL20.GL_NOTEQUAL);

                for (Renderable wrapper : terrain)
                {
                    wrapper.render(batch);
                }

                batch.flush();
                //End masking
                StencilMasking.endMasking();
                batch.end();
                // Restores the water effect to the manager's setting for the layers drawn after
                // terrain.
                PaletteShader.setWaterEffect(batch, waterShaderEnabled);
                batch.begin();
            }
        };
        this.drawOrder.add(terrainRenderEntity);

        //This is a terrain that doesn't need the expensive masking, so draw it without it enabled.
        subTerrainRenderEntity = new RenderEntity(28)
        {
            @Override
            public void doRender(Batch batch)
            {
                if (shouldRenderHighContrast())
                {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
                }
                // At depth 28 this layer sits inside the stage-clip range that ends at 45. So it
                // turns the clip off, draws, and turns it back on with GL_EQUAL for the layers
                // that follow.
                batch.flush();
                StencilMasking.endMasking();

                for (Renderable wrapper : subterrain)
                {
                    wrapper.render(batch);
                }

                batch.flush();
                StencilMasking.startMasking(GL20.GL_EQUAL);
            }
        };
        this.drawOrder.add(subTerrainRenderEntity);

        this.drawOrder.add(new RenderEntity(-20)//Render the very low doodads.
        {
            @Override
            public void doRender(Batch batch)
            {
                for (Renderable wrapper : veryLowDoodads)
                {
                    wrapper.render(batch);
                }
            }
        });

        this.drawOrder.add(new RenderEntity(55)//Foreground particles
        {
            @Override
            public void doRender(Batch batch)
            {
                renderForegroundParticles(batch);
            }
        });

        this.drawOrder.add(new RenderEntity(70)//Foreground plasma particles and sprite
        {
            @Override
            public void doRender(Batch batch)
            {
                renderForegroundPlasmaParticles(batch);

                // Only singularity stages set this sprite.
                if (plasmaForegroundSprite != null)
                {
                    if (shouldRenderHighContrast())
                    {
                        plasmaForegroundSprite.setColor(GBJamGame.colorMaster.deathSchema.col1);
                    }
                    else
                    {
                        plasmaForegroundSprite.setColor(Color.WHITE);
                    }

                    plasmaForegroundSprite.draw(batch);
                }
            }
        });
    }

    /**
     * Each effect advances by delta divided by 60, so delta 1 advances it by 1/60. Finished
     * effects go back to their pool during the walk but leave the array only afterwards, removed
     * by identity, so the array is not changed while it is being iterated.
     */
    protected void handleSpecialParticleEffects(float delta)
    {
        for (CustomPool.PooledEffect particleEffect : particleEffects)
        {
            //Update manually.
            particleEffect.update(delta / 60f);
            if (particleEffect.isComplete())
            {
                pTrash.add(particleEffect);
                particleEffect.free();
            }
        }

        //Clean up complete effects.
        if (this.pTrash.size > 0)
        {
            this.particleEffects.removeAll(this.pTrash, true);
            this.pTrash.clear();
        }
    }

    /**
     * Frees every effect but leaves them in the array.
     */
    protected void disposeParticleEffects()
    {
        for (CustomPool.PooledEffect particleEffect : particleEffects)
        {
            particleEffect.free();
        }
    }

    /**
     * Add one of these to start an effect. It will be updated and freed once complete.
     */
    public void addParticleEffect(CustomPool.PooledEffect particleEffect)
    {
        // The effect then updates each tick in handleSpecialParticleEffects and is freed once it
        // reports complete.
        particleEffects.add(particleEffect);
    }

    /**
     * Steps are ordered. Entities queued last tick join before acting, and removals wait until
     * every entity has acted. Particles, camera and terrain animation follow. Then come boss time,
     * death bookkeeping, water and camera focus, and the palette check is last.
     */
    public void act(float delta)
    {
        // Entities spawned during this tick's acting land in the inbox and join on the next tick.
        addInbox();
        actEntities(delta);
        removeTrash();

        actParticles(delta);

        //Camera:
        cameraManager.update(delta);
        animateTerrain(delta);

        if(bossfighting)
        {
            // bossTime advances with rawDeltatime, not with the delta passed in.
            bossTime += rawDeltatime;
        }

        if(player ==null)
        {
            // Example: with no player and delta 1, deadTimer reaches 11 after eleven ticks, which
            // passes the 10 checked by playerDeadAndRestartDelayOver.
            deadTimer +=delta;
        }
        else
        {
            // A death flagged this tick drops the player reference without resetting deadTimer, so
            // counting starts on the next tick.
            if(hastheplayerdiedthisframe)
            {
                hastheplayerdiedthisframe = false;
                player = null;
            }
            else
            {
                deadTimer =0;
            }

        }

        if (worldBounds.isWaterLevel())
        {
            worldBounds.getWaterLevel().act(this, delta);
        }

        // Runs after the entities have moved, so the focus follows their new positions.
        updateRotateCamera();

        colorDynamizer.handleDynamicPalette(GBJamGame.gameSave.gameSettings.dynamicPalette);
    }

    protected void actParticles(float delta)
    {
        particles.act(delta);
        particlesForSlowmotion.act(this.rawDeltatime);
        particlesBelowPlayerBullets.act(delta);
        handleSpecialParticleEffects(delta);
        uiParticles.act(delta);
        foregroundParticles.act(delta);
        foregroundPlasmaParticles.act(delta);
        this.damageNumberParticles.act(delta);
    }

    /**
     * Visits each pair once (j greater than i) and tells both sides about it, even when they
     * cannot collide, in which case hitbox is null. With three entities the pairs are (0,1), (0,2)
     * and (1,2). An entity that dies here goes to killEntity but stays in the list until
     * removeTrash, so later entities still interact with it this tick.
     */
    protected void actEntities(float delta)
    {
        Entity entity;
        Entity entity2;
        Collision hitbox;

        for (int i = 0; i < entities.size; i++)
        {
            entity = entities.get(i);
            entity.act(this, delta);

            for (int j = i + 1; j < entities.size; j++)
            {
                entity2 = entities.get(j);

                if (Entity.canCollideWith(entity, entity2))
                {
                    //Collision detection:
                    hitbox = CollisionUtil.calcCollisionHitBoxes(entity, entity2, true);
                }
                else
                {
                    hitbox = null;
                }

                //Check to see if these collided:
                entity.interactWith(entity2, hitbox, this);
                entity2.interactWith(entity, hitbox, this);
            }
            // Checked after the entity has gone through all of its own pairs.
            if (!entity.isAlive())
            {
                killEntity(entity, true);
            }
        }

        //Update this AFTER we have acted on all entities so they have a chance to check out hasCollided.
        for (Entity _entity : entities)
        {
            _entity.afterAct(this, delta);
        }
    }

    /**
     * Lets callers outside act admit queued entities right away.
     */
    public void flushInbox()
    {
        addInbox();
    }

    protected void addInbox()
    {
        if (inbox.size > 0)
        {
            //Add them to the drawing code
            addEntities(inbox);

            // A copy is walked because onSpawn may call spawnEntity. Those new entities land in
            // the cleared inbox and join on the next addInbox.
            Array<Entity> inboxCopy = new Array<>(inbox);
            //We may spawn some entities at the end of th acting cylcle:
            inbox.clear();

            for (Entity inboxEntity : inboxCopy)
            {
                inboxEntity.onSpawn(this);
            }
        }
    }

    /**
     * Animates the three terrain layers, bottom to top.
     */
    public void animateTerrain(float delta)
    {
        for (Renderable wrapper : veryLowDoodads)
        {
            wrapper.animate(delta);
        }
        for (Renderable wrapper : subterrain)
        {
            wrapper.animate(delta);
        }
        for (Renderable wrapper : terrain)
        {
            wrapper.animate(delta);
        }
    }

    protected void removeTrash()
    {
        //Retain any entities marked for trash.
        if (hastheplayerdiedthisframe)
        {
            return;
        }
        // Trash entries are removed from the list by identity and also taken out of the draw
        // order.
        if (trash.size > 0)
        {
            removeEntities(trash);
            trash.clear();
        }

        Iterator<Stencil> iterator = this.terrainStencils.iterator();
        while (iterator.hasNext())
        {
            Stencil next = iterator.next();
            if (!next.isAlive())
            {
                iterator.remove();
            }
        }
    }

    /**
     * Also inserts each entity into drawOrder, where its current depth fixes its place.
     */
    protected void addEntities(Array<Entity> newEntities)
    {
        entities.addAll(newEntities);
        //Add to the draw order so it can be sorted:
        for (Entity entity : newEntities)
        {
            drawOrder.add(entity);
        }
    }

    protected void removeEntities(Array<Entity> killedEntities)
    {
        entities.removeAll(killedEntities, true);
        //Remove from draw order:
        for (Entity entity : killedEntities)
        {
            drawOrder.remove(entity);
        }
    }

    /**
     * Add this guy to the entities list
     */
    public void spawnEntity(Entity entity)
    {
        // Identity checks stop an entity being queued twice or re-added while it is live. An
        // entity killed this tick stays in entities until removeTrash runs, so respawning it
        // before then is ignored.
        if (!inbox.contains(entity, true) && !entities.contains(entity, true))
        {
            inbox.add(entity);
        }
    }

    /**
     * Remove us from the list of entities.
     * @param removedOnWorldChange true to let the entity die first.
     */
    public void killEntity(Entity entity, boolean removedOnWorldChange)
    {
        if(removedOnWorldChange)
        {
            entity.die(this);
        }
        //Remove us if we were in the inbox still:
        inbox.removeValue(entity, true);
        entity.onDespawn.send(entity);
        //Add us to the trash.
        trash.add(entity);
    }

    /**
     * Perform all those clean up ops.
     */
    public void cleanupLevel()
    {
        for (Entity entity : entities)
        {
            entity.cleanup(this);
        }
    }

    /**
     * The viewport is pointed at the current camera and the focus is applied before one camera
     * update with delta 1. Queued entities are then admitted, so they exist before the first tick.
     */
    public void initSomeStuff()
    {
        viewport.setCamera(getCamera());
        this.updateRotateCamera();
        cameraManager.update(1);
        this.addInbox();
    }

    /**
     * Picks the single-colour shader with the death-scheme colour in high contrast, and the normal
     * shader with white otherwise.
     */
    public void setupBatchForHighContrast(Batch batch)
    {
        if (shouldRenderHighContrast())
        {
            batch.setShader(GBJamGame.colorMaster.singleColorShader);
            batch.setColor(GBJamGame.colorMaster.deathSchema.col2);
        }
        else
        {
            batch.setShader(GBJamGame.colorMaster.normalShader);
            batch.setColor(Color.WHITE);
        }
    }

    /**
     * The batch is set up first, then freeze-frame animations are drawn, then the whole
     * depth-sorted set. The mouse reticle is drawn last, on top of everything.
     */
    public void render(Batch batch)
    {
        setupBatchForHighContrast(batch);

        for (BaseThingy animation : this.freezeFrameAnimations)
        {
            animation.render(batch);
        }

        if (shouldRenderHighContrast())
        {
            batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
        }
        //Draw everything in depth order.
        for (Entity entity : drawOrder)
        {
            entity.render(batch);
        }

        mouseReticle.renderReticle(batch);
    }

    /**
     * Static, so it switches debug drawing for every manager at once.
     */
    public static boolean shouldDebugRender = false;

    /**
     * This is in addition to the standard rendering in render().
     */
    public void debugRenderIfNecessary(ShapeRenderer shapeRenderer)
    {
        if (shouldDebugRender)
        {
            shapeRenderer.setProjectionMatrix(this.getCamera().combined);
            debugRender(shapeRenderer);
        }
    }

    public void debugRender(ShapeRenderer shapeRenderer)
    {
        for (Entity entity : entities)
        {
            entity.debugRender(shapeRenderer);
        }
    }

    /**
     * Does nothing until a camera focus is set, either by setCameraFocus or by findPlayer.
     */
    public void updateRotateCamera()
    {
        if (cameraFocus != null)
        {
            this.cameraFocus.directCamera(this, getCameraManager());
        }
    }

    public void setCameraFocus(CameraFocus cameraFocus)
    {
        this.cameraFocus = cameraFocus;
    }

    public CameraFocus getCameraFocus()
    {
        return cameraFocus;
    }

    /**
     * @return the Player if they are in the level or null if they are not.
     */
    public Player findPlayer()
    {
        if(this.player != null)
        {
            //Verify the player is still alive:
            if(!this.player.isAlive())
            {
                this.player = null;
            }
        }

        if(this.player == null)
        {
            Array<Entity> entities = getEntities();
            Entity entity;
            for (int i = 0; i < entities.size; i++)
            {
                entity = entities.get(i);
                if (entity instanceof Player && entity.isAlive())
                {
                    this.player = (Player) entity;
                    //Init camera to player:
                    cameraFocus = this.player.getCamFocus();
                    break;
                }
            }
        }
        return this.player;
    }

    public boolean playerDeadAndRestartDelayOver()
    {
        // True only once no player is held and deadTimer has passed 10.
        return player==null && deadTimer >10f;
    }

    public void setSkipFrame(float skipFrame)
    {
        this.skipFrame = skipFrame;
    }

    public boolean checkIfSkipFrame()
    {
        return this.skipFrame >= 0;
    }

    /**
     * Example: skipFrame 2 with delta 1 gives 1, then 0, and both still count as skipped. The
     * third call gives -1, which turns the drama off.
     */
    public void advanceSkipFrame(float delta)
    {
        this.skipFrame -= delta;
        if (!checkIfSkipFrame())
        {
            disableDrama();
        }
    }

    public void disableDrama()
    {
        veryDramaticSceneHappening = false;
        dramaPosition = null;
        this.drama2Position = null;
    }

    public void startDrama(Vector2 goalLocation, Vector2 nearbyLocForVectorDir)
    {
        startDrama(goalLocation, nearbyLocForVectorDir, true);
    }

    /**
     * The two vectors are stored, not copied, so later changes to them move the bars.
     */
    public void startDrama(Vector2 goalLocation, Vector2 nearbyLocForVectorDir, boolean showHighlight)
    {
        this.dramaPosition = goalLocation;
        this.drama2Position = nearbyLocForVectorDir;
        this.dramaHeight.value = 200f;

        if(showHighlight)
        {
            // The highlight receives the skipFrame value current at this call.
            dramaHighlight = Particles.createHighlight(goalLocation, skipFrame);
        }

        // Holds the bars at 200 for 12, then closes them to 16 over 18 with a cubic ease-out, on
        // the special-effects tween manager.
        Timeline.createSequence().pushPause(12).push(Tween.to(dramaHeight, 0, 18).target(16).ease(TweenEquations.easeOutCubic)).start(specialEffectsTweenManager);
    }

    public void startGameplayTween(BaseTween tween)
    {
        tween.start(this.gameplayTweenManager);
    }

    public WorldBounds getWorldBounds()
    {
        return this.worldBounds;
    }

    /**
     * Passing true also rebuilds the camera manager's lookup table for the new bounds.
     */
    public void setWorldBounds(WorldBounds worldBounds, boolean updateTheFreakingCamera)
    {
        this.worldBounds = worldBounds;
        if(updateTheFreakingCamera)
        {
            this.getCameraManager().updateLookupTable(worldBounds);
        }
    }

    /**
     * Finds the bounds surface nearest to center and lets that surface place center with the given
     * buffer. The closestSurface null check makes the first surface win even if its distance is
     * not below the starting minimum. With no surfaces, nothing happens.
     */
    public void pushPointOutsideBounds(Vector2 center, float buffer)
    {
        float min = Integer.MAX_VALUE;

        MapSurface closestSurface = null;
        MapSurface surface;
        float distFromSurface;
        for (Iterator<MapSurface> iterator = this.worldBounds.getSurfaces().iterator(); iterator.hasNext(); )
        {
            surface = iterator.next();

            distFromSurface = surface.distFromSurface(center);
            if (distFromSurface < min || closestSurface==null)
            {
                closestSurface = surface;
                min = distFromSurface;
            }
        }

        //We have the closest surface... now set our coords along that surface.
        if (closestSurface != null)
        {
            closestSurface.positionOnSurface(center, buffer);
        }
    }

    public Randomizer gRand()
    {
        return gameplayRandomizer;
    }

    /**
     * Clears the main, damage, below-bullet, slow-motion and UI layers, frees pooled effects,
     * unmounts the palette shader and lets each live entity clean up. The foreground layers are
     * left as they are.
     */
    public void dispose()
    {
        damageNumberParticles.clear();
        particles.clear();
        particlesBelowPlayerBullets.clear();
        particlesForSlowmotion.clear();
        uiParticles.clear();
        disposeParticleEffects();
        PaletteShader.unmount(this);
        this.cleanupLevel();
    }

    public Viewport getViewport()
    {
        return viewport;
    }

    /**
     * Without a water level this is false. Otherwise the thingy counts as underwater only when its
     * centre is strictly below the water height.
     */
    public boolean isUnderwater(BaseThingy thingy)
    {
        WaterLevel waterLevel = this.worldBounds.getWaterLevel();
        if (waterLevel != null)
        {
            thingy.getCenterReuse(tempCenter);
            return tempCenter.y < waterLevel.getWaterHeight();
        }
        return false;
    }

    public WorldData getLoadedWorldData()
    {
        return loadedWorldData;
    }

    /**
     * The camera lookup is rebuilt from the new bounds. Terrain is regenerated and the stage
     * palette is applied, starting in the stage palette rather than the boss palette. Music is
     * started and the background sprites are chosen for the stage type.
     */
    public void loadWorldData(WorldData loadedWorldData)
    {
        this.loadedWorldData = loadedWorldData;
        this.setWorldBounds(loadedWorldData.getWorldBounds(), true);

        rebuildTerrain(loadedWorldData);

        colorDynamizer.setStagePalette(loadedWorldData.getStagePalette());

        //Make sure we're in the stage palette to start:
        colorDynamizer.changeToBossPalette(false);

        updateMusicPlaying(loadedWorldData);

        if (loadedWorldData.isSingularity())
        {
            //Set the background
            backgroundSprite = new Sprite(TextureManager.getInstance().getTextureFromSpriteSheet("stages/stage10_background", 0));
            // Singularity backgrounds are centred on the origin, and a plasma foreground sprite is
            // added at depth 70.
            backgroundSprite.setCenter(0, 0);

            plasmaForegroundSprite = new Sprite(TextureManager.getInstance().getTextureFromSpriteSheet("stages/stage10_background",1));
            plasmaForegroundSprite.setCenter(0, 0);
        }
        else
        {
            backgroundSprite = new Sprite(TextureManager.getInstance().getTextureFromSpriteSheet("objects/plain", 2));
            backgroundSprite.setPosition(-8, -8);
            backgroundSprite.setScale(backgroundScale);

            plasmaForegroundSprite = null;
        }

        worldDataWasLoaded.send(loadedWorldData);
    }

    /**
     * Does the same as loadWorldData, except that it skips the camera lookup update, the music and
     * the background sprites.
     */
    public void loadWorldDataLimited(WorldData loadedWorldData)
    {
        this.loadedWorldData = loadedWorldData;
        this.setWorldBounds(loadedWorldData.getWorldBounds(), false);

        rebuildTerrain(loadedWorldData);

        colorDynamizer.setStagePalette(loadedWorldData.getStagePalette());

        //Make sure we're in the stage palette to start:
        colorDynamizer.changeToBossPalette(false);

        worldDataWasLoaded.send(loadedWorldData);
    }

    /**
     * Sorts each generated renderable by sprite depth. Depth -2 goes to very low doodads and depth
     * -1 to subterrain. Every other depth, and any renderable that is not a sprite, goes to
     * terrain. Null results are skipped.
     */
    public void rebuildTerrain(WorldData loadedWorldData)
    {
        //Clear out the terrain:
        this.veryLowDoodads.clear();
        this.subterrain.clear();
        this.terrain.clear();

        // Runs after the lists are cleared, so it only brings simpleBackgroundsEnabled in line
        // with the setting before the new renderables read it.
        recheckOptions();

        Renderable renderable;
        for (RenderableGenerator thingyWrapper : loadedWorldData.getRenderables())
        {
            renderable = thingyWrapper.generate(this);
            if (renderable instanceof AnimatedRenderable && this.simpleBackgroundsEnabled)
            {
                //Make sure to handle silly background VFX.
                final AnimatedRenderable animatedRenderable = (AnimatedRenderable) renderable;
                animatedRenderable.getAnimationSheet().setCurrentAnimation("simple");
            }
            if (renderable != null)
            {
                if (renderable instanceof SpriteRenderable && ((SpriteRenderable) renderable).getDepth() == -2)
                {
                    this.veryLowDoodads.add(renderable);
                }
                else if (renderable instanceof SpriteRenderable && ((SpriteRenderable) renderable).getDepth() == -1)
                {
                    this.subterrain.add(renderable);
                }
                else
                {
                    this.terrain.add(renderable);
                }
            }
        }
    }

    /**
     * With no music the player is paused. On a water stage the track plays together with the
     * muffled track. Otherwise an intro is played first if the stage has one. The track volume is
     * then reset in every branch that plays music.
     */
    private void updateMusicPlaying(WorldData loadedWorldData)
    {
        if (loadedWorldData.getMusic() != null)
        {
            final WorldBounds newStageWorldBounds = loadedWorldData.getWorldBounds();

            if (newStageWorldBounds.getWaterLevel() != null)
            {
                MusicManager.getInstance().playIfNotAlreadyPlayingMultiple(loadedWorldData.getMusic(), MusicLibrary.LEVEL_6_MUSIC_MUFFLED);
            }
            else if (loadedWorldData.getMusicIntro() != null)
            {
                MusicManager.getInstance().playIntroAndQueueLoop(loadedWorldData.getMusicIntro(), loadedWorldData.getMusic());
            }
            else
            {
                MusicManager.getInstance().playIfNotAlreadyPlaying(loadedWorldData.getMusic());
            }
            //Make sure the volume is set in case music was limited.
            MusicManager.getInstance().setTrackVolume(1, 0);
        }
        else
        {
            MusicManager.getInstance().pause();
        }
    }

    /**
     * Keep track of this hazard.
     */
    public void registerHazard(BaseThingy hazard)
    {
        this.hazards.add(hazard);

        //Handle child objects too:
        if(hazard instanceof Spliterator)
        {
            for(BaseThingy splitter: ((Spliterator)hazard).getSplits())
            {
                this.registerHazard(splitter);
            }
        }
    }

    /**
     * When you close the fight.
     * @param killingOnceTheFightEnded true to kill false if we should despawn them.
     */
    public void clearHazards(boolean killingOnceTheFightEnded)
    {
        for (BaseThingy hazard : hazards)
        {
            if (killingOnceTheFightEnded)
            {
                hazard.setHealth(-1);
            }
            else
            {
                this.killEntity(hazard, false);
            }
        }
        this.hazards.clear();
    }

    public void resetStageCompletionFlags()
    {
        this.stageBossDefeated = false;
        this.stageSummaryComplete = false;
    }

    public boolean isStageSummaryComplete()
    {
        return stageSummaryComplete;
    }

    public void setStageSummaryComplete(boolean stageSummaryComplete)
    {
        this.stageSummaryComplete = stageSummaryComplete;
    }

    public boolean isStageBossDefeated()
    {
        return stageBossDefeated;
    }

    public void stageBossFightReallyStarts()
    {
        bossfighting = true;
        bossTime = 0;
    }

    /**
     * The point of no return has occurred.
     * @return true if the boss was defeated while the player is still around.
     */
    public boolean stageBossDeathPointOfNoReturn()
    {
        Player player = this.findPlayer();
        if(player == null)
        {
            //Mother of god. You thought you were gonna defeat the boss, but he defeated you first. You better try again.
            return false;
        }

        if(player.isDeadForGood())
        {
            return false;
        }

        //Keep the player alive.
        if(player.getHealth()<=0)
        {
            player.setHealth(1);
        }

        bossfighting = false;
        // The modifier unlocks when bossTime is under 20 times 60, that is 1200. For example, 900
        // unlocks it and 1300 does not.
        if(bossTime<20f*60f)
        {
            GBJamGame.unlockModifier(4);
        }

        this.stageBossDefeated = true;
        return true;
    }

    public ColorDynamizer getColorDynamizer()
    {
        return colorDynamizer;
    }

    /**
     * The viewport keeps the old camera until initSomeStuff points it at the new one.
     */
    public void setCameraManager(RotateCamera cameraManager)
    {
        this.cameraManager = cameraManager;
        initializeCameraManager();
    }

    protected void initializeCameraManager()
    {
        getCameraManager().setGbManager(this);
    }

    public void addToStencil(Stencil stencil)
    {
        this.terrainStencils.add(stencil);
    }

    public float getCameraRotation()
    {
        return getCameraManager().getCurrentRotation();
    }

    /**
     * Acts the freeze-frame animations and drops each one once it is no longer alive. The
     * iterator's remove keeps the walk in step.
     */
    public void actAlways(float delta)
    {
        Iterator<BaseThingy> iterator = freezeFrameAnimations.iterator();
        BaseThingy animation;
        while (iterator.hasNext())
        {
            animation = iterator.next();
            animation.act(this, delta);
            if (!animation.isAlive())
            {
                iterator.remove();
            }
        }
    }

    /**
     * Routes the ParticleContainer interface to the main particle layer at depth 10.
     */
    @Override
    public void addParticle(Particle particle)
    {
        this.addFancyStuff(particle);
    }

    /**
     * Non euclidian geometry. Keep them in bounds by warping them across and reflecting their speed.
     *
     * @return true if it was out of bounds.
     */
    public boolean handleNonEuclidStageLayout(BaseThingy thingy)
    {
        return handleNonEuclidStageLayout(thingy, 96,95);
    }

    /**
     * Works only on singularity stages. Beyond rad, the centre is mirrored through the origin at
     * lengthWhenOut. For example, (100,0) with rad 96 becomes (-95,0). The speed is then reflected
     * against the horizon's tangent, which here comes from (-1,0) turned counterclockwise, giving
     * (0,-1).
     */
    public boolean handleNonEuclidStageLayout(BaseThingy thingy, float rad, float lengthWhenOut)
    {
        if(isSingularity())
        {
            thingy.getCenterReuse(tempCoords);
            if (tempCoords.len() > rad)
            {
                thingy.setCenter(tempCoords.scl(-1).setLength(lengthWhenOut));
                Vector2 dir = thingy.getSpeed();
                //Reflect the speed along the tangent of the horizon.
                tempCoords.nor();
                tempCoords.rotate90(0);
                FancyMath.reflect(dir, tempCoords);
                thingy.setSpeed(dir);
                return true;
            }
        }
        return false;
    }

    /**
     * Same warp with fixed 96 and 95, but center is changed in place and speed is handed straight
     * to FancyMath.reflect without being set back on anything.
     */
    public boolean handleNonEuclidStageLayout(Vector2 center, Vector2 speed)
    {
        //Keep them from straying out of bounds set an origin center and deternmine distance.
        if (isSingularity())
        {
            if (center.len() > 96)
            {
                center.scl(-1).setLength(95);
                tempCoords.set(center);
                //Reflect the speed along the tangent of the horizon.
                tempCoords.nor();
                tempCoords.rotate90(0);
                FancyMath.reflect(speed, tempCoords);
                return true;
            }
        }
        return false;
    }

    public Vector2 closestPointOnNonEuclidWarpHorizon(Vector2 vec)
    {
        // Changes the given vector in place and returns it.
        return vec.setLength(96);
    }

    public boolean outsideEuclideanSpace(Vector2 center)
    {
        return center.len() > 96;
    }

    public boolean isSingularity()
    {
        // Without loaded world data the stage never counts as a singularity.
        if(this.loadedWorldData != null)
        {
            return loadedWorldData.isSingularity();
        }
        return false;
    }

    public Array<Renderable> getTerrain()
    {
        return terrain;
    }

    public Array<Renderable> getSubterrain()
    {
        return subterrain;
    }

    /**
     * Returns the first terrain renderable whose id equals the given one. id must not be null,
     * since equals is called on it. Renderables with a null id never match.
     */
    public Renderable findTerrain(String id)
    {
        for (Renderable renderable : terrain)
        {
            if(id.equals(renderable.getId()))
            {
                return renderable;
            }
        }
        return null;
    }

    public Renderable findVeryLowDoodad(String idOfDoodad)
    {
        for (Renderable renderable : veryLowDoodads)
        {
            if (idOfDoodad.equals(renderable.getId()))
            {
                return renderable;
            }
        }
        return null;
    }

    /**
     * Replaces the first terrain sprite whose id contains "background" with a freshly generated
     * renderable at the same index. Example: [a, bg, b] becomes [a, new, b]. If none is found, the
     * new one goes to index 0 and is drawn first within the terrain layer.
     */
    public void changeMainBackground(String atlasName)
    {
        AnimatedRenderable animatedRenderable;
        DoodadRenderableGenerator gen;
        SpriteRenderable jam;
        //remove the old location

        int indexToAdd = 0;
        for (int i = 0; i < this.getTerrain().size; i++)
        {
            final Renderable renderable = this.getTerrain().get(i);

            if (renderable instanceof SpriteRenderable)
            {
                jam = (SpriteRenderable) renderable;
                if (jam.getId() != null && jam.getId().contains("background"))
                {
                    this.getTerrain().removeValue(renderable, true);
                    indexToAdd = i;
                    break;
                }
            }
        }

        //Add the new location
        gen = new DoodadRenderableGenerator(atlasName, 0, 0, 1, 1, 0);
        gen.id = "background";
        animatedRenderable = gen.generate(this);

        if(this.simpleBackgroundsEnabled)
        {
            animatedRenderable.getAnimationSheet().setCurrentAnimation("simple");
        }

        this.getTerrain().insert(indexToAdd, animatedRenderable);
    }

    /**
     * Remove terrain objects whose id is in the given list.
     */
    public void removeTerrainWithId(Array<String> terrain)
    {
        for (int i = this.getTerrain().size-1; i >=0; i--)
        {
            Renderable renderable = this.getTerrain().get(i);
            if (terrain.contains(renderable.getId(), false))
            {
                this.getTerrain().removeValue(renderable, true);
            }
        }
    }

    /**
     * drawOrder places members by depth on insertion, so the layer is removed, given its new depth
     * and then re-added.
     */
    public void changeSubTerrainDepth(int terrainDepth)
    {
        drawOrder.remove(subTerrainRenderEntity);
        subTerrainRenderEntity.setZDepth(terrainDepth);
        drawOrder.add(subTerrainRenderEntity);
    }

    /**
     * Same remove, change, re-add sequence as for the subterrain layer, so the entity lands in its
     * new place.
     */
    public void changeEntityDepth(BaseThingy thingy, int depth)
    {
        drawOrder.remove(thingy);
        thingy.setZDepth(depth);
        drawOrder.add(thingy);
    }

    /**
     * Changes the animation only when the saved setting differs from the current state.
     */
    public void recheckOptions()
    {
        if (simpleBackgroundsEnabled != GBJamGame.gameSave.gameSettings.simpleBackgrounds)
        {
            //Need to handle all renderables if this changes:
            changeTerrainSimplicity(GBJamGame.gameSave.gameSettings.simpleBackgrounds);
        }
    }

    /**
     * updateSprite makes the new animation show right away. The flag is stored last, after all
     * three layers have switched.
     */
    private void changeTerrainSimplicity(boolean simple)
    {
        final String animation = simple ? "simple" : "default";
        AnimatedRenderable animatedRenderable;
        Renderable renderable;
        for (Iterator<Renderable> iterator = this.terrain.iterator(); iterator.hasNext(); )
        {
            renderable = iterator.next();
            if (renderable instanceof AnimatedRenderable)
            {
                //Make sure to handle silly VFX.
                animatedRenderable = (AnimatedRenderable) renderable;
                animatedRenderable.getAnimationSheet().setCurrentAnimation(animation);
                animatedRenderable.updateSprite();
            }
        }
        for (Iterator<Renderable> iterator = this.subterrain.iterator(); iterator.hasNext(); )
        {
            renderable = iterator.next();
            if (renderable instanceof AnimatedRenderable)
            {
                //Make sure to handle silly VFX.
                animatedRenderable = (AnimatedRenderable) renderable;
                animatedRenderable.getAnimationSheet().setCurrentAnimation(animation);
                animatedRenderable.updateSprite();
            }
        }
        for (Iterator<Renderable> iterator = this.veryLowDoodads.iterator(); iterator.hasNext(); )
        {
            renderable = iterator.next();
            if (renderable instanceof AnimatedRenderable)
            {
                //Make sure to handle silly VFX.
                animatedRenderable = (AnimatedRenderable) renderable;
                animatedRenderable.getAnimationSheet().setCurrentAnimation(animation);
                animatedRenderable.updateSprite();
            }
        }
        this.simpleBackgroundsEnabled = simple;
    }

    /**
     * Does nothing for null. Otherwise it stops this instance and releases it.
     */
    public void stopAndForgetLongRunningSFX(SoundFXReference longRunningSFX)
    {
        if (longRunningSFX != null)
        {
            longRunningSFX.stopThisInstance();
            longRunningSFX.release();
        }
    }

    public MouseReticle getMouseReticle()
    {
        return mouseReticle;
    }

    /**
     * With refresh, the flags are recomputed. For example, dramatic and not paused gives
     * highContrast true and feedback false. Not dramatic and not paused gives false and true.
     * Paused makes both false.
     */
    public boolean shouldRenderHighContrast(boolean refresh)
    {
        if(refresh)
        {
            highContrast = veryDramaticSceneHappening && !gamePaused;
            highContrastFeedback = !veryDramaticSceneHappening && !gamePaused;
        }
        return highContrast;
    }

    public boolean shouldRenderHighContrast()
    {
        return highContrast;
    }

    public boolean shouldRenderHighContrastFeedback()
    {
        return highContrastFeedback;
    }

    public void setVeryDramaticSceneHappening(boolean veryDramaticSceneHappening)
    {
        this.veryDramaticSceneHappening = veryDramaticSceneHappening;
    }

    public void setGamePaused(boolean paused)
    {
        gamePaused=paused;
    }

    public void addFancyStuff(Particle particle)
    {
        particles.addParticle(particle);
    }

    public ParticleManager getParticles()
    {
        return particles;
    }

    public Array<Entity> getEntities()
    {
        return entities;
    }

    public OrthographicCamera getCamera()
    {
        return cameraManager.getCamera();
    }

    public VlambeerShake getScreenShake()
    {
        return cameraManager.getScreenShake();
    }

    public RotateCamera getCameraManager()
    {
        return this.cameraManager;
    }

    /**
     * Offers the entity to each idle generator in the set's iteration order and stops at the first
     * one that adopts it. If none adopts it, nothing happens.
     */
    public void askForEmergencyFireShield(BaseThingy entityWhoISinDanger)
    {
        for (FireShieldGenerator fireShieldGenerator: fireShieldGenerators)
        {
            if(fireShieldGenerator.isIdle())
            {
                if(fireShieldGenerator.adopt(this, entityWhoISinDanger))
                {
                    return;
                }
            }
        }
    }

    /**
     * Rotation is on unless the saved settings ask for a fixed camera.
     */
    public boolean isRotatingCamera()
    {
        return !GBJamGame.gameSave.gameSettings.crazy().isFixedCamera();
    }
}
