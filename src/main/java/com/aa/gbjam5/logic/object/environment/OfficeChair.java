package com.aa.gbjam5.logic.object.environment;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.logic.Entity;

/**
 * The CEO's big chair behind the office desk, with the money piled on the desk and on the floor
 * around it. At most one exists; the statics find it among the manager's entities. It stays
 * through stage changes: when the CEO leaps out it is only hidden, and the ending shows it again.
 */
public class OfficeChair extends Visual {

    private final Visual moneyOnDesk;
    private final Visual moneyOnGround;

    public OfficeChair() {
        super("office_chair");
        keepNonLoopingAnimationAlive = true;
        setZDepth(-4);
        moneyOnDesk = createMoney("desk");
        moneyOnGround = createMoney("ground");
    }

    private static Visual createMoney(String animation) {
        Visual money = new Visual("office_money", animation);
        money.keepNonLoopingAnimationAlive = true;
        money.setZDepth(-3);
        return money;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        moneyOnDesk.setCenter(getCenter().add(0, 12));
        moneyOnGround.setCenter(getCenter().add(0, -12));
        gbManager.spawnEntity(moneyOnDesk);
        gbManager.spawnEntity(moneyOnGround);
    }

    public static OfficeChair find(GBManager gbManager) {
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof OfficeChair && entity.isAlive()) {
                return (OfficeChair) entity;
            }
        }
        return null;
    }

    public static boolean exists(GBManager gbManager) {
        return find(gbManager) != null;
    }

    /**
     * Hides the chair (its money stays); changeAnimation shows it again.
     */
    public static void remove(GBManager gbManager) {
        OfficeChair chair = find(gbManager);
        if (chair != null) {
            chair.visible = false;
        }
    }

    public static void removeMoneyOnDesk(GBManager gbManager) {
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof OfficeChair) {
                gbManager.killEntity(((OfficeChair) entity).moneyOnDesk, false);
            }
        }
    }

    public static void hideMoneyOnGround(GBManager gbManager) {
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof OfficeChair) {
                ((OfficeChair) entity).moneyOnGround.visible = false;
            }
        }
    }

    public static void changeAnimation(GBManager gbManager, String animation) {
        OfficeChair chair = find(gbManager);
        if (chair != null) {
            chair.visible = true;
            chair.getAnimationSheet().setCurrentAnimation(animation, true);
        }
    }
}
