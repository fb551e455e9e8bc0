/*
 * A train wagon that follows the map surface like other walkers and also carries its own small
 * walkable surface on its top, so the player can ride it. The owning train links the wagons
 * through setFrontWagon and setBackWagon and gives each one its cargo. act keeps the cargo placed
 * on the wagon and lowers the top surface once the cargo is gone. checkIfPlayerAttachesOnTop
 * decides from collisions whether the player lands. The inner TrainSurface then keeps the rider on
 * the wagon top or passes them to a neighbouring wagon. beforeMovement must run before the wagon
 * moves and afterMovement after it, so a riding player is carried along with the wagon's motion
 * and rotation.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.AntiCircleSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.math.Boundary;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class TransportTrainWagon extends SurfaceWalker {
    /**
     * Scratch vectors shared by every wagon's TrainSurface. Each result is used or copied before
     * the next call, so none of them can be held across calls.
     */
    private static final Vector2 DELTA_TEMP = new Vector2();
    private static final Vector2 MY_TEMP1 = new Vector2();
    private static final Vector2 MY_TEMP2 = new Vector2();
    private static final Vector2 TEMP_RESULT = new Vector2();

    private final TransportTrain trainParent;
    private TransportTrainWagon frontWagon, backWagon;
    private TransportTrainCargo myCargo;
    /**
     * Draw depths: lowDepth normally and highDepth while drivingOutside. fixDepth draws the cargo
     * one layer above the wagon.
     */
    private int lowDepth = -5;
    private int highDepth = 29;
    public boolean drivingOutside;

    /**
     * The player's offset from the wagon center with the wagon's rotation undone. beforeMovement
     * writes it and afterMovement reads it back. It is not scaled to unit length.
     */
    private final Vector2 lastPlayerDeltaNormalized = new Vector2();

    private TrainSurface mySurface;
    /**
     * Wagon-local top edges used for landing checks, each 24 units across: at height 10 while the
     * cargo is present and at -1 once it is destroyed.
     */
    private final Boundary topSide = new Boundary(-12, 10, 12, 10);
    private final Boundary topSideEmpty = new Boundary(-12, -1, 12, -1);
    private boolean playerCanAttach = true;

    public TransportTrainWagon(TransportTrain trainParent) {
        super(8, 4, false);
        this.trainParent = trainParent;
        updateFanta("ttrain_wagon", 24, 1);
        // Starts at the high depth until fixDepth picks a depth.
        setZDepth(highDepth);
        setTeam(2);
        setSolidForBullets(false);
        setContactDamage(0);
        validTarget = false;
        importantForDramaticView = false;

        // One surface per wagon, created once. Identity comparisons against it tell whether the
        // player is riding this wagon.
        mySurface = new TrainSurface(this);
    }

    public void setFrontWagon(TransportTrainWagon frontWagon) {
        this.frontWagon = frontWagon;
    }

    public void setBackWagon(TransportTrainWagon backWagon) {
        this.backWagon = backWagon;
    }

    public void setMyCargo(TransportTrainCargo myCargo) {
        this.myCargo = myCargo;
    }

    /**
     * Undoing the rotation here lets afterMovement apply the new rotation. Example: at rotation 0
     * the player sits at offset (0, 14); after the wagon turns to 90 degrees, afterMovement
     * rotates that offset to (-14, 0), so the player turns with the wagon.
     */
    public void beforeMovement(GBManager m) {
        Player p = m.findPlayer();
        if(p != null && p.getAttachedSurface() == mySurface) {
            p.getCenterReuse(lastPlayerDeltaNormalized).sub(getCenter());
            lastPlayerDeltaNormalized.rotateDeg(-getRotation());
        }
    }

    public void afterMovement(GBManager m) {
        Player p = m.findPlayer();
        if(p != null && p.getAttachedSurface() == mySurface) {
            lastPlayerDeltaNormalized.rotateDeg(getRotation());
            p.setCenter(getCenter().add(lastPlayerDeltaNormalized));
        }
    }

    @Override
    public void act(GBManager m, float deltatime) {
        super.act(m, deltatime);
        // The cargo is repositioned after super.act has moved the wagon, so it sits on the wagon's
        // current pose.
        positionCargo();
        if(cargoDestroyed()) {
            // With the cargo gone, the top surface drops from 10 to -4 along the up vector, so
            // riders stand lower on the bare wagon.
            mySurface.surfaceOffset = -4;
        }
    }

    public void positionCargo() {
        if (myCargo != null) {
            myCargo.positionOnWagon(this);
        }
    }

    @Override
    public void walkToSurface(MapSurface surface) {
        //When the train drives outside, the wagons stay on the train's own surface
        if(trainParent.isGhostrider() && surface == trainParent.fakeSurface) {
            super.walkToSurface(trainParent.getAttachedSurface());
            // This path only sets drivingOutside; clearing it goes through setDrivingOutside.
            drivingOutside = true;
            fixDepth(trainParent.gbManager);
        } else {
            super.walkToSurface(surface);
        }
    }

    @Override
    public boolean isAlive() {
        // A wagon counts as dead as soon as its train does, whatever its own health.
        return super.isAlive() && trainParent.isAlive();
    }

    public boolean isDrivingOutside() {
        return drivingOutside;
    }

    public void setDrivingOutside(GBManager gbManager, boolean drivingOutside) {
        this.drivingOutside = drivingOutside;
        fixDepth(gbManager);
    }

    /**
     * A live cargo stays one layer above the wagon: -5 and -4 normally, 29 and 30 outside. Dead
     * cargo keeps its depth.
     */
    public void fixDepth(GBManager gbManager) {
        int depth = lowDepth;
        if(drivingOutside) {
            depth = highDepth;
        }

        gbManager.changeEntityDepth(this, depth);
        if(myCargo.isAlive()) {
            gbManager.changeEntityDepth(myCargo, depth+1);
        }
    }

    public boolean cargoDestroyed() {
        return myCargo == null || !myCargo.isAlive();
    }

    @Override
    protected void handleCollisionWith(BaseThingy other, Collision collision, GBManager m) {
        super.handleCollisionWith(other, collision, m);
        checkIfPlayerAttachesOnTop(other, m, true);
    }

    /**
     * Returns true only when the player was attached to this wagon's surface. With dashOnly set, a
     * non-dashing player cannot land; both calls in this class pass true.
     */
    public boolean checkIfPlayerAttachesOnTop(BaseThingy other, GBManager m, boolean dashOnly) {
        if(playerCanAttach) {
            //If we removed the cargo, we remain the SAME but our top side changes
            Vector2 center = other.getCenter();
            Boundary top = topSide;
            if (cargoDestroyed()) {
                top = topSideEmpty;
            }

            //Check valid landings
            float dir = top.getSignedDistance(this, center);
            float norSpeed = top.getDotProductWithNormal(this, other.getSpeed());
            if (dir < other.getRadius() && dir > -2 * other.getRadius() - 8 && other instanceof Player) {
                Player p = (Player) other;
                boolean allow;
                //A player already on another wagon's surface stays there
                if(p.getAttachedSurface() instanceof TrainSurface && p.getAttachedSurface() != mySurface) {
                    allow = false;
                } else if(p.isDashing()) {
                    // A dashing player lands only while the dot product of their speed with the
                    // edge normal is negative.
                    allow = norSpeed < 0;
                } else {
                    allow = !dashOnly;
                }

                if (allow) {
                    p.attachToSurface(m, mySurface);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager m) {
        super.interactWith(other, collision, m);
        // Walkers on an AntiCircleSurface get the same dash-only check when they touch the wagon;
        // the check still attaches only Players.
        if(other instanceof SurfaceWalker && collision != null) {
            SurfaceWalker walker = (SurfaceWalker) other;
            if(walker.getAttachedSurface() instanceof AntiCircleSurface) {
                checkIfPlayerAttachesOnTop((BaseThingy) other, m, true);
            }
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    /**
     * A straight surface across the wagon top. It is recomputed from the wagon's current center
     * and up vector on each call, so it moves and turns with the wagon.
     */
    public class TrainSurface extends MapSurface {
        float surfaceOffset = 10;
        float surfaceHalfWidth = 14;
        float playerRadius = 4;

        TransportTrainWagon wagon;

        public TrainSurface(TransportTrainWagon wagon) {
            this.wagon = wagon;
        }

        public Vector2 getSurfaceAnchor() {
            // The anchor is the middle of the top: surfaceOffset units along the up vector from
            // the center (10, or -4 after the cargo is destroyed).
            return TransportTrainWagon.this.getCenter().mulAdd(TransportTrainWagon.this.upVector(), surfaceOffset);
        }

        @Override
        public Vector2 getSurfaceNormal(Vector2 position) {
            return TransportTrainWagon.this.upVector();
        }

        @Override
        public Vector2 getSurfaceAlong(Vector2 position) {
            // The direction along the top is the up vector turned a quarter turn; cpy keeps the
            // wagon's up vector unchanged.
            return TransportTrainWagon.this.upVector().cpy().rotate90(0);
        }

        @Override
        public float distFromSurface(Vector2 position) {
            // Measures to the wagon center, not to the top line.
            return TransportTrainWagon.this.getCenter().dst(position);
        }

        /**
         * Projects the position onto the top line through the anchor, then lifts it by distance
         * along the normal, overwriting position in place with no clamping. Example: with anchor
         * (0,10), along (-1,0), normal (0,1), position (3,20) and distance 4, the along coordinate
         * is -3 and the result is (3,14).
         */
        @Override
        public Vector2 positionOnSurface(Vector2 position, float distance) {
            Vector2 anchor = getSurfaceAnchor();
            Vector2 delta = DELTA_TEMP.set(position).sub(anchor);
            float currAlong = getSurfaceAlong(position).dot(delta);
            MY_TEMP1.set(getSurfaceAlong(position)).scl(currAlong);
            MY_TEMP2.set(getSurfaceNormal(position)).nor().scl(distance);
            position.set(TEMP_RESULT.set(anchor).add(MY_TEMP1).add(MY_TEMP2));
            return position;
        }

        @Override
        public Vector2 pushOutOfSurface(Vector2 position, float distance) {
            return positionOnSurface(position, distance);
        }

        @Override
        public MapSurface moveAlongSurface(Vector2 position, float dir, float distance) {
            // dir is the signed step applied directly along the top; distance is the height to
            // keep above it.
            position.mulAdd(getSurfaceAlong(position), dir);
            //Keep in bounds
            Vector2 myCenter = getSurfaceAnchor();
            Vector2 delta = DELTA_TEMP.set(position).sub(myCenter);
            float dot = getSurfaceAlong(position).dot(delta);
            float newAngle;
            boolean change = false;

            // The along coordinate is limited to ±(surfaceHalfWidth - playerRadius) = ±10. For
            // example, a coordinate of 12 is clamped to 10 and counts as an edge hit.
            if (dot > surfaceHalfWidth - playerRadius) {
                newAngle = surfaceHalfWidth - playerRadius;
                change = true;
            } else if (dot < -(surfaceHalfWidth - playerRadius)) {
                newAngle = -(surfaceHalfWidth - playerRadius);
                change = true;
            } else {
                newAngle = dot;
            }

            //No switching to another wagon if player is in precise mode
            boolean canChange = true;
            // The walker that is moving is read from a static slot on MapSurface, because this
            // method takes no walker parameter.
            if(MapSurface.tempThingyEvilHackPlzDontDoThisAtHome instanceof Player) {
                Player wannaBePlayer = (Player) MapSurface.tempThingyEvilHackPlzDontDoThisAtHome;
                if(wannaBePlayer.preciseDashAimMode) {
                    canChange = false;
                }
            }

            if (change) {
                if (canChange) {
                    //Hand over to the neighbouring wagon's surface
                    boolean towardsFront = !trainParent.clockwise ^ (newAngle > 0);
                    boolean forward = !trainParent.clockwise ^ (dir > 0);
                    if (towardsFront && forward && frontWagon != null && frontWagon.cargoDestroyed() == cargoDestroyed()) {
                        // On a handoff the position is returned unclamped, together with the
                        // neighbour's surface.
                        return frontWagon.mySurface;
                    } else if (!towardsFront && !forward && backWagon != null && backWagon.cargoDestroyed() == cargoDestroyed()) {
                        return backWagon.mySurface;
                    }
                }
                // Without a handoff, the clamped point is rebuilt on this top at the requested
                // height, and null signals that no surface change happened.
                MY_TEMP1.set(getSurfaceAlong(position)).scl(newAngle);
                MY_TEMP2.set(getSurfaceNormal(position)).nor().scl(distance);
                position.set(myCenter).add(MY_TEMP1).add(MY_TEMP2);
            }
            return null;
        }

        @Override
        public void adjustForSurfaceMovement(Vector2 position, float distanceFromSurface) {
            positionOnSurface(position, distanceFromSurface);
        }

        @Override
        public void moveSurface(Vector2 mover) {
            // Moving the surface moves the whole wagon.
            TransportTrainWagon.this.addPosition(mover);
        }

        @Override
        public boolean isInside(Vector2 position, float margin) {
            return false;
        }

        @Override
        public void restoreData(Array<MapSurface> surfaces) {}

        @Override
        public MapSurface copy() {
            return null;
        }
    }
}
