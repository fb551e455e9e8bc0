/*
 * Draws and runs an electrified strip along one map surface. Two rows of indicator sprites spread
 * from the anchor in opposite directions and light up from their outer ends as the charge ratio
 * rises, while an electric floor also shows a tiled lightning strip and damages the player. Other
 * code drives it through setChargeRatio or the returned container, and through setTheme, which
 * picks the sprite styles and turns electricity on or off. innerAct records the manager that
 * setTheme later needs, applies damage and animates the lightning, and innerRender reads this
 * shared state each frame.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.gbjam5.ui.generic.TiledRenderable;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class ElectricFloor extends BaseThingy {
    /**
     * Played by setTheme only when the floor switches into theme 2 from a non-electric theme.
     */
    public SoundData zappingSound = SoundLibrary.ELECTRO_FLOOR_ATTACK_SHORT;

    private final Vector2 temp = new Vector2();
    private final Vector2 tempNormal = new Vector2();
    private MapSurface surface;

    /** position on the surface, offset along the surface normal */
    private final Vector2 anchor;
    /**
     * Point offset 9 units from the surface at the centre; the lightning strip is drawn around it.
     */
    private final Vector2 innerAnchor;
    /**
     * Surface direction at the centre; both indicator rows and the lightning strip are laid out
     * along it.
     */
    private final Vector2 perpendicular;

    /**
     * Distance between neighbouring indicators in a row.
     */
    private float spacing;

    protected final FloatContainer chargeRatio;

    /**
     * Animation name prefixes for unlit (outer) and lit (inner) indicators, both replaced by
     * setTheme.
     */
    private String outer;
    private String inner;

    /**
     * Each row has 9 straight indicators followed by 4 that bend away by 60 degrees.
     */
    private int indicator_count;
    private int indicator_count_corner;

    private boolean electric;
    /**
     * Assigned only in innerAct; theme 2 in setTheme reads it, so that case expects at least one
     * act to have run first.
     */
    private GBManager gbManager;

    private TiledRenderable stromTiledRenderable;

    private AnimationSheet indicator;

    public ElectricFloor(MapSurface surface,Vector2 center) {
        super(0, 0);
        this.surface = surface;
        anchor = surface.positionOnSurface(center.cpy(),-4);
        innerAnchor = surface.positionOnSurface(center.cpy(),9);
        perpendicular = surface.getSurfaceAlong(center).cpy();

        spacing = 6;

        chargeRatio = new FloatContainer();

        setX(anchor.x);
        setY(anchor.y);

        updateFanta("floor_indicator",16,0);
        setZDepth(60);
        super.hideInDramaticView = false;

        outer = "on";
        inner = "high";

        indicator_count = 9;
        indicator_count_corner = 4;

        setTeam(2);
        setFixated(true);
        validTarget = false;

        AnimationSheet strom = AnimationsLoader.getInstance().getAnimationSheetInstance("electricity_tiled");

        stromTiledRenderable = new TiledRenderable(strom,"default_");

        indicator = AnimationsLoader.getInstance().getAnimationSheetInstance("floor_indicator2");
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        gbManager = manager;
        super.innerAct(manager, deltatime);

        Player player = manager.findPlayer();
        // A player whose centre is within 20 units of the surface takes 1 damage on every act
        // while the floor is electric.
        if(player != null && surface.distFromSurface(player.getCenter())<20 && electric){
            player.damage(manager,this,1);
        }

        stromTiledRenderable.animate(deltatime);
    }

    @Override
    public void innerRender(Batch batch) {
        // 2x indicators
        Vector2 start = anchor;
        tempNormal.set(surface.getSurfaceNormal(start));
        // The first row steps by spacing along perpendicular with the left suffix, and the second
        // uses the negated step with the right suffix, so the rows spread from the anchor in
        // opposite directions.
        temp.set(perpendicular).scl(spacing);
        drawFloorIndicators(batch,start,temp,tempNormal,-1);
        temp.scl(-1);
        drawFloorIndicators(batch,start,temp,tempNormal,1);
        if(electric) {
            // The lightning spans 70 units on each side of innerAnchor, 140 in total, reusing temp
            // for both endpoints.
            temp.set(innerAnchor).mulAdd(perpendicular, 70f);
            stromTiledRenderable.setStartPoint(temp);
            temp.set(innerAnchor).mulAdd(perpendicular, -70f);
            stromTiledRenderable.setEndPoint(temp);

            stromTiledRenderable.render(batch);
        }
    }

    /**
     * Draws one row of 13 indicators, index 0 next to start. perc runs from 1 at index 0 down to 0
     * at index 12, and an indicator is lit, with the inner style plus an arrow, when perc is below
     * the charge ratio or the ratio is at least 1. Example: ratio 0.5 lights indices 7 to 12, the
     * outer half; ratio 0 lights none.
     */
    protected void drawFloorIndicators(Batch batch,Vector2 start,Vector2 direction,Vector2 normal,int dir){
        float rot = perpendicular.angleDeg() + 180;

        String dirSafix = dir < 0 ? "_l":"_r";

        int max = indicator_count + indicator_count_corner;

        float time = getAnimationSheet().getTime();

        Vector2 temp = direction.cpy();
        // rotateDeg changes the copy in place, so tempDir and temp are the same vector, turned 60
        // degrees with the sign taken from dir.
        Vector2 tempDir = temp.rotateDeg(dir*60f);

        Vector2 tempNor = normal.cpy();
        tempNor.rotateDeg(dir*60f);

        for(int i=0;i<max;i++){

            String out = outer;
            boolean arrow = false;
            float perc = 1f - ((float)i)/(max - 1f);

            if(perc < chargeRatio.value || chargeRatio.value >= 1){
                arrow = true;
                out = inner;
            }

            // Offsetting the time by 2 per index staggers the animation along the row.
            TextureRegion outerTexture = indicator.getFrameFromAnimation(out+dirSafix,time+i*2f);
            TextureRegion arrowTexture = indicator.getFrameFromAnimation("arrow");
            if(i < indicator_count) {
                // Straight indicators sit at i + 0.5 steps; subtracting 4 with origin 4,4 centres
                // each 8 by 8 sprite, and arrows are shifted 6 units against the normal.
                batch.draw(outerTexture, start.x + direction.x * (i + 0.5f) - 4f, start.y + direction.y * (i + 0.5f) - 4f, 4, 4, 8, 8, 1, 1, rot);
                if(arrow){
                    batch.draw(arrowTexture, start.x - normal.x * 6f + direction.x * (i + 0.5f) - 4f, start.y - normal.y * 6f + direction.y * (i + 0.5f) - 4f, 4, 4, 8, 8, 1, 1, rot);
                }
            }else{
                // Corner indicators start exactly 9 steps along the row and advance along the
                // turned direction, with the sprite rotation turned by the same 60 degrees.
                batch.draw(outerTexture, start.x + direction.x * (indicator_count + 0) + tempDir.x * (i - indicator_count) - 4f, start.y + direction.y * (indicator_count + 0) + tempDir.y * (i - indicator_count) - 4f, 4, 4, 8, 8, 1, 1, rot + dir*60);
                if(arrow) {
                    batch.draw(arrowTexture, start.x + direction.x * (indicator_count + 0) + tempDir.x * (i - indicator_count) - 4f - 6f * tempNor.x, start.y + direction.y * (indicator_count + 0) + tempDir.y * (i - indicator_count) - 4f - 6f * tempNor.y, 4, 4, 8, 8, 1, 1, rot + dir*60);
                }
            }
        }


    }

    public void setChargeRatio(float ratio){
        this.chargeRatio.value = ratio;
    }

    /**
     * Returns the live container, so changing its value directly has the same effect as
     * setChargeRatio.
     */
    public FloatContainer getChargeRatio() {
        return chargeRatio;
    }

    /**
     * Theme 1 uses on/high, 2 full and electric, 3 off, 4 alarm; any other value is logged and
     * falls back to the theme 1 look. Only theme 2 makes the floor damage the player.
     */
    public void setTheme(int theme) {
        switch (theme){
            case 1:
                outer = "on";
                inner = "high";
                electric = false;
                break;
            case 2:
                // The zap sound and the discharge of the terrain pieces tesla1 to tesla3 happen
                // only on the switch into electric, not when theme 2 is set again.
                if(!electric){
                    SoundManager.play(zappingSound);
                    AnimatedRenderable tesla1 = (AnimatedRenderable) gbManager.findTerrain("tesla1");
                    AnimatedRenderable tesla2 = (AnimatedRenderable) gbManager.findTerrain("tesla2");
                    AnimatedRenderable tesla3 = (AnimatedRenderable) gbManager.findTerrain("tesla3");

                    tesla1.getAnimationSheet().setCurrentAnimationFollowupLoop("discharge","default");
                    tesla2.getAnimationSheet().setCurrentAnimationFollowupLoop("discharge","default");
                    tesla3.getAnimationSheet().setCurrentAnimationFollowupLoop("discharge","default");

                }

                outer = "full";
                inner = "full";
                electric = true;

                break;
            case 3:
                outer = "off";
                inner = "off";
                electric = false;
                break;
            case 4:
                outer = "alarm";
                inner = "alarm";
                electric = false;
                break;
            default:
                Gdx.app.log("ElectricFloor","Invalid theme: " + theme);
                outer = "on";
                inner = "high";
                electric = false;
        }
    }

    public MapSurface getSurface() {
        return surface;
    }

    @Override
    public boolean isDamageAble() {
        // The floor cannot be damaged, and the constructor also marks it as not a valid target.
        return false;
    }
}
