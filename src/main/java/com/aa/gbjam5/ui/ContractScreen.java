/*
 * Runs a scripted contract-signing scene. It plays dialogue, slides a paper down, lets the player
 * draw into the pixmap of signatureImage, then slides everything away and starts the stage.
 * actStuff advances an integer phase each frame: 0→1→2→3→4, optionally 4→7→4, then 4→5→9→10. Each
 * phase waits for a dialogue advance, a tween position or a timer before moving on. Strokes come
 * from a scene2d pointer listener and from directional input with A/B held, and both share oldPos.
 * After enough ink and a confirm, the 80×30 signature region is packed into a base-32 string in
 * the game profile.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.dal.data.input.GamepadMetaButton;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.scenario.DialogueScenario;
import com.aa.gbjam5.logic.scenario.InstructionScenario;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.PauseTable;
import com.aa.gbjam5.ui.element.SignatureImage;
import com.aa.gbjam5.ui.generic.DialogueBox;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.input.mappings.InputState;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Sinus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

public class ContractScreen extends AbstractScreen {

  /**
   * Every tween of this screen runs on this manager, so actUIStageStuff can freeze slides and the
   * finger arrival while the pause menu is open.
   */
  TweenManager customTweenManager = new TweenManager();

  Image contractImage;
  SignatureImage signatureImage;
  Image federImage;
  Image fingerImage;

  /**
   * Cells of the instruction root table: left holds the chosen input's how-to panel, right holds
   * its confirm panel.
   */
  private Cell leftCell;
  private Cell rightCell;

  /**
   * Handed to changeColorSchemaToDynamicIndex in show; the no-argument constructor passes 0.
   */
  private float colorTransitionDurationFrames;

  GBJamNavigationScreen navigationScreen;
  private PauseTable pauseTable;

  /**
   * Last stroke point in signatureImage-local coordinates with y pointing up. Both input paths
   * read and write it, so the next line always starts where the latest movement of either path
   * ended.
   */
  final Vector2 oldPos = new Vector2();

  /**
   * Movement per unit of delta for directional input; drawing uses the slower 0.7, half the free
   * speed.
   */
  private float federMoveSpeed = 1.4f;
  private float federMoveSpeedDrawing = 0.7f;
  private Sinus fingerSway = new Sinus(0.02f);
  private final Vector2 fingerOffset = new Vector2(10f, 10f);
  /**
   * Counted in the same units as delta: instructions appear after 50, the confirm panel 150 after
   * enough ink, and the reminder after 600 without enough ink.
   */
  private Timer showInstructionsDelay = new Timer(50, false);
  private Timer showConfirmInstructionsDelay = new Timer(150, false);
  private Timer gentleReminderDelay = new Timer(600, false);
  private boolean confirmPossible;
  private boolean fingerFullyThere;
  private boolean drawnEnough;

  /**
   * Offset of the highlight box from signatureAnchor, giving a bottom-left corner of (107+6, 18+3)
   * = (113, 21).
   */
  private static Vector2 HIGHLIGHT_OFFSET = new Vector2(6,3);
  private Timer blinkTimer = new Timer(30, false);
  private boolean blink;

  private GBTable mouseLeftTable;
  private GBTable mouseRightTable;
  private GBTable touchLeftTable;
  private GBTable touchRightTable;
  private GBTable keyLeftTable;
  private GBTable keyRightTable;
  private GBTable gpadLeftTable;
  private GBTable gpadRightTable;

  private GBTable highlightArea;
  /**
   * Only "input-setup-mk" and "input-setup-k" are recognised; any other non-null value selects the
   * gamepad panels.
   */
  private String inputPreference;
  private boolean gentlyReminded;
  /**
   * Bottom-left of the 80×30 area that is counted and encoded. signatureLine (126, 32) is where
   * the drawing cursor starts.
   */
  private Vector2 signatureAnchor = new Vector2(107,18);
  final Vector2 signatureLine = new Vector2(107+7+12,18+14);

  /**
   * Scene step driven by actStuff; values 6 and 8 are never used.
   */
  int phase;
  DialogueBox dialogueBox;
  /**
   * Set by the confirm callback shared by all on-screen confirm buttons and read only in phase 4.
   */
  private boolean confirmButtonPressed;

  /**
   * Previous frame's draw flag, used to detect the release of the draw button.
   */
  private boolean wasDrawing;

  public ContractScreen() {
    this(0);
  }

  /**
   * The signature listener below refers to federImage, which is assigned further down. This works
   * because signatureImage stays Touchable.disabled until phase 3.
   */
  public ContractScreen(float colorTransitionDurationFrames) {
    super(false);
    this.colorTransitionDurationFrames = colorTransitionDurationFrames;

    //Init navigation screen
    navigationScreen = new GBJamNavigationScreen(this);
    menuNavigator.setSingleNavigationScreen(navigationScreen);

    contractImage = AnimationImage.create("contract_paper");
    contractImage.setVisible(false);
    contractImage.setTouchable(Touchable.disabled);
    contractImage.addListener(new ClickListener() {

      @Override
      public boolean mouseMoved(InputEvent event, float x, float y) {
        return super.mouseMoved(event, x, y);
      }
    });
    stage.addActor(contractImage);

    signatureImage = new SignatureImage(240, 160);
    signatureImage.setTouchable(Touchable.disabled);
    // Pointer path: hovering moves federImage, pressing stamps a dot, and dragging draws a line
    // from oldPos, all in coordinates local to signatureImage.
    signatureImage.addListener(new ClickListener() {

      @Override
      public boolean mouseMoved(InputEvent event, float x, float y) {
        federImage.setVisible(true);
        // Align.center places the middle of federImage on the pointer; local x/y are shifted by
        // the image origin to get stage coordinates.
        federImage.setPosition(signatureImage.getX() + x, signatureImage.getY() + y, Align.center);
        oldPos.set(x, y);
        return super.mouseMoved(event, x, y);
      }

      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        boolean ret = super.touchDown(event, x, y, pointer, button);
        // Only a press accepted by ClickListener stamps a dot, so a second pointer or a rejected
        // button draws nothing.
        if(ret)
        {
          federImage.setVisible(true);
          federImage.setPosition(signatureImage.getX() + x, signatureImage.getY() + y, Align.center);
          oldPos.set(x, y);
          Pixmap pixmap = signatureImage.getPixmap();
          pixmap.setColor(0,0,0,1);
          // Pixmap rows count down from the top while scene2d y counts up, so y is flipped. With a
          // height of 160, local y 32 becomes row 128.
          pixmap.fillCircle( (int) oldPos.x, (int) (pixmap.getHeight() - oldPos.y), 1);
          updateTexture();
        }
        return ret;
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        SoundManager.play(SoundLibrary.PEN_STROKES);
      }

      @Override
      public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        federImage.setVisible(true);
        federImage.setPosition(signatureImage.getX() + x, signatureImage.getY() + y, Align.center);
        Pixmap pixmap = signatureImage.getPixmap();
        pixmap.setColor(0, 0, 0, 1);
        // Joins the previous point to the current one; oldPos is updated only afterwards, so
        // successive drags chain into one stroke.
        pixmap.drawLine((int) oldPos.x, (int) (pixmap.getHeight() - oldPos.y), (int) x, (int) (pixmap.getHeight() - y));
        updateTexture();
        oldPos.set(x, y);
      }
    });
    stage.addActor(signatureImage);

    federImage = AnimationImage.create("contract_feder");
    federImage.setTouchable(Touchable.disabled);
    federImage.setVisible(false);
    stage.addActor(federImage);

    fingerImage = AnimationImage.create("contract_hand");
    fingerImage.setTouchable(Touchable.disabled);
    fingerImage.setVisible(false);
    stage.addActor(fingerImage);

    dialogueBox = new DialogueBox(this, null);
    dialogueBox.setPosition(120, 80, Align.center);
    stage.addActor(dialogueBox);
    // Dialogue starts at construction so the intro is already running when the screen is shown.
    clearColor = 0;
    phase = 0;
    dialogueBox.setVisible(true);
    var d = createContactDialogueData("contract.intro");
    dialogueBox.startMessage(d);

    // Runs last because it registers dialogueBox with the pause table.
    initPause();
  }

  @Override
  public void show() {
    super.show();
    GBJamGame.colorMaster.changeColorSchemaToDynamicIndex(121, colorTransitionDurationFrames);
    MusicManager.getInstance().play(MusicLibrary.CONTRACT_MUSIC);
  }

  private void initPause() {
    pauseTable = new PauseTable();
    // START toggles pause in both the "" and "Standard" navigation groups.
    navigationScreen.setGroupAction("", pauseTable.onTogglePauseWithKeyboard, MenuAction.START);
    navigationScreen.setGroupAction("Standard", pauseTable.onTogglePauseWithKeyboard, MenuAction.START);
    pauseTable.onQuit = PauseTable.defaultQuitCallback();
    pauseTable.onOptions = PauseTable.defaultOptionsCallback(this);
    pauseTable.pauseChanged.register(dialogueBox);
    pauseTable.initPause(this, menuNavigator, navigationScreen, stage);
  }

  public void considerInputPreference(String inputPreference) {
    this.inputPreference = inputPreference;
  }

  /**
   * Builds all four input-specific panel pairs up front; showLeftInstructions later places one
   * pair into the cells. Root cells are 55 + 140 + 50 = 245 wide and 160 tall, with the middle
   * cell left empty over the contract.
   */
  private void createInstructionsUI() {
    GBTable rootTable = new GBTable(this);
    leftCell = rootTable.add().size(55, 160);
    rootTable.add().size(140, 160);
    rightCell = rootTable.add().size(50, 160);

    // Hovering with the mouse no longer moves focus between the confirm buttons.
    navigationScreen.setAllowMouseHoverChangeFocus(false);
    // One callback instance is shared by every confirm button, so any panel's button sets the same
    // flag.
    var confirm = new UICallback() {
      @Override
      public void execute() {
        confirmButtonPressed = true;
      }
    };

    mouseLeftTable = new GBTable(this);
    mouseLeftTable.setBackground("panel");
    mouseLeftTable.setTouchable(Touchable.disabled);
    var lab = new GBLabel("contract.instruction.mouse", GBJamGame.skin)
        .register(this);
    lab.setAlignment(Align.center);
    lab.setWrap(true);
    mouseLeftTable.add(lab).width(53).align(Align.center).row();
    mouseRightTable = new GBTable(this);
    mouseRightTable.setTouchable(Touchable.childrenOnly);
    GBTextButton confirmButton =
        new GBTextButton("contract.instruction.confirm", GBJamGame.skin)
            .register(this);
    confirmButton.addIconFromMappingIcons(23);
    NavigationNode.create(navigationScreen, confirmButton, confirm);
    navigationScreen.unselect();
    mouseRightTable.add(confirmButton).padTop(32);

    touchLeftTable = new GBTable(this);
    touchLeftTable.setBackground("panel");
    touchLeftTable.setTouchable(Touchable.disabled);
    lab = new GBLabel("contract.instruction.touch", GBJamGame.skin)
        .register(this);
    lab.setAlignment(Align.center);
    lab.setWrap(true);
    touchLeftTable.add(lab).width(53).align(Align.center).row();
    touchRightTable = new GBTable(this);
    touchRightTable.setTouchable(Touchable.childrenOnly);
    confirmButton =
        new GBTextButton("contract.instruction.confirm", GBJamGame.skin)
            .register(this);
    confirmButton.addIconFromMappingIcons(23);
    NavigationNode.create(navigationScreen, confirmButton, confirm);
    navigationScreen.unselect();
    touchRightTable.add(confirmButton).padTop(32);

    keyLeftTable = new GBTable(this);
    keyLeftTable.setBackground("panel");
    keyLeftTable.setTouchable(Touchable.disabled);
    keyLeftTable.addL("contract.instruction.move").row();
    Table buttonsTable = new Table(GBJamGame.skin);
    ObjectMap<InputState, Actor> hoardButtons = new ObjectMap<>();
    buttonsTable.add(InstructionScenario.createTutButton("up", GBAction.UP,
        hoardButtons)).space(2).colspan(3).row();
    buttonsTable.add(InstructionScenario.createTutButton("left", GBAction.LEFT,
        hoardButtons)).space(2);
    buttonsTable.add(InstructionScenario.createTutButton("down", GBAction.DOWN,
        hoardButtons)).space(2);
    buttonsTable.add(InstructionScenario.createTutButton("right", GBAction.RIGHT,
        hoardButtons)).space(2).row();
    keyLeftTable.add(buttonsTable).pad(2).align(Align.center).row();
    keyLeftTable.addL("contract.instruction.draw").pad(4).padTop(16).row();
    Actor spaceKey = AnimationImage.create("spacebar");
    keyLeftTable.add(spaceKey).row();

    keyRightTable = new GBTable(this);
    keyRightTable.setBackground("panel");
    keyRightTable.setTouchable(Touchable.childrenOnly);
    confirmButton =
        new GBTextButton("contract.instruction.confirm", GBJamGame.skin);
    confirmButton.addIconFromMappingIcons(23);
    NavigationNode.create(navigationScreen, confirmButton, confirm);
    navigationScreen.unselect();
    Actor enterKey = AnimationImage.create("enter");
    keyRightTable.add(enterKey).padTop(32).row();
    keyRightTable.add(confirmButton);

    gpadLeftTable = new GBTable(this);
    gpadLeftTable.setBackground("panel");
    gpadLeftTable.setTouchable(Touchable.disabled);
    gpadLeftTable.addL("contract.instruction.move").row();
    buttonsTable = new Table(GBJamGame.skin);
    // One prompt image is made for each button the mapping profile returns.
    var set = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile()
        .filterButtonsForAction(GBAction.A,
            GamepadMetaButton.L_STICK, GamepadMetaButton.DPAD, GamepadMetaButton.R_STICK);
    for(var button : set) {
      // A new sheet instance per button lets each image keep its own current animation.
      var animationSheet =
          AnimationsLoader.getInstance()
              .getAnimationSheetInstance("analog_prompts");
      animationSheet.setCurrentAnimation(GBJamGame.getCurrentGamepadLayoutMapping().mapCodeToIdentifier(button));
      buttonsTable.add(new AnimationImage(animationSheet));
    }
    gpadLeftTable.add(buttonsTable).pad(0).align(Align.center).row();
    gpadLeftTable.addL("contract.instruction.draw").pad(4).padTop(16).row();
    Actor gpadA = AnimationImage.create("gamepad_face_button", "down");
    gpadLeftTable.add(gpadA).row();

    gpadRightTable = new GBTable(this);
    gpadRightTable.setBackground("panel");
    gpadRightTable.setTouchable(Touchable.childrenOnly);
    confirmButton =
        new GBTextButton("contract.instruction.confirm", GBJamGame.skin);
    NavigationNode.create(navigationScreen, confirmButton, confirm);
    navigationScreen.unselect();
    Actor gpadX = AnimationImage.create("gamepad_face_button", "left");
    gpadRightTable.add(gpadX).padTop(32).row();
    gpadRightTable.add(confirmButton);

    // The root table spans the stage, and its three fixed cells lay out left to right.
    rootTable.setFillParent(true);
    stage.addActor(rootTable);
    rootTable.pack();
  }

  /**
   * Chooses which panel pair to show. An explicit preference wins; without one, a needed mouse
   * pointer gives mouse panels, otherwise keyboard unless a gamepad is in use. Example: null
   * preference, no pointer needed, gamepad in use → both flags false → gamepad panels.
   */
  private void showLeftInstructions() {
    //Determine table, gamepad when neither mouse nor keyboard
    boolean mouse = false;
    boolean key = false;
    if(inputPreference != null) {
      if(inputPreference.equals("input-setup-mk")) {
        mouse = true;
      }
      else if(inputPreference.equals("input-setup-k")) {
        key = true;
      }
    }
    else {
      if(GBJamGame.isMousePointerNeeded()) {
        mouse = true;
      }
      else {
        if(!GBJamGame.isGamepadCurrentlyInUse()) {
          key = true;
        }
      }
    }

    // On mobile the touch panels are used whatever the flags say.
    if (GBJamGame.isMobile()) {
      leftCell.setActor(touchLeftTable);
      rightCell.setActor(touchRightTable);
    }
    else { // Desktop
      if (mouse) {
        leftCell.setActor(mouseLeftTable);
        rightCell.setActor(mouseRightTable);
      }
      else {
        if(key) {
          leftCell.setActor(keyLeftTable);
          rightCell.setActor(keyRightTable);
        }
        else {
          leftCell.setActor(gpadLeftTable);
          rightCell.setActor(gpadRightTable);
        }
      }
    }
    // Confirm panels stay hidden until enough ink is drawn. All four are hidden because only one
    // of them is in the cell.
    touchRightTable.setVisible(false);
    mouseRightTable.setVisible(false);
    gpadRightTable.setVisible(false);
    keyRightTable.setVisible(false);
  }

  private void showRightInstructions ()
  {
    touchRightTable.setVisible(true);
    mouseRightTable.setVisible(true);
    gpadRightTable.setVisible(true);
    keyRightTable.setVisible(true);
  }

  /**
   * Empty cells let the null check in phase 4 call showLeftInstructions again later.
   */
  private void clearInstructions() {
    leftCell.setActor(null);
    rightCell.setActor(null);
  }

  /**
   * Box is 8·7+12 = 68 by 8·3 = 24 at (113, 21); phase 4 alternates its background while it
   * exists.
   */
  public void showSigningAreaHighlight() {
    highlightArea = new GBTable(this);
    highlightArea.setTouchable(Touchable.disabled);
    highlightArea.setBackground("border4");
    highlightArea.setSize(8 * 7 + 12, 8 * 3);
    highlightArea.setPosition(signatureAnchor.x + HIGHLIGHT_OFFSET.x, signatureAnchor.y + HIGHLIGHT_OFFSET.y, Align.bottomLeft);
    stage.addActor(highlightArea);
  }

  private void updateTexture() {
    signatureImage.updateTexture();
  }

  /**
   * Rebuilds the signature texture from the pixmap; resume calls it so strokes survive the app
   * being resumed.
   */
  public void onRestoreContext() {
    signatureImage.fullyReloadTexture();
  }

  @Override
  public void resume() {
    super.resume();
    onRestoreContext();
  }

  @Override
  public void dispose() {
    super.dispose();
    // signatureImage is disposed here in addition to what the base screen releases.
    signatureImage.dispose();
  }

  /**
   * Accept, back or a fresh left mouse click all count as advancing dialogue.
   */
  private boolean advanceInput() {
    if (InPut.somehowPressed(MenuAction.ACCEPT)
        || InPut.somehowPressed(MenuAction.BACK) || Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
      return true;
    }
    return false;
  }

  @Override
  protected void actUIStageStuff(float delta) {
    // Tweens stop while paused, so a slide in progress halts and continues on unpause.
    if (!pauseTable.isPaused()) {
      customTweenManager.update(delta);
    }

    super.actUIStageStuff(delta);
  }

  @Override
  protected void actStuff(float delta) {

    super.actStuff(delta);

    // The pause state is updated before the check below, so a pause toggle takes effect in the
    // same frame.
    pauseTable.actState();
    setMenuPointerVisibility(pauseTable.isPaused());

    if (!pauseTable.isPaused()) {
      switch (phase) {
        case 0:
          // Input is ignored while text is still being shown; once nextTextBox returns true the
          // message is over and the scene moves on.
          if (advanceInput() && !dialogueBox.talking) {
            if (dialogueBox.nextTextBox()) {
              dialogueBox.setVisible(false);
              // we slide down the contract:
              SoundManager.play(SoundLibrary.PAPER_SLIDING);
              contractImage.setVisible(true);
              // The contract starts 200 above its final spot and tweens to (0, 0) over 60.
              contractImage.setPosition(0, 200);
              Timeline.createSequence().push(
                      Tween.to(contractImage, 3, 60).target(0, 0))
                  .start(customTweenManager);
              phase = 1;
            }
          }
          break;
        case 1: //Wait contract arrives
          // The threshold is reached before the tween ends, so the reassurance starts while the
          // paper settles.
          if (contractImage.getY() <= 10) {
            phase = 2;
            dialogueBox.setVisible(true);
            var d = createContactDialogueData("contract.reassure");
            dialogueBox.startMessage(d);
          }
          break;
        case 2: // Wait for confirmation
          if (advanceInput() && !dialogueBox.talking) {
            if (dialogueBox.nextTextBox()) {
              dialogueBox.setVisible(false);
              federImage.setVisible(true);
              federImage.setPosition(0, 200);
              Timeline.createSequence().push(
                  Tween.to(federImage, 9, 60)
                      .target(signatureLine.x, signatureLine.y)).start(customTweenManager);
              phase = 3;
            }
          }
          break;
        case 3: //Wait feder arrives
          // Passes once the centre is below 32 + 10 = 42.
          if (federImage.getY(Align.center) < signatureLine.y + 10) {
            contractImage.setTouchable(Touchable.enabled);
            signatureImage.setTouchable(Touchable.enabled);
            // Starts keyboard/gamepad strokes where federImage rests.
            oldPos.set(signatureLine);
            phase = 4;
            createInstructionsUI();
          }
          break;
        case 4: //Signing
          //Show highlight rect:
          if(highlightArea != null) {
            // Switches the highlight between border4 and border5 whenever blinkTimer fires.
            if(blinkTimer.advanceAndCheckTimer(delta)) {
              blinkTimer.reduceTimerOnce();
              blink = ! blink;
              if(blink) {
                highlightArea.setBackground("border4");
              }
              else {
                highlightArea.setBackground("border5");
              }
            }
          }

          // The sway runs only after the finger tween's callback, so it never fights the arrival
          // tween.
          if(fingerFullyThere) {
            fingerSway.act(delta);
            fingerImage.setPosition(fingerOffset.x + fingerSway.value() * 5,
                fingerOffset.y + fingerSway.valueWithOtherFrequency(0.7f) * 5);
          }

          if(showInstructionsDelay.advanceAndCheckTimer(delta)) {
            //Show instructions UI
            if (leftCell.getActor() == null) {
              showLeftInstructions();
            }
          }

          Pixmap pixmap = signatureImage.getPixmap();
          // A fresh press stamps a dot, so a tap without movement still leaves ink.
          if (InPut.playerOne().isPressed(GBAction.A) || InPut.playerOne().isPressed(GBAction.B)
          || InPut.contractPlayerOne().isPressed(GBAction.A)) {
            pixmap.setColor(0, 0, 0, 1);
            pixmap.fillCircle((int) oldPos.x, (int) (pixmap.getHeight() - oldPos.y), 1);
            updateTexture();
          }

          // Local copy, so the slower drawing speed applies only to this frame.
          float federMoveSpeed = this.federMoveSpeed;
          boolean draw = false;
          if (InPut.playerOne().isDown(GBAction.A) || InPut.playerOne().isDown(GBAction.B)
              || InPut.contractPlayerOne().isDown(GBAction.A)) {
            draw = true;
            federMoveSpeed = federMoveSpeedDrawing;
          }
          Vector2 vec = new Vector2();
          Vector2 uselessVec = new Vector2();
          // Only the first input vector moves the cursor; the second is ignored.
          Player.retrieveInputVectors(InPut.playerOne(), vec, uselessVec);

          // Dead zone: stick noise below length 0.125 neither moves nor draws.
          if(vec.len() > 0.125f) {

            Vector2 newPos = oldPos.cpy().mulAdd(vec, federMoveSpeed * delta);
            // Keeps the cursor within x 60…190 and y 12…148. Example: oldPos (126, 32), vec (1,
            // 0), delta 1, drawing → (126.7, 32).
            newPos.x = MathUtils.clamp(newPos.x, 30 + 30, 30 + 160);
            newPos.y = MathUtils.clamp(newPos.y, 0 + 12, 0 + 160 - 12);
            if(draw) {
              pixmap.setColor(0, 0, 0, 1);
              pixmap.drawLine((int) oldPos.x, (int) (pixmap.getHeight() - oldPos.y), (int) newPos.x,
                  (int) (pixmap.getHeight() - newPos.y));
              updateTexture();
            }
            oldPos.set(newPos);
            // The cursor is stored locally, so the image origin is added to place federImage on
            // the stage.
            federImage.setPosition(oldPos.x + signatureImage.getX(), oldPos.y + signatureImage.getY(), Align.center);
          }

          // The stroke sound plays once, on the frame the draw button is released.
          if (!draw && wasDrawing) {
            SoundManager.play(SoundLibrary.PEN_STROKES);
          }
          wasDrawing = draw;

          if (!drawnEnough) {
            // Counts inked pixels in the 80×30 area from column 107 and row H−48, where H is the
            // pixmap height. More than 36 of the 2400 pixels is enough.
            if(countPixelsColored(pixmap, (int) signatureAnchor.x, pixmap.getHeight() - (int) (signatureAnchor.y + 30), 80, 30)>36) {
              drawnEnough = true;
            }
            else
            {
              //Kindly remind player to sign:
              if(!gentlyReminded && gentleReminderDelay.advanceAndCheckTimer(delta)) {
                gentlyReminded = true;
                phase = 7;
                //Hide instructions:
                clearInstructions();
                //Show Gecko
                dialogueBox.setVisible(true);
                var d = createContactDialogueData("contract.help");
                dialogueBox.startMessage(d);

              }
            }
          }
          else {
            if(!confirmPossible) {
              // The confirm panel appears only after enough ink plus a further 150-unit delay.
              if (showConfirmInstructionsDelay.advanceAndCheckTimer(delta)) {
                confirmPossible = true;
                showRightInstructions();
              }
            }
          }
          // START, SELECT on the contract input, or an on-screen confirm button ends signing.
          if(confirmPossible) {
            if (InPut.playerOne().isPressed(GBAction.START) || InPut.contractPlayerOne().isPressed(GBAction.SELECT) ||
                confirmButtonPressed) {
              signatureImage.setTouchable(Touchable.disabled);
              federImage.setVisible(false);
              //Compute saved picture:
              GBJamGame.gameSave.gameProfile.signature =
                  encodePixmapBase32(pixmap, (int) signatureAnchor.x,
                      pixmap.getHeight() - (int) (signatureAnchor.y + 30), 80, 30);
              //Hide instructions:
              clearInstructions();
              if(highlightArea!= null) {
                highlightArea.remove();
              }
              //Show Gecko
              phase = 5;
              dialogueBox.setVisible(true);
              var d = createContactDialogueData("contract.done");
              dialogueBox.startMessage(d);
              GBJamGame.unlockAchievement(Achievement.CONTRACT_SIGNED, false);
            }
          }
          break;
        // The contract, signature and finger move up 200 together over 40, keeping their relative
        // layout.
        case 5: //Wait confirmation to slide everything up
          if (advanceInput() && !dialogueBox.talking) {
            if (dialogueBox.nextTextBox()) {
              dialogueBox.setVisible(false);
              Timeline.createParallel().
                  push(Tween.to(contractImage, 3, 40)
                      .targetRelative(0, 200)
                  ).
                  push(Tween.to(signatureImage, 3, 40)
                      .targetRelative(0, 200)
                  ).
                  push(Tween.to(fingerImage, 3, 40)
                      .targetRelative(0, 200)
                  ).
                  start(customTweenManager);

              phase = 9;
            }
          }
          break;
        // The finger drops from y 200 to fingerOffset; the callback then sets fingerFullyThere,
        // and the highlight is shown before returning to signing.
        case 7: //Wait reminder is read, then bring the finger
          if (advanceInput() && !dialogueBox.talking) {
            if (dialogueBox.nextTextBox()) {
              dialogueBox.setVisible(false);
              fingerImage.setVisible(true);
              fingerImage.setPosition(0, 200);
              Timeline.createSequence().push(
                  Tween.to(fingerImage, 3, 60)
                      .target(fingerOffset.x, fingerOffset.y)).
                  push(Tween.call(new UICallback() {
                    @Override public void execute() {
                      fingerFullyThere = true;
                    }
                  })).
                  start(customTweenManager);

              showSigningAreaHighlight();
              phase = 4;
            }
          }
          break;
        case 9: //Wait contract has slid away
          // Triggers once the contract has moved most of the 200 upward.
          if (contractImage.getY() > 190) {
            phase = 10;
            dialogueBox.setVisible(true);
            var d = createContactDialogueData("contract.outro");
            dialogueBox.startMessage(d);
          }
          break;
        case 10: //Gecko continue talking, we switch to the world when we advance text
          if (advanceInput() && !dialogueBox.talking) {
            if (dialogueBox.nextTextBox()) {
              dialogueBox.setVisible(false);
              // Leaving the screen happens only after the outro's last text box.
              GBJamGame.startStage(GBJamGame.gameSave.gameProfile, 0, 0);
            }
          }
          break;
      }
    }

    // Debug: encode the signature, print it and decode it back
    if (Gdx.input.isKeyJustPressed(Input.Keys.U)) {
      Pixmap pixmap = signatureImage.getPixmap();
      String s = encodePixmapBase32(pixmap, (int) signatureAnchor.x,
          pixmap.getHeight() - (int) (signatureAnchor.y + 30), 80, 30);

      System.out.println("s = " + s);
      decodePixmapBase32(pixmap, s,  (int) signatureAnchor.x,
          pixmap.getHeight() - (int) (signatureAnchor.y + 30), 80, 30);
      updateTexture();
    }
  }

  private DialogueData createContactDialogueData(String gckContract) {
    return DialogueScenario.getGeckoTalking(gckContract);
  }

  /**
   * Counts pixels in a w×h block at pixmap column x, row y. getPixel returns RGBA8888, so the low
   * byte tested is alpha and any non-transparent pixel counts.
   */
  public static int countPixelsColored(Pixmap pixmap, int x, int y, int w, int h) {
    int ret = 0;
    for (int j = 0; j < h; ++j) {
      for (int i = 0; i < w; ++i) {
        ret += (pixmap.getPixel(i + x, j + y)&0xFF) != 0 ? 1 : 0;
      }
    }
    return ret;
  }

  /**
   * Scans the block row by row and packs each run of five pixels into one base-32 digit, first
   * pixel in the lowest bit. Example: on, on, off, on, off → 1+2+8 = 11 → "b". If w·h is not a
   * multiple of five, the last partial group is not written.
   */
  public static String encodePixmapBase32(Pixmap pixmap, int x, int y, int w, int h) {
    StringBuilder sb = new StringBuilder(200);
    int currentDigit = 0;
    int currentBinaryDigit = 0;
    for (int j = 0; j < h; ++j) {
      for (int i = 0; i < w; ++i) {
        currentDigit +=
            ((pixmap.getPixel(i + x, j + y) & 0xFF) != 0 ? 1 : 0) << currentBinaryDigit;
        currentBinaryDigit++;
        if(currentBinaryDigit>=5)
        {
          sb.append(Integer.toString(currentDigit, 32));
          currentDigit = 0;
          currentBinaryDigit = 0;
        }
      }
    }
    return sb.toString();
  }

  /**
   * Reverses encodePixmapBase32. The whole pixmap is cleared to transparent, then each digit's
   * five bits are drawn left to right from its lowest bit. Example: "b" = 11 sets pixels 0, 1 and
   * 3 of its group. A character outside base 32 makes Integer.parseInt throw
   * NumberFormatException.
   */
  public static void decodePixmapBase32(Pixmap pixmap, String s, int x, int y, int w, int h) {
    pixmap.setColor(0, 0, 0, 0);
    pixmap.fill();
    pixmap.setColor(0, 0, 0, 1);
    int currentDigit;
    int localX = 0;
    int localY = 0;
    for (int l = 0; l < s.length(); l++) {
      currentDigit = Integer.parseInt(String.valueOf(s.charAt(l)), 32);

      // Each bit test is followed by a one-pixel step, so the five bits map to five adjacent
      // columns.
      if((currentDigit & 1)!=0) //If first bit is on
      {
        pixmap.drawPixel(localX + x, localY + y);
      }
      localX++;

      if((currentDigit & 2)!=0)
      {
        pixmap.drawPixel(localX + x, localY + y);
      }
      localX++;

      if((currentDigit & 4)!=0)
      {
        pixmap.drawPixel(localX + x, localY + y);
      }
      localX++;

      if((currentDigit & 8)!=0)
      {
        pixmap.drawPixel(localX + x, localY + y);
      }
      localX++;

      if((currentDigit & 16)!=0)
      {
        pixmap.drawPixel(localX + x, localY + y);
      }
      localX++;
      // Row wrap is checked only after each group of five, which matches widths that are multiples
      // of five such as 80. Characters after the last row are ignored.
      if(localX >= w)
      {
        localX = 0;
        localY++;
        if(localY>=h)
        {
          return;
        }
      }
    }

  }
}
