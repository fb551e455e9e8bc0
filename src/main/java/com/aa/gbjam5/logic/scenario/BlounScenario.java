package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.blounbot.BlounBot;
import com.badlogic.gdx.math.Vector2;

/**
 * The stage's bot fight: the bot appears on the side away from the player (it introduces itself
 * and starts its own routine) and the step lasts until the bot has burst and dropped its weapon.
 */
public class BlounScenario extends Scenario {

    private final BlounBot<?> bot;

    public BlounScenario(BlounBot<?> bot) {
        this.bot = bot;
    }

    @Override
    public void init(GBManager gbManager) {
        Vector2 start = new Vector2(0, 1);
        Player player = gbManager.findPlayer();
        if (player != null && !player.getCenter().isZero()) {
            start.set(player.getCenter()).scl(-1).nor();
        }
        bot.setCenter(start.scl(40));
        gbManager.sendEvent(Event.MINI_BOSS_SPAWN, bot);
        gbManager.spawnEntity(bot);
    }

    @Override
    public void act(GBManager gbManager, float delta) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return !bot.isAlive();
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}
