package com.aa.gbjam5.logic.object.weapon.shooting;

import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Shoots enemies instead of bullets: each projectile is a new thing of the given spawn type,
 * launched like a bullet. Spawned things are added to the referenced list, if one is set.
 */
public class SpawnShooter extends SimpleShooting {

    private final SpawnIt.Type type;
    private Array<BaseThingy> spawnedThings;
    private final Vector2 tempCenter = new Vector2();

    public SpawnShooter(float inaccuracy, float speed, SpawnIt.Type type) {
        this(inaccuracy, speed, type, 1, 0f);
    }

    public SpawnShooter(float inaccuracy, float speed, SpawnIt.Type type, int count, float spreadDeg) {
        super(inaccuracy, speed, null, count, spreadDeg);
        this.type = type;
    }

    public void setReferenceToListOfSpawnedThings(Array<BaseThingy> spawnedThings) {
        this.spawnedThings = spawnedThings;
    }

    @Override
    public BaseThingy createProjectile(BaseThingy shooter) {
        if (shooter != null) {
            shooter.getCenterReuse(tempCenter);
        } else {
            tempCenter.setZero();
        }
        BaseThingy spawned = SpawnIt.create(type, tempCenter, Vector2.Zero, MathUtils.randomBoolean());
        if (spawned != null && spawnedThings != null) {
            spawnedThings.add(spawned);
        }
        return spawned;
    }
}
