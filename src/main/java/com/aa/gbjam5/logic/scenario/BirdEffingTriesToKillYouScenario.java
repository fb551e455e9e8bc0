package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.show.BirdCutout;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.badlogic.gdx.math.Vector2;

/**
 * The big bird swoops in from outside the arena, snatches the player, carries them off around the
 * world and drops them back in the middle. The step ends once the bird has flown off.
 */
public class BirdEffingTriesToKillYouScenario extends Scenario {

    /**
     * BirdCutout event code sent when the bird is gone.
     */
    static final int BIRD_GONE = 5;
    private boolean done;

    @Override
    public void init(GBManager gbManager) {
        done = false;
        Player player = gbManager.findPlayer();
        if (player == null) {
            done = true;
            return;
        }
        BirdCutout bird = new BirdCutout(player);
        bird.setCenter(spawnPointAwayFrom(player.getCenter()));
        bird.events.register(new DelegateListener<Integer>() {
            @Override
            public void onEvent(Object sender, Integer code) {
                if (code == BIRD_GONE) {
                    done = true;
                }
            }
        });
        gbManager.spawnEntity(bird);
    }

    /**
     * A point well outside the arena, on the far side of the centre from the given position.
     */
    static Vector2 spawnPointAwayFrom(Vector2 position) {
        Vector2 dir = new Vector2(position).scl(-1);
        if (dir.isZero()) {
            dir.set(0, 1);
        }
        return dir.setLength(130);
    }

    @Override
    public void act(GBManager gbManager, float delta) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return done;
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}
