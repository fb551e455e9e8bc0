/*
 * Draws a stage's segments as a row of animated icons, with a pointer image below the current one,
 * and keeps the icon animations in step with progress. updateStageStructure rebuilds the row,
 * setCurrentSectionProgress moves progress, and updatePointer places the pointer, animating it
 * through the shared TweenManager. In checkpoint selection mode the mouse can hover unlocked
 * segments to highlight them, and a click or drag sends a segment id through mouseSelectedSection.
 * checkpointSelection, lastSectionUnlocked and large are read when the row is rebuilt, so they
 * should be set before updateStageStructure.
 */
package com.aa.gbjam5.ui.element;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.gbjam5.ui.generic.UICallback;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

/** Shows how much a level has been completed. */
public class ProgressIndicator extends Table {

    /**
     * Sends the id of a segment that is clicked or dragged over; it fires only in checkpoint
     * selection mode.
     */
    public Delegatable<Integer> mouseSelectedSection = new Delegatable<>(this);

    private StageStructure stageStructure;

    /**
     * Icon for each segment of the current structure, cleared and refilled on every rebuild.
     */
    private ObjectMap<StageSegment, AnimationImage> sectionImages;

    private AnimationImage pointer;

    private TweenManager tweenManager;

    /**
     * Id of the current segment; icons for lower ids show as done ("dead").
     */
    private int currentSectionProgress;
    public boolean checkpointSelection;
    public int lastSectionUnlocked;

    public boolean large;

    /**
     * Segment highlighted by mouse hover, or null; restoreHoverEffect reverts it and clears this
     * field.
     */
    public StageSegment pointerPositionOverride;

    public ProgressIndicator(TweenManager tweenManager) {
        super(GBJamGame.skin);
        this.tweenManager = tweenManager;
        sectionImages = new ObjectMap<StageSegment, AnimationImage>();

        // touchDown returns true so scene2d keeps sending touchDragged to this listener, letting a
        // drag across the row select each segment it passes.
        addListener(new InputListener() {
            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                restoreHoverEffect();
            }

            @Override
            public boolean mouseMoved(InputEvent event, float x, float y) {
                changeSelectionViaMouse(x, y, false);
                return true;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                changeSelectionViaMouse(x, y, true);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                changeSelectionViaMouse(x, y, true);
            }
        });
    }

    /**
     * Returns the hovered icon to the look its id implies: "dead" before the current progress,
     * "default" after it. The icon at the current progress is left as it is.
     */
    private void restoreHoverEffect() {
        if (pointerPositionOverride != null) {
            AnimationImage invalidatedImage = sectionImages.get(pointerPositionOverride);
            if (pointerPositionOverride.getId() < currentSectionProgress) {
                invalidatedImage.getAnimationSheet().setCurrentAnimation("dead");
            }
            else if (pointerPositionOverride.getId() > currentSectionProgress) {
                invalidatedImage.getAnimationSheet().setCurrentAnimation("default");
            }
            pointerPositionOverride = null;
        }
    }

    /**
     * Hit-tests in local coordinates with touchability ignored, then finds the icon by identity,
     * so a hit on the pointer or the background matches no segment and does nothing. Hover
     * highlights only segments up to lastSectionUnlocked and skips the one already highlighted.
     */
    private void changeSelectionViaMouse(float x, float y, boolean select) {
        final Actor hit = hit(x, y, false);
        if (checkpointSelection && hit != null) {
            for (ObjectMap.Entry<StageSegment, AnimationImage> entry : sectionImages) {
                if (entry.value == hit) {
                    if (select) {
                        mouseSelectedSection.send(entry.key.getId());
                    }
                    else {
                        if (pointerPositionOverride != entry.key && entry.key.getId() <= lastSectionUnlocked) {
                            restoreHoverEffect();
                            entry.value.getAnimationSheet().setCurrentAnimation("active");
                            pointerPositionOverride = entry.key;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Compares by reference, so passing the same instance after its segments change does not
     * rebuild the row.
     */
    public void updateStageStructure(StageStructure stageStructure) {
        if (this.stageStructure != stageStructure) {
            this.stageStructure = stageStructure;
            recreate();
        }
    }

    /**
     * pack runs before the pointer is added so icon positions are known. The pointer goes in
     * through addActor rather than as a cell, so it does not affect the layout.
     */
    private void recreate() {
        clearChildren();
        sectionImages.clear();
        setBackground("black");
        pad(0f, 4f, 0f, 4f);
        if (isValid()) {
            for (StageSegment segment : stageStructure.getSegments()) {
                AnimationImage image = AnimationImage.create(segment.getType().getIconName(large));
                // Negative cell padding pulls neighbouring icons together so that they overlap.
                add(image).pad(-3f);

                // Segments before the start index count as done; in checkpoint mode, segments past
                // lastSectionUnlocked show as locked.
                if (segment.getId() < stageStructure.getStartSegmentIndex()) {
                    image.getAnimationSheet().setCurrentAnimation("dead");
                }
                else if (checkpointSelection && segment.getId() > lastSectionUnlocked) {
                    image.getAnimationSheet().setCurrentAnimation("locked");
                }
                sectionImages.put(segment, image);
            }
            pack();

            addActor(pointer = AnimationImage.create(large ? "progress_large_pointer" : "progress_pointer"));
            // Snaps the pointer, with no effects, to the lowest segment at or after id 0, then
            // moves it to the start segment. Outside checkpoint mode that move animates from the
            // first icon; inside it, the pointer jumps and the start icon turns active at once.
            currentSectionProgress = 0;
            updatePointer(false, false);
            currentSectionProgress = stageStructure.getStartSegmentIndex();
            updatePointer(true, !checkpointSelection);
        }
    }

    /**
     * Returns the segment with the smallest id at or above currentSectionProgress, falling back to
     * the first listed segment when none qualifies. Example: ids 0, 1, 2 with progress 1 give
     * segment 1; progress 5 gives segments.get(0). Needs at least one segment.
     */
    private StageSegment getCurrentSection() {
        int minId = Integer.MAX_VALUE;
        StageSegment minSegment = stageStructure.getSegments().get(0);
        for (StageSegment segment : stageStructure.getSegments()) {
            if (segment.getId() <= minId && segment.getId() >= currentSectionProgress) {
                minSegment = segment;
                minId = segment.getId();
            }
        }
        return minSegment;
    }

    /**
     * A negative progress leaves the pointer where it is. The target is the section's center moved
     * 14 units down.
     */
    public void updatePointer(boolean changed, boolean animate) {
        if (currentSectionProgress >= 0) {
            final AnimationImage currentSection = sectionImages.get(getCurrentSection());
            final Vector2 targetPos = new Vector2(
                    currentSection.getX(Align.center),
                    currentSection.getY(Align.center) - 14f
            );
            if (animate && changed) {
                pointer.getAnimationSheet().setCurrentAnimationFollowupLoop("full_jump", "default");
                // The move and the icon sequence run in parallel. The pointer travels for 60 tween
                // time units while the icon waits 30, plays "startup", waits 60 more and turns
                // "active".
                Timeline.createSequence()
                        .beginParallel()
                        .beginSequence()
                        .push(Tween.to(pointer, 9 , 60f).target(targetPos.x, targetPos.y ))
                        .end()
                        .beginSequence()
                        .pushPause(30f)
                        .push(Tween.call(new UICallback() {
                            @Override
                            public void execute() {
                                currentSection.getAnimationSheet().setCurrentAnimation("startup", true);
                            }
                        }))
                        .pushPause(60f)
                        .push(Tween.call( new UICallback() {
                            @Override
                            public void execute() {
                                currentSection.getAnimationSheet().setCurrentAnimation("active");
                            }
                        }))
                        .end()
                .end()
                .start(tweenManager);
            }
            else {
                if (changed) {
                    pointer.getAnimationSheet().setCurrentAnimationFollowupLoop("full_jump", "default");
                    currentSection.getAnimationSheet().setCurrentAnimation("active");
                }
                // Without animation the pointer is snapped every time, even when nothing changed.
                pointer.setPosition(targetPos.x, targetPos.y, Align.center);
            }
        }
    }

    /**
     * Does nothing until a structure is set. Section lookups below still see the old progress,
     * because the field is updated only at the end.
     */
    public void setCurrentSectionProgress(int currentSectionProgress) {
        if (isValid()) {
            boolean changed = this.currentSectionProgress != currentSectionProgress;
            boolean smoothAnim = false;

            // Checkpoint mode recolours the span between old and new progress. Example: going back
            // from 3 to 1 sets ids 2 and 3 to "default"; going forward from 1 to 3 marks ids 1 and
            // 2 "dead". The segment found for the old progress is then set the same way.
            if (checkpointSelection) {
                for (ObjectMap.Entry<StageSegment, AnimationImage> entry : sectionImages) {
                    if (this.currentSectionProgress > currentSectionProgress) {
                        if (entry.key.getId() > currentSectionProgress
                            && entry.key.getId() <= this.currentSectionProgress) {
                            entry.value.getAnimationSheet().setCurrentAnimation("default", true);
                        }
                    }
                    else if (this.currentSectionProgress < currentSectionProgress) {
                        if (entry.key.getId() < currentSectionProgress
                                && entry.key.getId() >= this.currentSectionProgress) {
                            entry.value.getAnimationSheet().setCurrentAnimation("dead", true);
                        }
                    }
                }

                final AnimationImage currentSection = sectionImages.get(getCurrentSection());
                if (this.currentSectionProgress > currentSectionProgress) {
                    currentSection.getAnimationSheet().setCurrentAnimation("default", true);
                }
                else if (this.currentSectionProgress < currentSectionProgress) {
                    currentSection.getAnimationSheet().setCurrentAnimation("dead", true);
                }
            }
            else {
                // Outside checkpoint mode only the segment at the old progress is marked "dead",
                // so a jump of more than one leaves the segments in between unchanged.
                if (changed) {
                    AnimationImage section = sectionImages.get(getCurrentSection());
                    section.getAnimationSheet().setCurrentAnimation("dead", true);
                }
            }

            this.currentSectionProgress = currentSectionProgress;
            // smoothAnim stays false, so the pointer animates only when progress changed outside
            // checkpoint mode.
            updatePointer(changed, changed && !checkpointSelection ? true : smoothAnim);
        }
    }

    public boolean isValid() {
        return stageStructure != null;
    }

}
