package com.aa.gbjam5.logic.object;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A swirling rift in space. It opens, keeps spinning until close is called, then plays its
 * closing animation and despawns.
 */
public class Wormhole extends Visual {

    /** Despawn this long after close if the sheet has no closing animation of its own. */
    private static final float FALLBACK_CLOSE_TIME = 30;

    public Wormhole() {
        super("wormhole");
        getAnimationSheet().setCurrentAnimationFollowupLoop("open", "default");
        keepNonLoopingAnimationAlive = true;
        setZDepth(-5);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        SoundManager.play(SoundLibrary.OPEN_WORMHOLE);
    }

    public void close() {
        getAnimationSheet().setCurrentAnimation("close", true);
        Animation<TextureRegion> closing = getAnimationSheet().getAnimation("close");
        setTimeToLive(closing != null ? closing.getAnimationDuration() : FALLBACK_CLOSE_TIME);
        SoundManager.play(SoundLibrary.CLOSE_WORMHOLE);
    }
}
