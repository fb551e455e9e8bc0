/*
 * Draws a health meter as an arc of animated segments around a fixed point, filled from a tracked
 * object's health or from an externally driven fake value. setTracked builds the segments, act
 * advances their animations and the timers, and render maps the current fill to a segment count
 * through lastHpBarSegmentFilled, picks each segment's animation, then places and draws them along
 * the arc. A highlight timer, restarted whenever health drops, lets just-lost segments play
 * "flash" before they settle on "kaputt". heartsSheetName holds one sprite sheet per phase and
 * must be set before setTracked runs. Shadow mode draws everything black, emits dark particles on
 * a timer and turns off the heal and damage particle helpers.
 */
package com.aa.gbjam5.logic.object.hud;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.DamageContainer;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class HPVisualizer extends Actor
{

    /**
     * Scratch vectors reused by render, so drawing the arc allocates no vectors.
     */
    private final Vector2 tempPosition = new Vector2();
    private final Vector2 tempOffset = new Vector2();
    /**
     * Shared by all instances; the particle helpers overwrite them for every particle they spawn.
     */
    private static final Vector2 spawnPos = new Vector2();
    private static final Vector2 velocity = new Vector2();

    private boolean shadow;
    private final Array<Visual> hearts;
    private final AnimationSheet heartIcon;
    private BaseThingy tracked;
    private AbstractScreen abstractScreen;
    private float lastHealth;
    /**
     * While this has not elapsed, segments just lost show "flash" instead of "kaputt"; render
     * restarts it whenever health falls.
     */
    private Timer highlightTimer;
    private float highlight;
    /**
     * Advanced by animDelta in act; in shadow mode, each time it elapses render reduces it once
     * and spawns one round of dark particles.
     */
    private Timer tickTimer = new Timer(4f, false);
    /**
     * Degrees between neighbouring segments; multiplied by flip, so a negative flip runs the arc
     * the other way.
     */
    public float segmentAngle = 15.714286f;
    /**
     * Degrees from straight down (the (0, -distFromCenter) offset) to the first segment.
     */
    public float beginAngle = 55f;
    public float distFromCenter = 90f;

    /**
     * When set, render takes the fill from fakeValueContainer.value instead of the tracked health,
     * with the value's integer part choosing the phase and the remainder the fill.
     */
    private boolean useFakeValue = false;
    private FloatContainer fakeValueContainer = new FloatContainer();
    /**
     * When positive, replaces the segment count that setTracked would otherwise take from max
     * health.
     */
    public int fixedSegments = 0;
    /**
     * Multiplies the start angle, the step per segment, the icon's x offset and the heal particle
     * velocity, so a negative value mirrors the layout.
     */
    public float flip = 1f;
    private final Vector2 iconOffset = new Vector2(-9f, -25f);
    /**
     * Index into heartsSheetName for the sheet the segments currently use.
     */
    private int phase = 0;
    private String[] heartsSheetName;


    /**
     * Instances come from createBossHPVisualizer, which also sets heartsSheetName and the layout
     * values; highlightFor is the flash length in the units act receives as deltaTime.
     */
    private HPVisualizer(String heartIcon, float highlightFor, AbstractScreen abstractScreen)
    {
        this.abstractScreen = abstractScreen;
        this.hearts = new Array<>();
        this.heartIcon = AnimationsLoader.getInstance().getAnimationSheetInstance(heartIcon);
        this.highlightTimer = new Timer(highlightFor, false);
    }

    public void setTracked(BaseThingy tracked)
    {
        this.tracked = tracked;

        // Old segments are discarded; passing null leaves the meter with none.
        hearts.clear();
        if (tracked != null)
        {
            // One segment per whole point of max health, with any fraction truncated, unless
            // fixedSegments overrides the count.
            int size = (int) tracked.getMaxHealth();
            if (fixedSegments > 0)
                size = fixedSegments;
            for (int i = 0; i < size; i++)
            {
                Visual image = new Visual(heartsSheetName[0]);
                // Every segment starts as "kaputt"; render then switches each one under the
                // current fill to "heal", so the meter fills in when first shown.
                image.getAnimationSheet().setCurrentAnimation("kaputt");
                image.getAnimationSheet().setTime(9999);

                hearts.add(image);
            }
        }
    }

    /**
     * Moves every segment to the sheet for newPhase without changing which animation it plays.
     */
    public void dropDownPhase(int newPhase)
    {
        phase = newPhase;
        for (int i = 0; i < hearts.size; i++)
        {
            updateAnimations(hearts.get(i));
        }
    }

    /**
     * Called by render when the fake value enters another phase: segments under the new fill take
     * the new sheet and replay "heal", while empty ones beyond it also play "heal" on their old
     * sheet until render turns them into the new phase's "kaputt" once that finishes.
     */
    private void jumpUpInPhase(int newPhase, float percentage)
    {
        phase = newPhase;
        for (int i = 0; i < hearts.size; i++)
        {
            Visual anim = hearts.get(i);

            if (i < lastHpBarSegmentFilled(tracked.getMaxHealth(), hearts.size, tracked.getMaxHealth() * percentage))
            {
                updateAnimations(anim);
                anim.getAnimationSheet().setCurrentAnimation("heal", true);
            }
            else if (anim.getAnimationSheet().getCurrentAnimationName().equals("kaputt"))
            {
                anim.getAnimationSheet().setCurrentAnimation("heal", true);
            }
        }
    }

    private void updateAnimations(Visual vis)
    {
        // Each call takes a fresh sheet instance for the current phase.
        vis.setAnimationSheet(AnimationsLoader.getInstance().getAnimationSheetInstance(heartsSheetName[phase]), false, false);

    }

    public void setUseFakeValue(boolean useFakeValue)
    {
        this.useFakeValue = useFakeValue;
        // The fake meter starts empty every time the mode is toggled.
        this.fakeValueContainer.value = 0;
    }

    public FloatContainer getFakeValueContainer()
    {
        return fakeValueContainer;
    }

    public void act(GBManager gbManager, float deltaTime, float animDelta)
    {
        for (Visual entity : hearts)
        {
            entity.act(gbManager, deltaTime);
        }
        if (tracked != null)
        {
            // Fraction of health lost, 0 at full; the icon plays at animDelta * (1 + 2 * missing),
            // e.g. twice as fast at half health, and stops once health reaches 0.
            float missing = 1 - (tracked.getHealth() / tracked.getMaxHealth());
            if (tracked.getHealth() > 0)
                heartIcon.act(animDelta + (2f * animDelta * missing));

            // When the flash window ends, highlight catches up to the current health.
            if (highlightTimer.advanceAndCheckTimer(deltaTime))
            {
                highlight = tracked.getHealth();
            }
        }

        tickTimer.advanceTimer(animDelta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        render(batch);
    }

    public void render(Batch batch)
    {
        Vector2 pos = tempPosition.set(120, 80);
        Vector2 offset = tempOffset.set(0, -distFromCenter);
        // The first offset points straight down, at 270 degrees, and is turned by beginAngle *
        // flip, e.g. to 310 for the boss layout.
        float angle = offset.angleDeg() + beginAngle * flip;
        offset.setAngleDeg(angle);

        batch.setColor(Color.WHITE);

        float percentage = 0; // if we use a fake value;

        if (tracked != null)
        {
            TextureRegion tex = heartIcon.getCurrentFrame();
            // The icon sits at the first segment's position plus iconOffset, with its x mirrored
            // by flip and moved 4 units left.
            batch.draw(tex, pos.x + offset.x + iconOffset.x * flip - 4, pos.y + offset.y + iconOffset.y);
            // Runs only on a change: a drop restarts the flash window, a rise lifts highlight, and
            // lastHealth keeps the value for the next comparison.
            if (tracked.getHealth() != lastHealth)
            {
                if (highlightTimer.checkTimer())
                {
                    highlight = lastHealth;
                }
                if (tracked.getHealth() < lastHealth)
                {
                    highlightTimer.resetTimer();
                }
                if (tracked.getHealth() > highlight)
                {
                    highlight = tracked.getHealth();
                }
                lastHealth = tracked.getHealth();
            }
        }

        if (useFakeValue)
        {
            // heart meter
            int currentHeartMeter = (int) MathUtils.clamp((float) (Math.ceil(fakeValueContainer.value) - 1), 0, 3 - 1);
            percentage = (fakeValueContainer.value - (currentHeartMeter + 0));

            if (currentHeartMeter != this.phase)
                jumpUpInPhase(currentHeartMeter, percentage);
        }
        else if (tracked != null)
        {
            percentage = (tracked.getHealth() / tracked.getMaxHealth());
        }

        // The last filled segment is drawn again after the arc so it sits on top of its
        // neighbours.
        BaseThingy securedOne = null;
        for (int i = 0; i < hearts.size; i++)
        {
            Visual anim = hearts.get(i);
            // The fill fraction is scaled back to health units because lastHpBarSegmentFilled
            // works in the tracked object's range.
            int lastFilledHPSegment = lastHpBarSegmentFilled(tracked.getMaxHealth(), hearts.size, tracked.getMaxHealth()
                    * percentage);
            if (i < lastFilledHPSegment)
            {
                if (i == (lastFilledHPSegment-1))
                {
                    securedOne = anim;
                }
                // An empty segment that should be full plays "heal" once, then moves to "default"
                // after that animation ends.
                if (anim.getAnimationSheet().getCurrentAnimationName().equals("kaputt"))
                {
                    anim.getAnimationSheet().setCurrentAnimation("heal", true);
                }
                else if (anim.getAnimationSheet().isAnimationFinished())
                {
                    anim.getAnimationSheet().setCurrentAnimation("default");
                }
            }
            else
            {
                // Past the fill, fake mode waits for a running animation to finish, then shows the
                // current phase's "kaputt" at its last frame; otherwise segments "flash" during
                // the highlight window and play "kaputt" after it.
                if (useFakeValue)
                {
                    if (!anim.getAnimationSheet().getCurrentAnimationName().equals("kaputt")
                            && anim.getAnimationSheet().isAnimationFinished())
                    {
                        updateAnimations(anim);
                        anim.getAnimationSheet().setCurrentAnimation("kaputt");
                        anim.getAnimationSheet().fastForwardToLastFrame();
                    }
                }
                else if (!anim.getAnimationSheet().getCurrentAnimationName().equals("kaputt"))
                {
                    if (!highlightTimer.checkTimer())
                    {
                        anim.getAnimationSheet().setCurrentAnimation("flash", true);
                    }
                    else
                    {
                        anim.getAnimationSheet().setCurrentAnimation("kaputt", true);
                    }
                }
            }
        }
        // The colour here is the white set above, and it is restored only in shadow mode, the one
        // case that changes it.
        Color keepColor = new Color(batch.getColor());
        boolean changed = false;
        if (shadow)
        {
            if (tickTimer.checkTimer())
            {
                tickTimer.reduceTimerOnce();
                changed = true;
            }
            batch.setColor(Color.BLACK);
        }
        for (int i = 0; i < hearts.size; i++)
        {
            Visual visualEntity = hearts.get(i);
            // Each segment is turned 90 degrees from its radius so it lies along the arc, then
            // placed at the center plus offset.
            visualEntity.setRotation(90 + offset.angleDeg());

            visualEntity.setCenter(pos);
            visualEntity.addPosition(offset, 1);
            visualEntity.innerRender(batch);
            if (shadow && changed && !visualEntity.getAnimationSheet().getCurrentAnimationName().equals("kaputt"))
            {
                Particles.spawnDarkParticle(abstractScreen.stageSpaceParticles, visualEntity.getX(),
                        visualEntity.getY()).setClipping(false);
            }
            angle += segmentAngle * flip;
            offset.setAngleDeg(angle);
        }
        if (securedOne != null)
            securedOne.innerRender(batch);

        if (shadow)
            batch.setColor(keepColor);
    }

    /**
     * Maps hp to a filled-segment count so that any positive hp fills at least one segment and hp
     * equal to maxHealth fills all: hp above 0 up to 1 gives 1, and the range from 1 to maxHealth
     * spreads linearly over the other hpEntities - 1, truncated. With maxHealth 100 and 80
     * segments, hp 50 gives (int)(79 * 49 / 99) + 1 = 40, hp 100 gives 80 and hp 0 gives 0; the
     * max(1, ...) avoids a division by zero when maxHealth is 1 or less.
     */
    private static int lastHpBarSegmentFilled(float maxHealth, int hpEntities, float hp) {
        float denominator = Math.max(1, maxHealth - 1);
        float healthOverPocket = Math.max(0, hp - 1);
        float pocketFactor = healthOverPocket / denominator;
        int index = (int)((hpEntities - 1) * pocketFactor) + (hp > 0 ? 1 : 0);
        return index;
    }

    /**
     * Use this to spawn heal particles flying over the healthbar.
     *
     * @param perSegment how dense the particles are
     */
    public void healingParticleEffects(HealthPickup.HealthEffectData healthEffectData, float perSegment)
    {
        if (shadow)
            return;
        // Rebuilds render's arc geometry, starting at the first segment that was empty before the
        // heal.
        Vector2 pos = GBJamGame.centerOfScreen();
        Vector2 offset = new Vector2(0, -distFromCenter);
        float angle = offset.angleDeg() + beginAngle * flip;

        int lastFilledHPSegment = lastHpBarSegmentFilled(tracked.getMaxHealth(), hearts.size,
                healthEffectData.initialHealth);
        int targetFilledHPSegment = lastHpBarSegmentFilled(tracked.getMaxHealth(), hearts.size,
                healthEffectData.finalHealth);

        angle += segmentAngle * lastFilledHPSegment * flip;
        offset.setAngleDeg(angle);

        // Each segment's particles fan over half a turn: velocity starts at (-0.4 * flip, 0) and
        // turns by -180 / perSegment per particle, e.g. 45 degree steps for perSegment 4, while
        // the spawn point moves one unit right each time.
        float distAngle = -180 / perSegment;
        for (int i = lastFilledHPSegment; i < targetFilledHPSegment; i++)
        {
            // The position is taken before angle advances, so the particles sit at segment i.
            spawnPos.set(pos).mulAdd(offset, 1);
            velocity.set(-0.4f * flip, 0);

            angle += segmentAngle * flip;
            offset.setAngleDeg(angle);
            for (int j = 0; j < perSegment; j++)
            {
                Particles.spawnHealParticle(healthEffectData.gbManager, spawnPos, velocity);
                spawnPos.add(1, 0);
                velocity.rotateDeg(distAngle);
            }

        }
    }

    /**
     * Use this to spawn particles falling down the healthbar indicating damage taken.
     */
    public void damageParticleEffects(GBManager gbManager, DamageContainer damageContainer)
    {
        if (shadow)
            return;
        Vector2 pos = GBJamGame.centerOfScreen();
        Vector2 offset = new Vector2(0, -distFromCenter);
        float angle = offset.angleDeg() + beginAngle * flip;

        // With no segments there is nothing to mark, and when neither value fills a segment there
        // is no range to cover.
        if (hearts.size <= 0)
            return;
        // The range runs from the count after the damage up to the count before it, covering just
        // the segments lost.
        int lastFilledHPSegment = lastHpBarSegmentFilled(tracked.getMaxHealth(), hearts.size,
                damageContainer.finalHealth);
        int targetFilledHPSegment = lastHpBarSegmentFilled(tracked.getMaxHealth(), hearts.size,
                damageContainer.initialHealth);

        if (lastFilledHPSegment <= 0 && targetFilledHPSegment <= 0)
        {
            return;
        }

        angle += segmentAngle * lastFilledHPSegment * flip;
        offset.setAngleDeg(angle);

        for (int i = lastFilledHPSegment; i < targetFilledHPSegment; i++)
        {
            // Particles start 2 units off the arc, along the perpendicular to the radius.
            Vector2 normale = new Vector2(offset).rotate90(1).nor();
            spawnPos.set(pos).mulAdd(offset, 1).mulAdd(normale, 2);

            angle += segmentAngle * flip;
            offset.setAngleDeg(angle);

            // Velocity (0.25, 0.7) is turned by a random angle of up to 30 degrees either way; the
            // particle type follows the phase, and its rotation uses the offset already moved to
            // the next segment.
            velocity.set(0.25f, 0.7f).rotateDeg(MathUtils.random(-30f, 30f));
            Particles.spawnDamageParticle(gbManager, spawnPos, velocity, phase).setRotation(90 + offset.angleDeg());
        }
    }

    public void setShadow(boolean shadow)
    {
        this.shadow = shadow;
    }

    public static HPVisualizer createBossHPVisualizer(AbstractScreen screen)
    {
        // 80 segments 1.25 degrees apart span 100 degrees, starting 40 degrees from straight down.
        HPVisualizer visualizer = new HPVisualizer("boss_hp_icon", 42, screen);
        visualizer.heartsSheetName = new String[] { "hpbar_right_boss", "hpbar_right_boss_l2", "hpbar_right_boss_l3" };
        visualizer.fixedSegments = 80;
        visualizer.segmentAngle = 1.25f;
        visualizer.beginAngle = 40.0f;
        visualizer.iconOffset.set(-11.0f, -11.0f);
        return visualizer;
    }

    public BaseThingy getTracked() {
        return tracked;
    }

    public int getPhase() {
        return phase;
    }
}
