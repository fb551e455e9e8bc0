/*
 * Reads a JSON animation description and turns it into named AnimationSheet objects built from
 * libGDX texture regions. loadAnimations takes the "sprites" folder next to the JSON file, stores
 * it here and in TextureManager, then hands the parsed root to parseAnimations, which walks the
 * "sprites" array. For each entry, sprite sheets listed under "sheets" are registered with
 * TextureManager before its "animations" are built frame by frame. A frame is either a plain
 * texture name or indexes into a sprite sheet, and such sheets are loaded on demand from the
 * sprite folder. One shared instance caches sheets and hands out shallow copies through
 * getAnimationSheetInstance.
 */
package com.aa.tonigdx.dal;

import com.aa.tonigdx.dal.graphics.SpriteSheet;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;

import java.io.BufferedReader;

public class AnimationsLoader
{

	/**
	 * Created on the first call to getInstance and reused afterwards.
	 */
	private static AnimationsLoader instance;

	/**
	 * Singleton Pattern.
	 * 
	 * @return an Instance of this Class
	 */
	public static AnimationsLoader getInstance()
	{
		if (instance == null)
		{
			instance = new AnimationsLoader();
		}
		return instance;
	}

	/**
	 * Cache of sheets by name, filled by cacheAnimationSheets, addAnimationToCache and the
	 * static-texture fallback; callers get copies from getAnimationSheetInstance rather than these
	 * objects.
	 */
	private final ObjectMap<String, AnimationSheet> animationSheets;
	/**
	 * Set by loadAnimations; parseAnimation builds sprite sheet JSON paths from it, so frames that
	 * reference a not yet loaded sheet rely on loadAnimations having run first.
	 */
	private String spriteFolderPath;

	private AnimationsLoader()
	{
		animationSheets = new ObjectMap<String, AnimationSheet>();
	}

	public ObjectMap<String, AnimationSheet> loadAnimations(FileHandle relativePath)
	{
		// Example: for "data/animations.json" the parent path is "data", giving "data/sprites/".
		String animationFilePath = relativePath.parent().path() + "/sprites/";
		spriteFolderPath = animationFilePath;
		// TextureManager receives the same folder, so both loaders resolve sprite files against
		// one location.
		TextureManager.getInstance().spriteFolderPath = animationFilePath;
		BufferedReader bufferedReader = relativePath.reader(256);
		JsonReader jsonReader = new JsonReader();
		JsonValue hierarchy = jsonReader.parse(bufferedReader);
		// A null parse result is reported with the file name instead of being passed on.
		if (hierarchy != null)
		{
			return parseAnimations(hierarchy);
		}
		else
		{
			throw new RuntimeException("Could not parse JSON file: " + relativePath.name());
		}
	}

	/**
	 * Parses every animation sheet listed under "sprites".
	 * 
	 * @param hierarchy the root JSON value
	 * @return the parsed animation sheets by name
	 */
	protected ObjectMap<String, AnimationSheet> parseAnimations(JsonValue hierarchy)
	{
		ObjectMap<String, AnimationSheet> sheets = new ObjectMap<String, AnimationSheet>();

		JsonValue jsonSheet = hierarchy.get("sprites");
		AnimationSheet tempSheet;
		String animationName;
		for (JsonValue sheet : jsonSheet.iterator())
		{
			animationName = sheet.getString("name");
			// Names must be unique within one file; across files, cacheAnimationSheets lets later
			// ones replace earlier ones.
			if (sheets.get(animationName) != null)
			{
				throw new RuntimeException("Duplicate AnimationSheet name: " + animationName);
			}
			try
			{
				tempSheet = parseAnimationSheet(sheet);
			}
			catch (RuntimeException cause)
			{
				// The wrapper adds the sheet name to the message and keeps the original exception
				// as its cause.
				throw new RuntimeException("Failed to parse AnimationSheet: " + animationName, cause);
			}
			sheets.put(animationName, tempSheet);
		}

		return sheets;
	}

	/**
	 * Sprite sheets under "sheets" are registered before "animations" are parsed, so animations in
	 * the same entry can refer to them; both keys are optional, and an entry with neither yields
	 * an empty sheet.
	 */
	protected AnimationSheet parseAnimationSheet(JsonValue sheet)
	{
		AnimationSheet animationSheet = new AnimationSheet();
		String animationName;

		JsonValue jsonSpriteSheets = sheet.get("sheets");
		if (jsonSpriteSheets != null)
		{
			for (JsonValue jsonSpriteSheet : jsonSpriteSheets.iterator())
			{
				parseSpriteSheet(jsonSpriteSheet);
			}
		}

		JsonValue jsonAnimations = sheet.get("animations");
		if (jsonAnimations != null)
		{
			for (JsonValue animation : jsonAnimations.iterator())
			{
				Animation<TextureRegion> tempAnimation = parseAnimation(animation);
				animationName = animation.getString("name");
				// An empty "frames" array produces no key frames and is rejected here.
				if (tempAnimation.getKeyFrames().length <= 0)
				{
					throw new RuntimeException("Failed to load animation: " + animationName);
				}
				// Animation names must be unique within one sheet.
				if (animationSheet.getAnimation(animationName) != null)
				{
					throw new RuntimeException("Duplicate declaration of animation: " + animationName);
				}
				animationSheet.putAnimation(animationName, tempAnimation);
			}
		}

		return animationSheet;
	}

	/**
	 * Reads "sheet-name" and optional "dimensions" from a JSON entry and passes true, so a name
	 * without a grid suffix is an error instead of being skipped.
	 */
	protected void parseSpriteSheet(JsonValue jsonSpriteSheet)
	{
		parseSpriteSheet(jsonSpriteSheet.getString("sheet-name", null), jsonSpriteSheet.getString("dimensions", null),
		        true);
	}

	/**
	 * With no dimensions and doThrowIfUndeclared false, a name without a strip suffix is skipped
	 * with a debug log rather than throwing.
	 */
	public void parseSpriteSheet(String spriteSheetName)
	{
		parseSpriteSheet(spriteSheetName, null, false);
	}

	/**
	 * Works out the grid size from the dimensions argument or, if that is null, from the name,
	 * then registers the grid with TextureManager.
	 */
	public void parseSpriteSheet(String spriteSheetName, String dimensions, boolean doThrowIfUndeclared)
	{
		if (spriteSheetName == null || spriteSheetName.isEmpty())
		{
			throw new RuntimeException("Missing name for sprite-sheet.");
		}

		String sheetFileName = spriteSheetName;

		if (dimensions == null)
		{
			String[] splitted = spriteSheetName.split("-strip");// Strip sheet names may use either "-strip" or "_strip".
			// Example: "hero-strip4x2" splits into {"hero", "4x2"}; a name without "-strip" comes
			// back whole as one element, so the "_strip" form is tried next.
			if (splitted.length <= 1)
			{
				splitted = spriteSheetName.split("_strip");
			}

			if (splitted.length < 2)
			{
				if (doThrowIfUndeclared)
				{
					throw new RuntimeException("Missing dimensions from sprite-sheet name: " + spriteSheetName);
				}
				else
				{
					Gdx.app.debug("AnimationsLoader", "No dimensions given. Import of spritesheet '" + spriteSheetName
					        + "' skipped.");
					return;
				}
			}

			Gdx.app.debug(
			        "AnimationsLoader",
			        "No explicit dimensions given. Guessing dimensions from filename: "
			                + spriteSheetName);

			// The file name is the text before the first marker and the dimensions are the text
			// after the last one.
			sheetFileName = splitted[0];
			dimensions = splitted[splitted.length - 1];
		}

		int cols = 0;
		int rows = 0;
		// Example: "6" gives 6 columns and 1 row, "4x2" gives 4 columns and 2 rows; non-numeric
		// parts make parseInt throw NumberFormatException.
		if (!dimensions.contains("x"))
		{
			Gdx.app.debug("AnimationsLoader", "Missing separator 'x' for dimensions. Assuming 1 row, and given value as columns.");
			rows = 1;
			cols = Integer.parseInt(dimensions);
		}
		else
		{
			String[] gridDimensions = dimensions.split("x");
			cols = Integer.parseInt(gridDimensions[0]);
			rows = Integer.parseInt(gridDimensions[1]);
		}

		// The grid is registered under the full spriteSheetName while the texture comes from
		// sheetFileName, so frames refer to sheets by the name including the suffix.
		TextureManager.getInstance().loadSpriteSheet(sheetFileName, spriteSheetName, cols, rows, false);
	}

	/**
	 * Builds one Animation from the "frames" array, with optional "frameDuration" and "mode"
	 * falling back to the class defaults of 1.0 and NORMAL.
	 */
	protected Animation<TextureRegion> parseAnimation(JsonValue jsonAnimation)
	{
		float frameDuration = sDefaultFrameDuration;
		PlayMode playMode = sDefaultPlayMode;

		// Specifying a frame duration is optional. If not provided, will use the default one in this class.
		if (jsonAnimation.has("frameDuration"))
		{
			frameDuration = jsonAnimation.getFloat("frameDuration");
		}

		TextureRegion tempTexture;
		Array<TextureRegion> frames = new Array<TextureRegion>(TextureRegion.class);
		for (JsonValue frame : jsonAnimation.get("frames").iterator())
		{
			// Each frame is text: either "sheetName#indexes" or a plain texture name.
			String rawFrame = frame.toString();

			if (rawFrame.contains("#"))
			{
				String[] animSplit = rawFrame.split("#");
				SpriteSheet spriteSheet = null;

				// If it is already loaded, don't bother to load again.
				if (TextureManager.getInstance().hasSpriteSheet(animSplit[0]))
				{
					spriteSheet = TextureManager.getInstance().getSpriteSheet(animSplit[0]);
				}
				else
				{
					// An unknown sheet is looked up as "<spriteFolderPath><sheetName>.json".
					spriteSheet = TextureManager.getInstance().tryToLoadSpriteSheet(animSplit[0],
					        Gdx.files.internal(spriteFolderPath + animSplit[0] + ".json"), true);
				}

				if (spriteSheet == null)
				{
					Gdx.app.log("AnimationsLoader", "spriteFolderPath = " + spriteFolderPath + animSplit[0]);
					throw new RuntimeException("Failed to load texture of sprite sheet: " + rawFrame);
				}

				// Extract indexes from part. I.e.: "3,5,2-4" will be {3,5,2,3,4}
				String[] indexSplit = animSplit[1].split(",");
				for (String range : indexSplit)
				{
					String[] extremities = range.split("-");
					int iterator = Integer.parseInt(extremities[0]);
					// A single index such as "5" gives end equal to start, so exactly one frame is
					// added.
					int end = (extremities.length > 1) ? Integer.parseInt(extremities[1]) : iterator;

					// Ranges may run backwards: "4-2" gives direction -1 and frames 4, 3, 2;
					// stopping at end + direction keeps end itself included.
					int direction = (end - iterator < 0) ? -1 : 1;

					for (; iterator != end + direction; iterator += direction)
					{
						tempTexture = spriteSheet.getRegion(iterator);
						// A null region is taken to mean the index is outside the sheet.
						if (tempTexture != null)
						{
							frames.add(tempTexture);
						}
						else
						{
							throw new RuntimeException("Index " + iterator + " out of range for spriteSheet: "
							        + animSplit[0]);
						}
					}
				}
			}
			else
			{
				// Plain names are resolved as standalone textures through TextureManager.
				tempTexture = TextureManager.getInstance().getTexture(rawFrame);

				if (tempTexture != null)
				{
					frames.add(tempTexture);
				}
				else
				{
					throw new RuntimeException("Failed to load texture: " + rawFrame);
				}
			}
		}

		if (jsonAnimation.has("mode"))
		{
			// The mode name is upper-cased, so "loop_pingpong" maps to LOOP_PINGPONG; an unknown
			// name makes valueOf throw IllegalArgumentException.
			playMode = PlayMode.valueOf(jsonAnimation.getString("mode").toUpperCase());
		}

		return new Animation<TextureRegion>(frameDuration, frames, playMode);
	}

	public AnimationSheet getAnimationSheetInstance(String name)
	{
		return getAnimationSheetInstance(name, false);
	}

	/**
	 * Looks the name up in the cache; if it is missing and the flag is set, builds a sheet with
	 * one looping "default" animation from a texture of the same name and caches it, otherwise
	 * throws; the result is always sheet.shallowCopy().
	 */
	public AnimationSheet getAnimationSheetInstance(String name, boolean loadFromSingleImageIfNotFound)
	{
		AnimationSheet sheet = animationSheets.get(name);
		if (sheet == null)
		{
			if (loadFromSingleImageIfNotFound)
			{
				try
				{
					TextureRegion texture = TextureManager.getInstance().getTexture(name);
					sheet = new AnimationSheet();
					// A single frame with a duration of 1.0 seconds, looping, so the static image
					// is shown indefinitely.
					sheet.putAnimation("default", new Animation<TextureRegion>(1.0f, texture));
					sheet.getAnimation("default").setPlayMode(PlayMode.LOOP);
					animationSheets.put(name, sheet);
				}
				catch (RuntimeException cause)
				{
					throw new RuntimeException("Couldn't load AnimationSheet from static texture: " + name);
				}
			}
			else
			{
				throw new RuntimeException("Couldn't load AnimationSheet: " + name);
			}
		}
		return sheet.shallowCopy();
	}

	public void cacheAnimationSheets(FileHandle relativePath)
	{
		ObjectMap<String, AnimationSheet> map = loadAnimations(relativePath);
		for (Entry<String, AnimationSheet> entry : map)
		{
			// Sheets with a name already cached are replaced, with a log line so the override is
			// visible.
			if (animationSheets.get(entry.key) != null)
			{
				Gdx.app.log("AnimationsLoader", "AnimationSheet " + entry.key + " already loaded. Will be overridden.");
			}
			animationSheets.put(entry.key, entry.value);
		}
	}

	public void addAnimationToCache(String sheetName, AnimationSheet animationSheet)
	{
		// Replaces any existing entry of the same name without logging.
		animationSheets.put(sheetName, animationSheet);
	}

	/**
	 * Defaults used by parseAnimation when an animation omits "frameDuration" or "mode"; being
	 * static, they apply to every parse.
	 */
	private static float sDefaultFrameDuration = 1.0f;
	private static PlayMode sDefaultPlayMode = PlayMode.NORMAL;

}
