package com.aa.gbjam5.logic.scenario.wave;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.hazard.ElectricFloor;
import com.aa.gbjam5.logic.object.miniboss.Simon;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.utils.Array;

/**
 * Dance floor fight of the power plant: the long walls turn into disco floors that light up one
 * at a time (a charge-up warning, then a short electric shock), while sparkplugs and electroflies
 * come in. Ends like any wave step once the enemies are beaten; the floors go with it.
 */
public class DiscoWave extends WaveScenario {

    private final Timer beatTimer = new Timer(90, false);
    private Array<ElectricFloor> floors = new Array<>();
    private int lastFloor = -1;

    @Override
    public void initWaves() {
        addWave(SimpleWave.create(SpawnIt.Type.SPARKPLUG, 60, 90, 5));
        addWave(SimpleWave.create(SpawnIt.Type.ELECTROFLY, 120, 60, 4));
    }

    @Override
    public void init(GBManager gbManager) {
        super.init(gbManager);
        floors = Simon.createDiscoFloor(gbManager);
        lastFloor = -1;
        beatTimer.resetTimer();
    }

    @Override
    public void act(GBManager gbManager, float delta) {
        super.act(gbManager, delta);
        if (floors.size > 0 && beatTimer.advanceAndCheckTimer(delta)) {
            beatTimer.resetTimer();
            int next = gbManager.gRand().random(0, floors.size - 1);
            // Never the same floor twice in a row, so the player always has somewhere to go.
            if (next == lastFloor && floors.size > 1) {
                next = (next + 1) % floors.size;
            }
            lastFloor = next;
            lightUp(gbManager, floors.get(next));
        }
    }

    private void lightUp(GBManager gbManager, final ElectricFloor floor) {
        floor.setTheme(1);
        floor.setChargeRatio(0f);
        gbManager.startGameplayTween(Timeline.createSequence()
                .push(Tween.to(floor.getChargeRatio(), 0, 40f).target(1f))
                .push(Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        floor.setTheme(2);
                    }
                }))
                .pushPause(30f)
                .push(Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        floor.setTheme(3);
                        floor.setChargeRatio(0f);
                    }
                })));
    }

    @Override
    public void cleanup(GBManager gbManager) {
        super.cleanup(gbManager);
        for (ElectricFloor floor : floors) {
            gbManager.killEntity(floor, true);
        }
        floors.clear();
    }
}
