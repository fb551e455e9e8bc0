package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.tonigdx.dal.gif.GifResult;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A screen that allows editing individual frames of a gif.
 * <p>
 * It requires the screen recorder to have recorded frames that can be later edited.
 * If no frames were recorded this will not do anything all that helpful.
 */
public class GifEditScreen extends AbstractScreen
{
    /**
     * True only once a drag has finished through setRegion; resetRegion clears it. While false,
     * export keeps whole frames and no border is drawn.
     */
    private boolean customRegion;
    private Slider frameSlider;
    private Slider markerLeftSlider;
    private Slider markerRightSlider;
    private TextButton playDirectionButton;

    private Array<Pixmap> recordedFrames;
    private Array<Texture> textures;
    private int currentFrame = 0;
    private int markerStart;
    private int markerEnd;
    private boolean playback = true;
    private int playDirection = 1;
    private boolean loop = true;
    private Timer repeatDelay = new Timer(25, false);
    private Timer repeatRate = new Timer(2, true);
    private AbstractScreen previousScreen;

    private boolean draggingRegion = false;
    private final Vector3 unproject = new Vector3();
    private final Vector2 regionStart = new Vector2();
    private final Vector2 mousePos = new Vector2();
    private Rectangle region;
    private Viewport simpleCamera;

    private ShaderProgram previousShader = GBJamGame.batch.getShader();
    private Drawable regionIndicator;
    private FileHandle outputFolder;
    private boolean fine;

    /**
     * Creates a new GifEditScreen.
     * <p>
     * Call {@link #isFine()} afterwards to check if the screen was properly initialized.
     *
     * @param previousScreen The screen to return to when leaving the editor.
     */
    public GifEditScreen(AbstractScreen previousScreen)
    {
        super(false);

        this.previousScreen = previousScreen;

        // Copies the recorder's list into a new Array, so later changes to that list do not affect
        // this screen. The Pixmaps themselves are shared, not copied.
        recordedFrames = new Array<>(GBJamGame.SCREEN_RECORDER.getRecordedFrames());

        // With zero frames nothing below runs: textures, region, camera and UI stay null and fine
        // stays false. Drawing or acting on such a screen would throw, so callers must check
        // isFine first.
        if (recordedFrames.size > 0)
        {
            textures = new Array<>(recordedFrames.size);

            for (Pixmap recordedFrame : recordedFrames)
            {
                textures.add(new Texture(recordedFrame));
            }

            markerStart = 0;
            markerEnd = textures.size - 1;
            // The default region is the size of the first frame, so all frames are taken to share
            // that size.
            region = new Rectangle(0, 0, recordedFrames.get(0).getWidth(), recordedFrames.get(0).getHeight());

            simpleCamera = new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            simpleCamera.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

            regionIndicator = GBJamGame.skin.getDrawable("border");

            outputFolder = Gdx.files.external("gif/roto-force");

            createUI();
            fine = true;
        }
    }

    /**
     * Indicates that the screen is properly initialized and ready to take over.
     *
     * @return {@code true} if all resources were properly created.
     */
    public boolean isFine()
    {
        return fine;
    }

    private void createUI()
    {
        Skin skin = GBJamGame.skin;

        Table table = new Table(skin);

        // One slider step per frame index, from 0 to the last frame.
        frameSlider = new Slider(0, textures.size - 1, 1, false, skin);

        table.add(frameSlider).row();

        Table left = new Table(skin);

        TextButton closeButton = new TextButton("X", skin);
        closeButton.padTop(6).padLeft(6).padRight(3).padBottom(3);
        closeButton.getLabel().setAlignment(Align.center);
        left.add(closeButton).spaceRight(10);

        TextButton prevButton = new TextButton("<", skin);
        prevButton.padTop(6).padLeft(6).padRight(3).padBottom(3);
        prevButton.getLabel().setAlignment(Align.center);
        left.add(prevButton);

        TextButton playPauseButton = new TextButton("||", skin);
        playPauseButton.padTop(6).padLeft(6).padRight(3).padBottom(3);
        playPauseButton.getLabel().setAlignment(Align.center);
        left.add(playPauseButton);

        TextButton nextButton = new TextButton(">", skin);
        nextButton.padTop(6).padLeft(6).padRight(3).padBottom(3);
        nextButton.getLabel().setAlignment(Align.center);
        left.add(nextButton);

        playDirectionButton = new TextButton("<<", skin);
        playDirectionButton.padTop(6).padLeft(6).padRight(3).padBottom(3);
        playDirectionButton.getLabel().setAlignment(Align.center);
        left.add(playDirectionButton).spaceLeft(2);

        ImageButton setMarkerLeftButton = new ImageButton(skin, "marker-left");
        setMarkerLeftButton.pad(2);
        left.add(setMarkerLeftButton).spaceLeft(2);

        ImageButton setMarkerRightButton = new ImageButton(skin, "marker-right");
        setMarkerRightButton.pad(2);
        left.add(setMarkerRightButton).spaceLeft(2);

        TextButton exportButton = new TextButton("GIF", skin);
        exportButton.padTop(6).padLeft(6).padRight(3).padBottom(3);
        exportButton.getLabel().setAlignment(Align.center);
        left.add(exportButton).spaceLeft(4);

        left.row();

        table.add(left);
        stage.addActor(table);
        table.pack();

        // Anchors the table's top-left corner at y = 160. This runs after pack, so the size is
        // already known.
        table.setPosition(0, 160, Align.topLeft);

        skin.getDrawable("markerLeft").setMinWidth(16);
        skin.getDrawable("markerRight").setMinWidth(16);

        markerLeftSlider = new Slider(0, textures.size - 1, 1, false, skin, "marker-left-horizontal");
        // frameSlider only has a real position after table.pack(). These overlays are children of
        // the table, so they use its local coordinates.
        markerLeftSlider.setPosition(frameSlider.getX(), frameSlider.getY());
        // Not touchable, so input reaches the frame slider underneath; these only display the
        // markers.
        markerLeftSlider.setTouchable(Touchable.disabled);
        table.addActor(markerLeftSlider);

        markerRightSlider = new Slider(0, textures.size - 1, 1, false, skin, "marker-right-horizontal");
        markerRightSlider.setPosition(frameSlider.getX(), frameSlider.getY());
        markerRightSlider.setTouchable(Touchable.disabled);
        table.addActor(markerRightSlider);

        prevButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                singleFrameAdvance(-1);
            }
        });

        nextButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                singleFrameAdvance(1);
            }
        });

        playPauseButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                togglePlayback();
            }
        });

        playDirectionButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                togglePlayDirection();
            }
        });

        setMarkerLeftButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                setMarkerStartAtCurrentFrame();
            }
        });

        setMarkerRightButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                setMarkerEndAtCurrentFrame();
            }
        });

        closeButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                quitGifEditMode();
            }
        });

        exportButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                exportGif();
            }
        });

        // Reacts to every event, not just changes. actUI writes currentFrame back into the slider
        // each tick, so the two stay equal.
        frameSlider.addListener(new EventListener()
        {
            @Override
            public boolean handle(Event event)
            {
                currentFrame = (int) frameSlider.getValue();
                return true;
            }
        });
    }

    /**
     * A manual step stops playback and always wraps, even when looping is off.
     */
    private void singleFrameAdvance(int direction)
    {
        playback = false;
        advanceFrame(direction, true);
    }

    /**
     * Checks for certain keyboard shortcuts while this is the active screen.
     * You might want to see {@link com.badlogic.gdx.Input.Keys} for some key definitions.
     */
    private void checkForKeyboardShortcuts()
    {
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE))
        {
            quitGifEditMode();
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.LEFT))
        {
            singleFrameAdvance(-1);
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.RIGHT))
        {
            singleFrameAdvance(1);
        }

        // Holding a key steps again only after repeatDelay has run out, then once per repeatRate
        // period. Because of the &&, repeatRate only advances once the delay has passed. Releasing
        // both keys restarts the delay.
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT) || Gdx.input.isKeyPressed(Input.Keys.RIGHT))
        {
            if (repeatDelay.advanceAndCheckTimer(1) && repeatRate.advanceAndCheckTimer(1))
            {
                repeatRate.resetTimer();

                if (Gdx.input.isKeyPressed(Input.Keys.LEFT))
                {
                    singleFrameAdvance(-1);
                } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT))
                {
                    singleFrameAdvance(1);
                }
            }
        } else
        {
            repeatDelay.resetTimer();
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.A))
        {
            playReverse();
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.D))
        {
            playForward();
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.Q))
        {
            setMarkerStartAtCurrentFrame();
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.E))
        {
            setMarkerEndAtCurrentFrame();
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.W))
        {
            resetMarkers();
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.R))
        {
            resetRegion();
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE))
        {
            togglePlayback();
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER))
        {
            toggleLooping();
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.P))
        {
            // The export runs through the encoder with a callback. Since the screen is left right
            // after, the result text goes to whatever screen is current at that moment.
            exportGif();
            quitGifEditMode();
        }
    }

    /**
     * Updates the state of various UI elements.
     */
    private void actUI()
    {
        // Playback pauses while the slider is dragged, so the drag is not overwritten every tick.
        if (playback && !frameSlider.isDragging())
        {
            advanceFrame(playDirection, loop);
        }

        frameSlider.setValue(currentFrame);
        markerLeftSlider.setValue(markerStart);
        markerRightSlider.setValue(markerEnd);

        playDirectionButton.setText(playDirection > 0 ? ">>" : "<<");
    }

    /**
     * Resets the region so the whole image is used.
     */
    private void resetRegion()
    {
        region = new Rectangle(0, 0, recordedFrames.get(0).getWidth(), recordedFrames.get(0).getHeight());
        customRegion = false;
    }

    /**
     * Moves the marker to the left at the current frame.
     */
    private void setMarkerStartAtCurrentFrame()
    {
        markerStart = currentFrame;
    }

    /**
     * Moves the marker to the right at the current frame.
     */
    private void setMarkerEndAtCurrentFrame()
    {
        markerEnd = currentFrame;
    }

    /**
     * Resets the markers to capture all frames.
     */
    private void resetMarkers()
    {
        markerStart = 0;
        // recordedFrames and textures always have the same size.
        markerEnd = recordedFrames.size - 1;
    }

    /**
     * Exports a gif using the markers to select the start and end frame.
     */
    private void exportGif()
    {
        showSomeText("Started GIF export");

        GifResult resultHandler = new GifResult()
        {
            @Override
            public void run()
            {
                // Looks up the screen at callback time, not this one, because the export can
                // finish after the editor has closed.
                Screen currentScreen = GBJamGame.getInstance().getScreen();
                if (currentScreen instanceof AbstractScreen)
                {
                    AbstractScreen screen = (AbstractScreen) currentScreen;

                    if (isSuccess())
                    {
                        screen.showSomeText("GIF export finished");
                    } else
                    {
                        screen.showSomeText("GIF export failed");
                    }
                }
            }
        };

        GBJamGame.GIF_ENCODER.createAnimatedGif(outputFolder, markedFrames(), resultHandler);
    }

    /**
     * Takes all the frames between the markers, cropping off portions outside the selected region.
     *
     * @return Cropped frames between both markers.
     */
    private Array<Pixmap> markedFrames()
    {
        Array<Pixmap> markedFrames = new Array<>();

        // This local shadows the field, so walking the markers never moves the displayed frame.
        int currentFrame = markerStart;

        // Walks from markerStart in playDirection, wrapping at both ends. For example, with 10
        // frames, start 8, end 2 and forward play it yields 8, 9, 0, 1, 2. Backward play with
        // start 2 and end 8 yields 2, 1, 0, 9, 8. Equal markers yield one frame.
        while (currentFrame != markerEnd)
        {
            addFrame(markedFrames, recordedFrames.get(currentFrame));

            currentFrame += playDirection;

            if (currentFrame > recordedFrames.size - 1)
            {
                currentFrame = 0;
            } else if (currentFrame < 0)
            {
                currentFrame = recordedFrames.size - 1;
            }

            // Stops after one full cycle if markerEnd is never reached.
            if (currentFrame == markerStart)
            {
                break;
            }
        }

        // The loop stops before markerEnd, so it is added here.
        addFrame(markedFrames, recordedFrames.get(markerEnd));

        return markedFrames;
    }

    /**
     * Crops the frame to the selected region and adds the cropped version to the output array.
     */
    private void addFrame(Array<Pixmap> markedFrames, Pixmap frame)
    {
        if (customRegion)
        {
            // Each crop is a new Pixmap. Frames without a custom region are the recorded Pixmaps
            // themselves, handed straight to the encoder.
            Pixmap cropped = new Pixmap((int) region.width, (int) region.height, frame.getFormat());
            cropped.drawPixmap(frame, 0, 0, (int) region.x, (int) region.y, (int) region.width,
                               (int) region.height);
            frame = cropped;
        }

        // always add the frame, even when it is not cropped
        markedFrames.add(frame);
    }

    /**
     * Leave the gif editor and return to the previous screen.
     */
    private void quitGifEditMode()
    {
        // Restores the shader the game batch had when this screen was constructed.
        GBJamGame.batch.setShader(previousShader);
        GBJamGame.getInstance().setScreen(previousScreen);
    }

    /**
     * Simple helper method to encode the semantics of the number for reverse playback.
     */
    private void playReverse()
    {
        playDirection = -1;
    }

    /**
     * Simple helper method to encode the semantics of the number for forward playback.
     */
    private void playForward()
    {
        playDirection = 1;
    }

    /**
     * Toggles the playback direction of the animation between forwards and reverse.
     */
    private void togglePlayDirection()
    {
        // Any positive direction becomes -1; anything else becomes 1.
        playDirection = playDirection > 0 ? -1 : 1;
    }

    /**
     * Toggles looping between on and off.
     */
    private void toggleLooping()
    {
        loop = !loop;
    }

    /**
     * Disables or enables playback.
     */
    private void togglePlayback()
    {
        playback = !playback;
    }

    /**
     * Advances currentFrame while respecting loop settings.
     */
    private void advanceFrame(int amount, boolean wrapAround)
    {
        // Only one wrap or clamp is applied, so a step larger than the frame count does not land
        // on the modular index. For example, with 10 frames, 9 + 5 gives 0 when wrapping and 9
        // when clamping.
        currentFrame += amount;

        if (currentFrame >= textures.size)
        {
            if (wrapAround)
            {
                currentFrame = 0;
            } else
            {
                currentFrame = textures.size - 1;
            }
        } else if (currentFrame < 0)
        {
            if (wrapAround)
            {
                currentFrame = textures.size - 1;
            } else
            {
                currentFrame = 0;
            }
        }
    }

    @Override
    protected void actStuff(float deltaTime)
    {
        checkForKeyboardShortcuts();
        actUI();

        super.actStuff(deltaTime);
    }

    @Override
    protected void drawStuff(float deltaTime)
    {
        Texture tex = textures.get(currentFrame);

        if (GBJamGame.gameSave.gameSettings.useFBO)
        {
            // The viewport follows the FBO size when it is in use, otherwise the window size.
            simpleCamera.update(getFbo().getWidth(), getFbo().getHeight());
        } else
        {
            simpleCamera.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        Batch hudBatch = stage.getBatch();
        // The stage batch's shader is saved and null selects the batch's default shader, so the
        // frame is drawn without the game shader. It is restored below before the stage draws.
        ShaderProgram previousShader = hudBatch.getShader();
        hudBatch.setShader(null);
        simpleCamera.apply();

        hudBatch.setProjectionMatrix(simpleCamera.getCamera().combined);

        hudBatch.begin();

        // Stretched over the whole window whatever the frame size, and flipped vertically.
        hudBatch.draw(tex, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0, 0,
                      tex.getWidth(),
                      tex.getHeight(), false, true);

        // used for both - rendering the current state while dragging AND keeping the region in place
        if (draggingRegion || customRegion)
        {
            Rectangle dragRegion = region;
            if (draggingRegion)
            {
                // Draws the drag preview into the shared scratch rectangle, so region stays
                // untouched until the touch is released.
                dragRegion = rectFromPoints(Rectangle.tmp2, regionStart, mousePos);
            }
            regionIndicator
                    .draw(hudBatch, dragRegion.x, dragRegion.y, dragRegion.width, dragRegion.height);
        }

        hudBatch.end();

        hudBatch.setShader(previousShader);

        super.drawStuff(deltaTime);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        boolean handled = super.touchDown(screenX, screenY, pointer, button);

        // A region drag only starts when the UI did not take the touch, so button and slider
        // clicks never start a selection.
        if (!handled)
        {
            draggingRegion = true;

            simpleCamera.unproject(unproject.set(screenX, screenY, 0));
            regionStart.set(unproject.x, unproject.y);
            // Start and current point are the same, so the preview begins with zero size.
            mousePos.set(unproject.x, unproject.y);
        }

        return handled;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        simpleCamera.unproject(unproject.set(screenX, screenY, 0));
        mousePos.set(unproject.x, unproject.y);

        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        if (draggingRegion)
        {
            simpleCamera.unproject(unproject.set(screenX, screenY, 0));
            mousePos.set(unproject.x, unproject.y);

            // setRegion clamps regionStart and mousePos in place and writes into the existing
            // region object.
            region = setRegion(regionStart, mousePos);
        }

        // Cleared on every touch release, whether or not a region drag was active.
        draggingRegion = false;

        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // The textures belong to this screen alone; the recorded Pixmaps stay with the recorder.
        for (Texture texture : textures)
        {
            texture.dispose();
        }
    }

    /**
     * After a successful selection it will update the region variable so onscreen elements can
     * display it accordingly.
     * <p>
     * Additionally the {@link #customRegion} will be set to true, when the selection has an area, so
     * there can be a distinction between the initial setup where the default region should be used
     * and a user defined one.
     *
     * @param start Start of selection.
     * @param end   End of selection.
     * @return The region as a rectangle.
     */
    public Rectangle setRegion(Vector2 start, Vector2 end)
    {
        // clamp both points to the frame bounds so rectFromPoints can do its thing
        start.x = MathUtils.clamp(start.x, 0, recordedFrames.get(0).getWidth());
        start.y = MathUtils.clamp(start.y, 0, recordedFrames.get(0).getHeight());

        end.x = MathUtils.clamp(end.x, 0, recordedFrames.get(0).getWidth());
        end.y = MathUtils.clamp(end.y, 0, recordedFrames.get(0).getHeight());

        // this will also fix x y coordinates so width and height are positive
        rectFromPoints(region, start, end);
        // A click without dragging selects no area, so the whole image stays in use.
        customRegion = (int) region.width > 0 && (int) region.height > 0;
        return region;
    }

    /**
     * Creates a {@link Rectangle} from two given {@link Vector2}s.
     * This method will also make sure that rectangle's width and height are positive values and not
     * negative.
     * It additionally also sanitizes the x and y values by using the left and lower bounds,
     * which is helpful since it's otherwise possible to use a negative width which is not very
     * helpful.
     *
     * @param out   Existing rectangle to update, not necessarily related to the given vectors.
     * @param start Starting point of the desired rectangle.
     * @param end   Ending point of the desired rectangle.
     * @return An updated (including appropriated positive width and height) rectangle.
     */
    public static Rectangle rectFromPoints(Rectangle out, Vector2 start, Vector2 end)
    {
        // makes sure x/y always start on the lower edges
        float startX = Math.min(start.x, end.x);
        // Example: start (30, 40) and end (10, 50) give x 10, y 40, width 20, height 10.
        float endX = Math.max(start.x, end.x);

        float startY = Math.min(start.y, end.y);
        float endY = Math.max(start.y, end.y);

        out.set(startX, startY, endX - startX, endY - startY);

        return out;
    }
}
