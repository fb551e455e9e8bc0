/*
 * Builds one virtual stick, either movement or aiming, from a JoyStickListener over a hit area
 * chosen by screen position index, optionally with a second listener over the same area bound to
 * an AndroidButton. initScreen creates the visuals on the screen's mobile input stage: a base area
 * button, a dash-cancel icon and a stick actor whose drawing is handed to the listener. All three
 * are tracked in relevantActors so applyConfig can reapply alpha and scale from the settings. On
 * gameplay screens, act runs each frame, rotating the base with the player's surface normal and
 * switching skin styles for dash aiming, movement or weapon aim.
 */
package com.aa.gbjam5.ui.generic.mobile;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.data.input.AndroidButton;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.tonigdx.maths.SecondOrderDynamics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class SwipeControls extends MobileControlElement {

    /**
     * Stick centre captured at the end of initScreen, where the particle burst spawns when the
     * visuals are shown.
     */
    private final Vector2 fancyLocation = new Vector2();
    /**
     * Horizontal and vertical spread passed to Particles.cool for that burst.
     */
    private float effectStretchX = 120, effectStretchY = 80;

    private GBManager gbManager;
    /**
     * Besides the area style and X-axis priority, this type decides which screen-space and dash
     * settings act applies, and it is matched against the type given to
     * setMobileVisualizationVisibility.
     */
    private int visualizationType;

    /**
     * Actors whose alpha applyConfig resets. It is cleared at the start of each initScreen so
     * actors from an earlier screen are dropped.
     */
    private Array<Actor> relevantActors = new Array<>();

    public SwipeControls(VirtualJoystick virtualStickTarget, int visualizationType, int screenSpacePosIndex, boolean springyButton, float deadZone, float maxZone, AndroidButton calculateButton) {
        // Same as the full constructor with precise dash aiming turned off.
        this(virtualStickTarget, visualizationType, screenSpacePosIndex, springyButton, deadZone, maxZone, calculateButton, false);
    }

    public SwipeControls(VirtualJoystick virtualStickTarget, int visualizationType, int screenSpacePosIndex, boolean springyButton, float deadZone, float maxZone, AndroidButton calculateButton, boolean preciseAim) {
        // Both the hit area and the stick centre come from the same screen position index, so the
        // drawn stick sits inside its touch region.
        Rectangle leftHitArea = MobileControlElement.getHitArea(screenSpacePosIndex);
        swipeListener = new JoyStickListener(leftHitArea, springyButton, deadZone, maxZone, visualizationType);
        swipeListener.setDirectionOverride(virtualStickTarget);
        swipeListener.updateStickCenter(MobileControlElement.getStickCenterOfArea(screenSpacePosIndex, true));

        this.visualizationType = visualizationType;
        // visualization type 1 is the movement stick, 3 the aiming stick
        swipeListener.prioritizeXAxis = visualizationType == 1;

        addMobileClickListener(swipeListener);

        swipeListener.setPreciseDashAiming(preciseAim);

        if(calculateButton != null) {
            // A separate rectangle from the same index, so the button listener covers the same
            // region without sharing the object with the stick listener.
            Rectangle leftHitArea2 = MobileControlElement.getHitArea(screenSpacePosIndex);
            buttonListener = new AnyPointerOverAreaListener(leftHitArea2, calculateButton);
            addMobileClickListener(buttonListener);
        }
    }

    @Override
    public void applyConfig() {
        GameSettings settings = GBJamGame.gameSave.gameSettings;
        float alphaOfControls = settings.mobileOverlayAlpha;
        float scaleOfControls = settings.mobileOverlayScale;

        float ppcX = TouchControls.getTruePPCX();

        // :) ugly bit of logic
        if(GBJamGame.getCurrentScreen().mobileOverlayFBOActive()) {
            alphaOfControls = 1f;
        }

        // ;( this is rare but it may be needed to see the inputs
        if(GBJamGame.touchControls.overrideVisibility) {
            alphaOfControls = 1f;
        }

        // Either override above wins over the user's alpha setting, and the result is pushed to
        // every tracked actor.
        for (Actor actor : relevantActors) {
            actor.setColor(1, 1, 1, alphaOfControls);
        }

        if(buttonArea != null) {
            // ppcX / 42 gives the scale of the stick base
            float buttonScale = (ppcX / 42f) * scaleOfControls;
            // Worked example: ppcX 84 with overlay scale 1.5 gives (84 / 42) * 1.5 = 3.
            buttonArea.setScale(buttonScale);
            stickButton.setScale(buttonScale);

            // Called after the actors are rescaled, so the listener can pick up the new overlay
            // scale.
            swipeListener.updateScale();
        }
    }

    @Override
    public void initScreen(AbstractScreen screen) {
        relevantActors.clear();

        Stage inputStage = screen.getMobileInputStage();

        if(screen instanceof GameplayScreen) {
            gbManager = ((GameplayScreen) screen).getGbManager();
            // The style depends on whether the world's clear colour is 0, and the registered
            // handler repeats the check on every later world load.
            swipeListener.updateStyle(gbManager.getLoadedWorldData().getClearColor() == 0);

            gbManager.worldDataWasLoaded.register((sender, worldData) -> {
                swipeListener.updateStyle(worldData.getClearColor() == 0);
            });
        }

        final float ppcX = TouchControls.getTruePPCX();

        GameSettings settings = GBJamGame.gameSave.gameSettings;
        float alphaOfControls = settings.mobileOverlayAlpha;
        float scaleOfControls = settings.mobileOverlayScale;

        // :) ugly bit of logic
        if(screen.mobileOverlayFBOActive()) {
            alphaOfControls = 1f;
        }

        // The root table fills the stage, while the visuals are added as freely positioned
        // children rather than laid-out cells.
        Table rootTable = new Table();
        rootTable.setFillParent(true);
        inputStage.addActor(rootTable);

        rootTable.pack();

        inputVisualTable = new Table(GBJamGame.skin);

        Vector2 centerOfStick = swipeListener.getCenterOfStick();

        String stickAreaDrawable = visualizationType == 3 ? "aim_area_style" : "move_area_style";
        buttonArea = new Button(GBJamGame.skin, stickAreaDrawable);
        // The base is 128x128 before scaling. With a scale of 2 it covers 256 px, and the centre
        // origin makes scaling and rotation pivot on the stick centre.
        buttonArea.setSize(128, 128);
        buttonArea.setColor(new Color(1, 1, 1, alphaOfControls));
        buttonArea.setTransform(true);
        float buttonScale = (ppcX / 42f) * scaleOfControls;
        buttonArea.setScale(buttonScale);
        buttonArea.setOrigin(Align.center);
        buttonArea.setPosition(centerOfStick.x, centerOfStick.y, Align.center);
        relevantActors.add(buttonArea);
        inputVisualTable.addActor(buttonArea);

        dashCancelIcon = AnimationImage.create("mobile_knob", "cancel");
        dashCancelIcon.setSize(32, 32);
        dashCancelIcon.setColor(new Color(1, 1, 1, alphaOfControls));
        dashCancelIcon.setScale(buttonScale);
        dashCancelIcon.setOrigin(Align.center);
        // The icon starts a quarter of the scaled base height below the centre, for example 128 *
        // 2 / 4 = 64 px. It stays hidden until act enters dash aiming.
        dashCancelIcon.setPosition(centerOfStick.x, centerOfStick.y - (buttonArea.getHeight() * buttonArea.getScaleY()) / 4f, Align.center);
        dashCancelIcon.setVisible(false);
        relevantActors.add(dashCancelIcon);
        inputVisualTable.addActor(dashCancelIcon);
        float kFrequency = 0.1f;
        float kDamping = 0.2f;
        float kResponse = 0.5f;
        // Spring that act drives toward a y target of 1 or 1.2 to make the icon's scale bounce. It
        // starts from zero.
        dashCancelIconVibe = new SecondOrderDynamics(kFrequency,kDamping,kResponse, Vector2.Zero);

        stickButton = new Button(GBJamGame.skin) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // the stick itself is drawn by the listener
                swipeListener.render(batch, swipeListener.getMaxZonePx() * GBJamGame.gameSave.gameSettings.mobileOverlayScale);
            }
        };
        stickButton.setSize(16, 16);
        stickButton.setTransform(true);
        buttonScale = (ppcX / 42f) * scaleOfControls;
        stickButton.setScale(buttonScale);

        // The scaled half size moves the bottom-left corner so the scaled stick centres on the
        // stick centre. For example, scale 2 gives a 32 px stick offset by 16 px each way.
        float halfSizeW = stickButton.getWidth() * stickButton.getScaleX() / 2f;
        float halfSizeH = stickButton.getHeight() * stickButton.getScaleY() / 2f;
        stickButton.setPosition(centerOfStick.x - halfSizeW, centerOfStick.y - halfSizeH, Align.bottomLeft);

        stickButton.setColor(new Color(1, 1, 1, alphaOfControls));
        relevantActors.add(stickButton);
        inputVisualTable.addActor(stickButton);

        rootTable.addActor(inputVisualTable);

        fancyLocation.set(centerOfStick);
    }

    private Table inputVisualTable;
    private Button stickButton;
    private JoyStickListener swipeListener;
    private AnyPointerOverAreaListener buttonListener;
    private SecondOrderDynamics dashCancelIconVibe;

    private Button buttonArea;
    private AnimationImage dashCancelIcon;

    private final Vector2 tempDir = new Vector2();

    @Override
    public void act(float delta) {
        super.act(delta);

        // gbManager is only set on gameplay screens, so act adds nothing beyond the superclass
        // elsewhere.
        if(gbManager != null) {
            Player player = gbManager.findPlayer();

            if(player != null) {
                if(buttonArea != null) {

                    Vector2 center = swipeListener.getCenterOfStick();

                    GameSettings gameSettings = GBJamGame.gameSave.gameSettings;
                    // Each screen-space option only affects its own stick: aiming for type 3,
                    // movement for the rest.
                    boolean relativeAiming = gameSettings.screenSpaceAiming && visualizationType == 3;
                    boolean relativeMovement = gameSettings.screenSpaceMovement && visualizationType != 3;
                    if(relativeAiming || relativeMovement) {
                        // While the player is off every surface, the base keeps whatever rotation
                        // it had last frame.
                        if(player.getAttachedSurface() != NoSurface.NO_SURFACE) {
                            final float rotationOfCamera = gbManager.getCameraRotation();

                            // Rotation is the surface normal's angle minus the camera rotation.
                            // For example, a normal at 90° with the camera at 30° gives 60°.
                            float rotDeg = player.getSurfaceNormal().angleDeg() - rotationOfCamera;
                            buttonArea.setRotation(rotDeg);
                            buttonArea.setPosition(center.x, center.y, Align.center);
                        }
                    } else {
                        buttonArea.setRotation(0);
                        buttonArea.setPosition(center.x, center.y, Align.center);
                    }

                    // Dash aiming is shown on the movement stick when aimDashWithMovement is set
                    // and on the aiming stick otherwise.
                    if((player.preciseDashAimMode && visualizationType == 1 && GBJamGame.gameSave.gameSettings.aimDashWithMovement)
                    || (player.preciseDashAimMode && visualizationType == 3 && !GBJamGame.gameSave.gameSettings.aimDashWithMovement))
                    {
                        buttonArea.setStyle(GBJamGame.skin.get("dash_area_style",Button.ButtonStyle.class));
                        dashCancelIcon.setVisible(true);
                        boolean cancelDash = !player.willDashOnRelease();
                        // The target is 1.2 when releasing now would not dash and 1 otherwise, and
                        // the spring smooths the jump between the two.
                        float dashCancelIconYTarget = cancelDash ? 1.2f : 1f;
                        Vector2 target = dashCancelIconVibe.Update(delta, new Vector2(0, dashCancelIconYTarget));

                        final float ppcX = TouchControls.getTruePPCX();
                        float buttonScale = (ppcX / 42f) * GBJamGame.gameSave.gameSettings.mobileOverlayScale;
                        dashCancelIcon.setScale(buttonScale * target.y);

                        // Starts from an up vector, rotates it with the base and scales it to a
                        // quarter of the base's scaled height. Subtracting it puts the icon below
                        // the centre in the base's own frame, for example 64 px straight down at
                        // rotation 0 with a 256 px base.
                        Vector2 offset = tempDir.set(0, 1);

                        offset.rotateDeg(buttonArea.getRotation());
                        offset.scl(buttonArea.getHeight() * buttonArea.getScaleY() / 4f);
                        dashCancelIcon.setRotation(buttonArea.getRotation());
                        dashCancelIcon.setPosition(center.x - offset.x, center.y - offset.y, Align.center);
                    } else if(visualizationType == 1) {
                        buttonArea.setStyle(GBJamGame.skin.get("move_area_style",Button.ButtonStyle.class));
                        dashCancelIcon.setVisible(false);

                        // Without screen-space movement the movement base is kept upright and
                        // centred.
                        if(!GBJamGame.gameSave.gameSettings.screenSpaceMovement) {
                            buttonArea.setRotation(0);
                            buttonArea.setPosition(center.x, center.y, Align.center);
                        }
                    } else if(visualizationType == 3) {
                        dashCancelIcon.setVisible(false);

                        if(player.isRiftZapping()) {
                            buttonArea.setStyle(GBJamGame.skin.get("aim_area_style",Button.ButtonStyle.class));
                        } else {
                            // The style name ends in the weapon's max aim cut to an int, so a max
                            // aim of 3.7 selects "aim_area_style3".
                            int style = (int)player.getWeapon().getMaxAim();
                            buttonArea.setStyle(GBJamGame.skin.get("aim_area_style" + style,Button.ButtonStyle.class));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setMobileVisualizationVisibility(AbstractScreen screen, int type, boolean visible, boolean fancyparticles) {
        // inputVisualTable is null until initScreen runs, and requests for the other stick type
        // are ignored.
        if(type == visualizationType && inputVisualTable != null) {
            // The burst fires only on a change from hidden to shown with fancy particles on, not
            // while the visuals stay visible.
            if(!inputVisualTable.isVisible() && visible && fancyparticles) {
                Particles.cool(screen.screenSpaceParticles, fancyLocation, effectStretchX, effectStretchY);
            }

            inputVisualTable.setVisible(visible);
        }
    }

    @Override
    public void resetInputVectors() {
        // Clears the stick listener's input state.
        swipeListener.reset();
    }
}
