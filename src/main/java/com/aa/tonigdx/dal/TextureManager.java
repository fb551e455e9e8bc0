package com.aa.tonigdx.dal;

import com.aa.tonigdx.dal.graphics.SpriteSheet;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Holds every texture the game draws: texture atlases, single regions registered by name, and
 * grid sprite sheets.
 * <p>
 * Formats read from disk (all paths are internal files):
 * <ul>
 * <li>Atlases: libGDX TextureAtlas files (the text ".atlas" format written by TexturePacker, with
 * their page PNGs beside them), e.g. "gfx/texture_atlas_base.atlas" and
 * "gfx/texture_atlas_full.atlas". Region names are the packed image paths without extension,
 * e.g. "ui/palette", "dashreticle", "objects/sprites-8". Atlases are searched in load order, so the
 * base atlas (index 0) wins over later ones.</li>
 * <li>Sprite sheets: an image cut into a grid of equal cells, numbered row by row from the top
 * left. The image is the atlas region named like the sheet (e.g. "objects/boss-16"); if no atlas
 * holds it, the PNG "&lt;spriteFolderPath&gt;&lt;name&gt;.png" is loaded. Sheet images in an atlas
 * must be packed without rotation and without whitespace stripping, or the grid is cut wrong.</li>
 * <li>Sprite sheet descriptor: the JSON file beside the image,
 * "&lt;spriteFolderPath&gt;&lt;name&gt;.json" (spriteFolderPath defaults to "gfx/sprites/", and
 * AnimationsLoader sets it to the "sprites/" folder beside the animation JSON). It holds either
 * the grid size {"cols": 16, "rows": 11} or the cell size in pixels {"width": 8, "height": 8},
 * plus an optional "count" of cells in use (cells past it do not exist, which matters for
 * getRegionCount). Sheets whose grid is given in code (loadSpriteSheet, or AnimationsLoader's
 * "name-strip8" / "name_strip4x2" names) need no descriptor.</li>
 * </ul>
 * Sheets that are read before anything loaded them (e.g. "twigs", "damage_numbers") are loaded on
 * first use from their descriptor.
 */
public class TextureManager {

    private static TextureManager instance;

    public static TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }

    /**
     * Folder of the sprite sheet images and descriptors, ending with '/'.
     */
    public String spriteFolderPath = "gfx/sprites/";

    private final Array<TextureAtlas> textureAtlases = new Array<>();
    private final ObjectMap<String, TextureRegion> registeredRegions = new ObjectMap<>();
    private final ObjectMap<String, SpriteSheet> spriteSheets = new ObjectMap<>();
    /**
     * Textures loaded from single PNG files, kept so the same file is only loaded once.
     */
    private final ObjectMap<String, Texture> looseTextures = new ObjectMap<>();

    private TextureManager() {
    }

    //region Atlases and regions
    public void loadTexturesFromAtlas(String atlasPath) {
        textureAtlases.add(new TextureAtlas(Gdx.files.internal(atlasPath)));
    }

    /**
     * Index 0 is the atlas loaded first (the base atlas).
     */
    public Array<TextureAtlas> getTextureAtlases() {
        return textureAtlases;
    }

    /**
     * Registers a region under a name; getTexture then returns it before looking into the atlases.
     */
    public void loadTextureRegion(String name, TextureRegion region) {
        registeredRegions.put(name, region);
    }

    public boolean hasTexture(String name) {
        return findTexture(name) != null;
    }

    /**
     * @throws RuntimeException when neither a registered region nor an atlas region has the name
     */
    public TextureRegion getTexture(String name) {
        TextureRegion region = findTexture(name);
        if (region == null) {
            throw new RuntimeException("Texture not found: " + name);
        }
        return region;
    }

    private TextureRegion findTexture(String name) {
        TextureRegion region = registeredRegions.get(name);
        if (region != null) {
            return region;
        }
        for (TextureAtlas atlas : textureAtlases) {
            region = atlas.findRegion(name);
            if (region != null) {
                return region;
            }
        }
        return null;
    }
    //endregion

    //region Sprite sheets
    public boolean hasSpriteSheet(String name) {
        return spriteSheets.containsKey(name);
    }

    /**
     * Returns null when no sheet of that name is loaded.
     */
    public SpriteSheet getSpriteSheet(String name) {
        return spriteSheets.get(name);
    }

    public FileHandle spriteSheetJsonFromImageName(String imageName) {
        return Gdx.files.internal(spriteFolderPath + imageName + ".json");
    }

    /**
     * Loads the sheet "name" using the grid of the given descriptor. A sheet already loaded is
     * returned as it is.
     *
     * @param logFailure whether a missing image or descriptor is logged
     * @return the sheet, or null if the descriptor or the image is missing or unreadable
     */
    public SpriteSheet tryToLoadSpriteSheet(String name, FileHandle json, boolean logFailure) {
        SpriteSheet sheet = spriteSheets.get(name);
        if (sheet != null) {
            return sheet;
        }
        try {
            if (json == null || !json.exists()) {
                if (logFailure) {
                    Gdx.app.error("TextureManager", "No descriptor for sprite sheet " + name + ": " + (json == null ? "null" : json.path()));
                }
                return null;
            }
            TextureRegion image = findSheetImage(name);
            if (image == null) {
                if (logFailure) {
                    Gdx.app.error("TextureManager", "No image for sprite sheet " + name);
                }
                return null;
            }
            JsonValue descriptor = new JsonReader().parse(json);
            int cols;
            int rows;
            if (descriptor.has("cols") || descriptor.has("rows")) {
                cols = descriptor.getInt("cols", 1);
                rows = descriptor.getInt("rows", 1);
            } else {
                // Cell size in pixels instead of a grid size.
                int cellWidth = descriptor.getInt("width");
                int cellHeight = descriptor.getInt("height", cellWidth);
                cols = Math.max(1, image.getRegionWidth() / cellWidth);
                rows = Math.max(1, image.getRegionHeight() / cellHeight);
            }
            sheet = new SpriteSheet(image, cols, rows, descriptor.getInt("count", 0));
            spriteSheets.put(name, sheet);
            return sheet;
        } catch (RuntimeException e) {
            if (logFailure) {
                Gdx.app.error("TextureManager", "Failed to load sprite sheet " + name, e);
            }
            return null;
        }
    }

    /**
     * Cuts the image "imageName" into cols x rows cells and registers the sheet as "sheetName".
     *
     * @param reload false keeps a sheet already registered under sheetName
     */
    public void loadSpriteSheet(String imageName, String sheetName, int cols, int rows, boolean reload) {
        if (!reload && spriteSheets.containsKey(sheetName)) {
            return;
        }
        TextureRegion image = findSheetImage(imageName);
        if (image == null) {
            throw new RuntimeException("No image for sprite sheet " + sheetName + ": " + imageName);
        }
        spriteSheets.put(sheetName, new SpriteSheet(image, cols, rows, 0));
    }

    public void loadSpriteSheet(String name, int cols, int rows, boolean reload) {
        loadSpriteSheet(name, name, cols, rows, reload);
    }

    /**
     * Loads every sheet whose name starts with the prefix (a folder such as "objects/") and which
     * has a descriptor: images in the atlases, and descriptors found in that folder.
     */
    public void loadSpritesheetsWithCommonPrefix(String prefix) {
        // index loops: loading a sheet searches the atlases again, and libGDX iterators can't nest
        for (int i = 0; i < textureAtlases.size; i++) {
            Array<TextureAtlas.AtlasRegion> regions = textureAtlases.get(i).getRegions();
            for (int j = 0; j < regions.size; j++) {
                TextureAtlas.AtlasRegion region = regions.get(j);
                if (region.name.startsWith(prefix) && !spriteSheets.containsKey(region.name)) {
                    FileHandle json = spriteSheetJsonFromImageName(region.name);
                    if (json.exists()) {
                        tryToLoadSpriteSheet(region.name, json, true);
                    }
                }
            }
        }
        // Listing only works for folders on the file system; inside a jar the list is empty.
        FileHandle folder = Gdx.files.internal(spriteFolderPath + prefix);
        if (folder.isDirectory()) {
            for (FileHandle json : folder.list(".json")) {
                String name = prefix + json.nameWithoutExtension();
                if (!spriteSheets.containsKey(name)) {
                    tryToLoadSpriteSheet(name, json, true);
                }
            }
        }
    }

    /**
     * A new Sprite showing one cell of the sheet. A sheet not loaded yet is loaded from its
     * descriptor first.
     *
     * @throws RuntimeException when the sheet cannot be loaded or the index is out of range
     */
    public Sprite getTextureFromSpriteSheet(String sheetName, int index) {
        SpriteSheet sheet = spriteSheets.get(sheetName);
        if (sheet == null) {
            sheet = tryToLoadSpriteSheet(sheetName, spriteSheetJsonFromImageName(sheetName), true);
            if (sheet == null) {
                throw new RuntimeException("Sprite sheet not found: " + sheetName);
            }
        }
        TextureRegion region = sheet.getRegion(index);
        if (region == null) {
            throw new RuntimeException("Index " + index + " out of range for sprite sheet: " + sheetName);
        }
        return new Sprite(region);
    }

    /**
     * The atlas region of that name, else the PNG "&lt;spriteFolderPath&gt;&lt;name&gt;.png", else
     * null.
     */
    private TextureRegion findSheetImage(String name) {
        TextureRegion region = findTexture(name);
        if (region != null) {
            return region;
        }
        String path = spriteFolderPath + name + ".png";
        Texture texture = looseTextures.get(path);
        if (texture == null) {
            FileHandle file = Gdx.files.internal(path);
            if (!file.exists()) {
                return null;
            }
            texture = new Texture(file);
            looseTextures.put(path, texture);
        }
        return new TextureRegion(texture);
    }
    //endregion
}
