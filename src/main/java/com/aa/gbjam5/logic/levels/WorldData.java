/*
 * Holds one world's map bounds, music, palette, clear color and flags, and builds the list of
 * renderable generators that draw its surfaces. autoGenerateAllSprites and autoGenerateFloor walk
 * the surfaces in worldBounds and pick a generator by surface class. Circles are appended to the
 * list while line surfaces are inserted at the front, so line generators come before circle ones.
 * The copy constructor gives a new bounds and palette but shares the generator objects and music.
 */
package com.aa.gbjam5.logic.levels;

import com.aa.gbjam5.dal.MusicData;
import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.map.AntiCircleSurface;
import com.aa.gbjam5.logic.map.CircleSurface;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.ui.generic.renderables.AntiCircleRenderableGenerator;
import com.aa.gbjam5.ui.generic.renderables.CircleRenderableGenerator;
import com.aa.gbjam5.ui.generic.renderables.FloorRenderableGenerator;
import com.aa.gbjam5.ui.generic.renderables.LineRenderableGenerator;
import com.aa.gbjam5.ui.generic.renderables.RenderableGenerator;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class WorldData {
    private final int id;
    private WorldBounds worldBounds;
    private final MusicData music;
    private final Integer[] stagePalette;
    /**
     * Default used unless setClearColor overrides it; the copy constructor carries it over.
     */
    private int clearColor = 2;
    /**
     * These flags are package-private with no setter here except for twigify, so other classes in
     * this package set them directly.
     */
    boolean singularity;
    boolean twigify;
    boolean jungle;

    /**
     * Order matters: line and floor generators are inserted at index 0, while circle and
     * anticircle generators are appended at the end.
     */
    private Array<RenderableGenerator> renderables;
    private MusicData musicIntro;

    public WorldData(int id, WorldBounds bounds, MusicData music, Integer[] stagePalette) {
        this.id = id;
        this.worldBounds = bounds;
        this.music = music;
        this.stagePalette = stagePalette;
        renderables = new Array<>();
    }

    /**
     * Bounds go through WorldBounds.copy and the palette gets a new array. The new renderables
     * Array is a separate container, but libGDX's copy constructor copies element references, so
     * both worlds hold the same generator objects.
     */
    public WorldData(WorldData copyFrom) {
        this.id = copyFrom.id;
        this.worldBounds = WorldBounds.copy(copyFrom.worldBounds);
        this.musicIntro = copyFrom.musicIntro;
        this.music = copyFrom.music;
        // Boxed Integers are immutable, so copying the references gives an independent palette
        // array.
        this.stagePalette = new Integer[copyFrom.stagePalette.length];
        for (int i = 0; i < copyFrom.stagePalette.length; i++) {
            this.stagePalette[i] = copyFrom.stagePalette[i];
        }
        this.clearColor = copyFrom.clearColor;
        this.renderables = new Array<>(copyFrom.renderables);
        this.singularity = copyFrom.singularity;
        this.twigify = copyFrom.twigify;
        this.jungle = copyFrom.jungle;
    }

    public void generateCircleSurfaceSprite(CircleSurface circleSurface) {
        CircleRenderableGenerator generatorForSurface = new CircleRenderableGenerator("circles", circleSurface.getCircleCenter(), circleSurface.getCircleRadius());
        // Appended, so circle generators stay behind any line generators.
        renderables.add(generatorForSurface);
    }

    public void generateAnticircleSurfaceSprite(AntiCircleSurface circleSurface) {
        // The sprite name and rotation come from the arc's width and direction; see
        // AntiCircleSurface.getImageType.
        AntiCircleSurface.CircleImage circleImage = AntiCircleSurface.getImageType(circleSurface);
        AntiCircleRenderableGenerator generatorForSurface = new AntiCircleRenderableGenerator(circleImage.sprite, circleSurface.getCircleCenter(), circleImage.rotation, circleSurface.getCircleRadius());
        renderables.add(generatorForSurface);
    }

    public void generateLineSurfaceSprite(String spriteName, LineSurface lineSurface) {
        LineRenderableGenerator generatorForSurface = new LineRenderableGenerator(spriteName, lineSurface.getSurfaceAnchor(), lineSurface.getSurfaceAnchor2(), "line");
        // Each insert goes at the front, so lines end up in reverse order: surfaces A then B give
        // [B, A, circles...].
        renderables.insert(0, generatorForSurface);
    }

    public void generateLineSurfaceFloor(String spriteName, LineSurface lineSurface) {
        FloorRenderableGenerator generatorForSurface = new FloorRenderableGenerator(spriteName, lineSurface.getSurfaceAnchor(), lineSurface.getSurfaceAnchor2());
        renderables.insert(0, generatorForSurface);
    }

    /**
     * Each call adds new generators, so calling it twice duplicates every one. Surfaces that are
     * not circles, anticircles or lines are skipped.
     */
    public void autoGenerateAllSprites(String spriteName) {
        Iterator<MapSurface> it = worldBounds.getSurfaces().iterator();
        while (it.hasNext()) {
            MapSurface surface = it.next();
            if (surface instanceof CircleSurface) {
                generateCircleSurfaceSprite((CircleSurface) surface);
            } else if (surface instanceof AntiCircleSurface) {
                generateAnticircleSurfaceSprite((AntiCircleSurface) surface);
            } else if (surface instanceof LineSurface) {
                generateLineSurfaceSprite(spriteName, (LineSurface) surface);
            }
        }
    }

    /**
     * Only line surfaces get floors. Because they are inserted at the front, floors added after
     * the sprites are placed before them.
     */
    public void autoGenerateFloor(String spriteName) {
        Iterator<MapSurface> it = worldBounds.getSurfaces().iterator();
        while (it.hasNext()) {
            MapSurface surface = it.next();
            if (surface instanceof LineSurface) {
                generateLineSurfaceFloor(spriteName, (LineSurface) surface);
            }
        }
    }

    /**
     * Returns the live array, so changes by the caller affect this world.
     */
    public Array<RenderableGenerator> getRenderables() {
        return renderables;
    }

    public WorldBounds getWorldBounds() {
        return worldBounds;
    }

    public MusicData getMusic() {
        return music;
    }

    public Integer[] getStagePalette() {
        return stagePalette;
    }

    public int getId() {
        return id;
    }

    public boolean isSingularity() {
        return singularity;
    }

    public boolean isTwigify() {
        return twigify;
    }

    public void setTwigify(boolean twigify) {
        this.twigify = twigify;
    }

    public int getClearColor() {
        return clearColor;
    }

    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
    }

    public boolean isJungle() {
        return jungle;
    }

    /**
     * The first match wins, in this order: id 8, id 61, the jungle flag, the twigify flag, then
     * the default sound. A world that is both jungle and twigify gets the leaves sound.
     */
    public SoundData wallBreakSound() {
        return this.id==8 ? SoundLibrary.BREAK_WALL_SLIME :
                this.id==61 ? SoundLibrary.BREAK_WALL_PLANKS :
                jungle ? SoundLibrary.BREAK_WALL_LEAVES :
                twigify ? SoundLibrary.BREAK_WALL_TWIGS : SoundLibrary.BREAK_WALL;
    }

    public MusicData getMusicIntro() {
        return musicIntro;
    }

    public void setMusicIntro(MusicData musicIntro) {
        this.musicIntro = musicIntro;
    }
}
