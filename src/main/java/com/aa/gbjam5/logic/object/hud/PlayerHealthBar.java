/*
 * Shows the player's health and super-dash tokens as five health pieces and five token pieces
 * layered over a background frame, with a heart icon that beats faster as health falls. All pieces
 * are created at one shared position with their own pivots; act shows the pieces the player still
 * has and lets lost ones tumble away under gravity until far off-screen, while shaking the newest
 * token as a dash charges. act and showEffectsForChangedValues both record the shown counts, and
 * showEffectsForChangedValues compares against that record, so it only sees changes made since the
 * last of those calls.
 */
package com.aa.gbjam5.logic.object.hud;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PlayerHealthBar extends Table
{
    private Player tracked;
    private int currentShownHealth;
    private int currentShownTokens;

    private Image[] hpBars;
    private Image[] tokens;
    private final Vector2 hpBarPos;
    private int imageHeight = 64;
    
    private Vector2[] hpOrigins;
    private Vector2[] tokenOrigins;
    private AnimationImage heartIcon;
    private Vector2[] velocities;
    private Vector2[] velocitiesT;
    private Vector2 gravity;

    public PlayerHealthBar(Skin skin)
    {
        super(skin);
        // Pivot of each piece in pixels from the top of its 64-pixel-high image; the constructor
        // flips y into scene2d's bottom-up coordinates.
        hpOrigins = new Vector2[] { new Vector2(46, 39), new Vector2(42, 35), new Vector2(38, 31), new Vector2(34, 27),
                new Vector2(30, 23) };
        tokenOrigins = new Vector2[] { new Vector2(41, 44), new Vector2(37, 40), new Vector2(33, 36), new Vector2(29, 32),
                new Vector2(25, 28) };

        // Per-piece fall velocities, reset to (-1, 2) while a piece is held and integrated once it
        // is lost.
        velocities = new Vector2[5];
        velocitiesT = new Vector2[5];
        gravity = new Vector2(0, -0.1f);

        setTransform(true);

        hpBarPos = new Vector2(40, 37);

        Image bg = AnimationImage.createStaticImage("hpbar", 0);

        bg.setPosition(hpBarPos.x, hpBarPos.y, Align.center);
        addActor(bg);
        
        hpBars = new Image[5];
        tokens = new Image[5];
        for (int i = 0; i < 5; i++)
        {
            // Health piece i uses frame 5 - i of the "hpbar" sheet (frames 5 down to 1), and token
            // i below uses frame 11 - i; all start hidden until act finds the player has them.
            Image hpBar = AnimationImage.createStaticImage("hpbar", 5 - i);
            hpBar.setPosition(hpBarPos.x, hpBarPos.y, Align.center);
            Vector2 origin = hpOrigins[i];
            hpBar.setOrigin(origin.x, imageHeight - origin.y);
            hpBar.setVisible(false);
            addActor(hpBar);
            hpBars[i] = hpBar;
            velocities[i] = new Vector2();
        }

        for (int i = 0; i < 5; i++)
        {
            Image hpBar = AnimationImage.createStaticImage("hpbar", 11 - i);
            hpBar.setPosition(hpBarPos.x, hpBarPos.y, Align.center);
            Vector2 origin = tokenOrigins[i];
            hpBar.setOrigin(origin.x, imageHeight - origin.y);
            hpBar.setVisible(false);
            addActor(hpBar);
            tokens[i] = hpBar;
            velocitiesT[i] = new Vector2();
        }

        heartIcon = AnimationImage.create("hpbar_left_player", "heart");
        heartIcon.setPosition(hpBarPos.x, hpBarPos.y, Align.center);
        // Speed 0 stops automatic playback, so act steps the sheet itself.
        heartIcon.setPlaybackSpeed(0);
        addActor(heartIcon);

        pack();
    }


    public void act(GBManager gbManager, float deltaTime, float animDelta)
    {
        if (tracked != null)
        {
            float missing = 1 - (tracked.getHealth() / tracked.getMaxHealth());
            if (tracked.getHealth() > 0)
                heartIcon.getAnimationSheet().act(animDelta + (3 * animDelta * missing));

            for (int i = 0; i < hpBars.length; i++)
            {
                Image bar = hpBars[i];
                // Piece i is held while health exceeds i, e.g. health 3 holds pieces 0 to 2; a
                // held piece is snapped back to rest on every call.
                if (tracked.getHealth() > i)
                {
                    bar.setVisible(true);
                    bar.setPosition(hpBarPos.x, hpBarPos.y, Align.center);
                    bar.setRotation(0);
                    velocities[i].set(-1, 2);
                }
                else
                {
                    // A lost piece turns by deltaTime degrees per call and drifts left and up
                    // while gravity pulls it down; once its y is at or below -1000 it is no longer
                    // updated.
                    if (bar.getY() > -1000)
                    {
                        float rot = deltaTime * 1;
                        bar.rotateBy(rot);

                        Vector2 vel = velocities[i];
                        vel.mulAdd(gravity, deltaTime);

                        bar.setPosition(bar.getX() + vel.x * deltaTime, bar.getY() + vel.y * deltaTime);
                    }
                }
            }

            // Tokens follow the same rules but advance by animDelta instead of deltaTime.
            for (int i = 0; i < tokens.length; i++)
            {
                Image bar = tokens[i];
                if (tracked.getSuperDashTokens() > i)
                {
                    bar.setVisible(true);
                    bar.setRotation(0);
                    bar.setPosition(hpBarPos.x, hpBarPos.y, Align.center);
                    // Only the newest token shakes while a dash charges: its position jitters by
                    // up to 3 times the charge and its rotation by up to 30 times it, and as it is
                    // reset every call the shake never builds up.
                    if (i == tracked.getSuperDashTokens() - 1)
                    {
                        if (tracked.isCurrentlyChargingDash())
                        {
                            float v = tracked.howMuchChargedIsIt() * 3;

                            bar.setPosition(hpBarPos.x + MathUtils.random(-v, v), hpBarPos.y + MathUtils.random(-v, v),
                                    Align.center);

                            bar.rotateBy(MathUtils.random(-v * 10, v * 10));
                        }
                    }
                    velocitiesT[i].set(-1, 2);
                }
                else
                {
                    if (bar.getY() > -1000)
                    {
                        float rot = animDelta * 1;
                        bar.rotateBy(rot);

                        Vector2 vel = velocitiesT[i];
                        vel.mulAdd(gravity, animDelta);

                        bar.setPosition(bar.getX() + vel.x * animDelta, bar.getY() + vel.y * animDelta);
                    }
                }
            }

            // Recording here means showEffectsForChangedValues reports only changes made after
            // this call.
            currentShownHealth = (int) tracked.getHealth();
            currentShownTokens = tracked.getSuperDashTokens();
        }

    }

    public void setTracked(Player tracked)
    {
        this.tracked = tracked;
    }
    
    public void showEffectsForChangedValues() {
        Array<Integer> changeH = new Array<Integer>();
        Array<Integer> changeHddwn = new Array<Integer>();
        Array<Integer> changeT = new Array<Integer>();
        Array<Integer> changeTddwn = new Array<Integer>();

        // Gains become piece indices, e.g. shown health 2 and current 4 give pieces 2 and 3.
        if ((int) tracked.getHealth() > currentShownHealth)
        {
            for (int i = currentShownHealth + 1; i <= (int) tracked.getHealth(); i++)
            {
                changeH.add(i - 1);
            }
        }
        else if ((int) tracked.getHealth() < currentShownHealth)
        {
            // Losses are gathered the same way from the top down, e.g. 4 to 2 gives 3 and 2.
            for (int i = currentShownHealth; i > (int) tracked.getHealth(); i--)
            {
                changeHddwn.add(i - 1);
            }
        }

        if (tracked.getSuperDashTokens() > currentShownTokens)
        {
            for (int i = currentShownTokens + 1; i <= tracked.getSuperDashTokens(); i++)
            {
                changeT.add(i - 1);
            }
        }
        else if (tracked.getSuperDashTokens() < currentShownTokens)
        {
            for (int i = currentShownTokens; i > tracked.getSuperDashTokens(); i--)
            {
                changeTddwn.add(i - 1);
            }
        }

        Vector2 waswas = new Vector2();

        for (Integer i : changeH)
        {
            // The piece is moved to rest first, so its pivot, converted from local to stage
            // coordinates, marks where the particles appear.
            hpBars[i].setPosition(hpBarPos.x, hpBarPos.y, Align.center);
            waswas.x = hpBars[i].getX(Align.bottomLeft) + hpOrigins[i].x;
            waswas.y = hpBars[i].getY(Align.bottomLeft) + imageHeight - hpOrigins[i].y;
            localToStageCoordinates(waswas);
            Particles.healthGainedEffect(GBJamGame.getCurrentScreen(), waswas, "tiny_alt");
        }

        for (Integer i : changeT)
        {
            tokens[i].setPosition(hpBarPos.x, hpBarPos.y, Align.center);
            waswas.x = tokens[i].getX(Align.bottomLeft) + tokenOrigins[i].x;
            waswas.y = tokens[i].getY(Align.bottomLeft) + imageHeight - tokenOrigins[i].y;
            localToStageCoordinates(waswas);
            Particles.healthGainedEffect(GBJamGame.getCurrentScreen(), waswas, "tiny");
        }

        // Records the new counts so the same change is not reported twice.
        currentShownHealth = (int) tracked.getHealth();
        currentShownTokens = tracked.getSuperDashTokens();
    }
}
