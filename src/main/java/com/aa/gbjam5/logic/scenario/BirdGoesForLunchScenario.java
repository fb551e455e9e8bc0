package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.enemy.Bushmen;
import com.aa.gbjam5.logic.object.show.BirdCutout;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.tonigdx.logic.Entity;

/**
 * A warning of what is to come: the big bird dives into the arena, grabs a bush man (one still
 * around, or one put there for it) and eats it while carrying it off. The step ends once the bird
 * has flown off.
 */
public class BirdGoesForLunchScenario extends Scenario {

    private static final int WRAPPED = 1;
    private boolean done;
    private BirdCutout bird;
    private boolean eaten;

    @Override
    public void init(GBManager gbManager) {
        done = false;
        eaten = false;
        Bushmen prey = null;
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof Bushmen && entity.isAlive()) {
                prey = (Bushmen) entity;
                break;
            }
        }
        if (prey == null) {
            prey = new Bushmen();
            prey.setCenter(0, -40);
            prey.attachToClosestSurface(gbManager);
            gbManager.spawnEntity(prey);
        }
        // Nobody steals the bird's lunch.
        prey.setImmortal(true);

        bird = new BirdCutout(prey);
        bird.setCenter(BirdEffingTriesToKillYouScenario.spawnPointAwayFrom(prey.getCenter()));
        bird.events.register(new DelegateListener<Integer>() {
            @Override
            public void onEvent(Object sender, Integer code) {
                if (code == WRAPPED && !eaten) {
                    // Out of sight, the prey is eaten.
                    eaten = true;
                    bird.killPrey(gbManager);
                } else if (code == BirdEffingTriesToKillYouScenario.BIRD_GONE) {
                    done = true;
                }
            }
        });
        gbManager.spawnEntity(bird);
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
