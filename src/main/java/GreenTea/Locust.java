/*
 * Locust is a game being whose makeTurn returns one Event per turn based on its profession.
 * Defenders attack foreign beings at their point or follow Base orders. Scouts attack, eat, spawn
 * or scan through Eyes. Warriors fight or walk toward their Attack target. A static ReentrantLock
 * plus synchronized methods serialize work across instances, and the static currentTurn lets
 * Queen.AnalizeSituation run once per game turn. Info caches each being's energy, position,
 * profession, mass and direction, and a newborn is built from its parent's Info passed in
 * BeingParams.parameter.
 */
package GreenTea;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import universum.bi.Being;
import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.bi.UserGameInfo;
import universum.util.Util;

public class Locust implements Being {

    /**
     * Stays null until InitTrooper runs, either lazily in makeTurn or on BEING_BORN.
     */
    private Info info;
    /**
     * Reusable buffer handed to getEntities; the returned array is stored back so later calls can
     * reuse it.
     */
    private Integer[] others;

    /**
     * Collects ids at this being's point whose owner differs from generalHandle and returns one at
     * random, or 0 if there are none. For example, entries [5, 7, null] where only 7 is foreign
     * return 7.
     */
    public synchronized int FindEnemy(BeingInterface bi) {
        ArrayList<Integer> enemies = null;
        others = info.getPosInfo().getEntities(this, others);
        // A null entry marks the end of the filled part of the buffer.
        for (int i = 0; i < others.length; i++)
            if (others[i] == null)
                break;
            else {
                if (generalHandle != bi.getOwner(this, others[i])) {
                    if (enemies == null)
                        enemies = new ArrayList<Integer>();
                    enemies.add(others[i]);
                }
                // Each visited slot is cleared so the next call starts from an empty buffer.
                others[i] = null;
            }
        if (enemies == null)
            return 0;
        else
            return enemies.get(Util.rnd(enemies.size()));
    }

    /**
     * Shared by all instances, so only the first being to act in a new turn sees a higher count.
     */
    private static int currentTurn = 0;

    public synchronized Event makeTurn(BeingInterface bi) {
        try {
            lock.lock();
            // A being placed directly by the engine gets no BEING_BORN event, so it is set up here
            // with the start mass and no parent.
            if (info == null)
                InitTrooper(bi, Info.startMass, null);

            // Energy and position must be current before any threshold check below.
            info.Refresh(bi);
            X.Refresh(bi, info);

            if (bi.getTurnsCount() > currentTurn) {
                currentTurn = bi.getTurnsCount();
                Queen.AnalizeSituation();
            }

            Event order = null;

            // Mass-attack preparation takes priority over every profession; a null order falls
            // through.
            if (Queen.IsMassAttackSoon()) {
                order = Queen.PrepareToMassAttack();
                if (order != null)
                    return order;
            }

            if (info.prof == Work.PASSIVE_DEFENDER || info.prof == Work.ACTIVE_DEFENDER) {
                int enemyId = FindEnemy(bi);
                if (enemyId != 0) {
                    if (info.prof == Work.PASSIVE_DEFENDER)
                        Base.AtackAlert(info.posInfo.getLocation());
                    // Attacks only with energy strictly above half its mass, for example above 5
                    // for mass 10. Otherwise it falls back to a Base order.
                    if (info.energy > Info.minEnergyPercentToAttack * info.mass)
                        return new Event(EventKind.ACTION_ATTACK, enemyId);
                }
                order = Base.GetOrder();
                if (order != null)
                    return order;
            }

            // At this point order is null, because a non-null Base order was already returned
            // above. So a passive defender either eats its own mass or does nothing.
            if (info.prof == Work.PASSIVE_DEFENDER) {
                if (info.posInfo.getCount(this) > 1)
                    return new Event(EventKind.ACTION_EAT, info.mass);
                else
                    return order;
            }

            if (info.prof == Work.SCOUT) {
                // Unlike defenders, scouts look for enemies only when they have enough energy, and
                // the check is inclusive.
                if (info.energy >= Info.minEnergyPercentToAttack * info.mass) {
                    int enemyId = FindEnemy(bi);
                    if (enemyId != 0)
                        return new Event(EventKind.ACTION_ATTACK, enemyId);
                }

                if (info.posInfo.getCount(this) > 1 && info.energy < Info.minEnergyPercentToBorn * info.mass)
                    return new Event(EventKind.ACTION_EAT, info.mass);

                // Spawns when Eyes asks for scouts, the count is at least 5 (half of startMass)
                // and energy is at least 0.8 of mass. The child gets 1.2 times the mass capped at
                // maxMass: mass 10 gives 12, and mass 35 gives 40.
                if (Eyes.ScoutsNead() > 0 && (info.posInfo.getCount(this) >= 0.5f * Info.startMass) && (info.energy >= Info.minEnergyPercentToBorn * info.mass)) {
                    BeingParams bp = new BeingParams(Math.min(1.2f * info.getMass(), Info.maxMass), info.getSpeed());
                    bp.parameter = info;
                    return new Event(EventKind.ACTION_BORN, bp);
                }

                return Eyes.Scan();
            }

            if (info.prof == Work.WARRIOR) {
                int enemyId = FindEnemy(bi);
                if (enemyId != 0)
                    return new Event(EventKind.ACTION_ATTACK, enemyId);

                // Warriors rely on info.attack being set. Standing on the target once the attack
                // has begun clears the base, and the turn is skipped.
                if (Attack.IsBegin() && info.getLocation() == info.attack.target) {
                    Attack.BaseClear();
                    return null;
                }

                Location nextPos = bi.stepToward(this, info.attack.target);
                // When the next step would land on the target, readiness is reported instead of
                // moving.
                if (nextPos == info.attack.target)
                    return Attack.Ready();
                else
                    return new Event(EventKind.ACTION_MOVE_TO, nextPos);
            }

            // Reached by other professions such as NONE; order is null here.
            return order;
        } finally {
            lock.unlock();
        }
    }

    public synchronized void processEvent(BeingInterface bi, Event e) {
        try {
            lock.lock();

            switch (e.kind()) {

                case BEING_BORN: {
                    final BeingParams bp = (BeingParams) e.param();
                    // The newborn's mass comes from the born params, and its parent Info from
                    // their parameter field.
                    InitTrooper(bi, bp.M, (Info) bp.parameter);
                    break;
                }

                case BEING_DEAD: {
                    Queen.BuryLocust(info);
                    break;
                }

                case BEING_ATTACKED: {
                    // Re-reads energy and position after damage so the next decision uses them.
                    info.Refresh(bi);
                    break;
                }

                default:
                    break;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * A child inherits its parent's speed and home base and turns its direction one step further,
     * so 7 becomes 0. A root being gets the start speed and a random direction. Refresh runs
     * before Queen registration so the recruit already has a position.
     */
    private void InitTrooper(BeingInterface bi, float mass, Info parentInfo) {
        if (parentInfo != null)
            info = new Info(this, bi, mass, parentInfo.speed, (parentInfo.getDir() + 1) % 8);
        else
            info = new Info(this, bi, mass, Info.startSpeed, Util.rnd(8));
        info.prof = Work.NONE;

        if (parentInfo != null)
            info.homeBase = parentInfo.homeBase;

        info.Refresh(bi);
        X.Refresh(bi, info);

        Queen.RegisterRecruit();

        // One slot is enough to start, since the buffer is replaced by whatever getEntities
        // returns.
        if (others == null)
            others = new Integer[1];

        // The owner of the first initialized being becomes the shared friend marker used by
        // FindEnemy.
        if (generalHandle == null)
            generalHandle = bi.getOwner(this, info.id);
    }

    public String getName() {
        return "Locust";
    }

    public BeingParams getParams() {
        return new BeingParams(Info.startMass, Info.startSpeed);
    }

    public String getOwnerName() {
        return "GreenTeat";
    }

    static Object generalHandle = null;

    /**
     * Clears the shared static state so a new game recomputes the owner handle and turn tracking.
     */
    public void reinit(UserGameInfo info) {
        generalHandle = null;
        currentTurn = 0;
        Queen.InitGame();
    }

    /**
     * One lock shared by all instances, so turns and events of different beings never overlap.
     */
    static ReentrantLock lock = new ReentrantLock();

    static class Info {
        public static float minMass = 10;
        public static float startMass = 10;
        public static float maxMass = 40;
        public static float startSpeed = 10;
        /**
         * The energy thresholds below are fractions of the being's mass.
         */
        public static float minEnergyPercentToBeScout = 0.4f;
        public static float minEnergyPercentToBeWarrior = 0.85f;
        public static float minEnergyPercentToAttack = 0.5f;
        public static float minEnergyPercentToBorn = 0.8f;
        public static float minEnergyForMoving = 0.3f;


        private final Locust insect;
        private final int id;
        public Work prof;
        // mass of the insect
        private final float mass;
        // speed
        private float speed;
        public Base homeBase;  // null - homeless
        public Attack attack;

        private int direction;
        public int getDir () {

            return direction;
        }
        /**
         * Wraps any value into 0..7, so 9 becomes 1 and -1 becomes 7.
         */
        public void setDir (int value) {
            while (value > 7)
                value -= 8;
            while (value < 0)
                value += 8;
            direction = value;
        }

        // owner of this
        public Locust getInsect() {
            return insect;
        }

        // unique id of this object, generated by API
        public int getId() {
            return id;
        }

        // returns current speed of the insect
        public float getSpeed() {
            return speed;
        }

        public float getMass() {
            return mass;
        }

        public float getEnergy() {
            return energy;
        }

        public PointInfo getPosInfo() {
            return posInfo;
        }

        public Location getLocation() {
            return posInfo.getLocation();
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public Info(Locust owner, BeingInterface bi, float mass, float speed, int dir) {
            this.insect = owner;
            this.id = bi.getId(this.insect);
            this.mass = mass;
            this.speed = speed;
            prof = Work.NONE;
            direction = dir;
        }

        // list of locations reachable for the insect within its current speed
        public List<Location> getReachable(BeingInterface bi) {
            final List<Location> rlocs = bi.getReachableLocations(this.insect);
            final ArrayList<Location> res = new ArrayList<Location>();
            for (Location pos : rlocs) {
                // Keeps only locations strictly closer than the current speed.
                if (bi.distance(this.posInfo.getLocation(), pos) < this.speed)
                    res.add(pos);
            }
            return res;
        }

        // mass of the insect for the given turn
        public float CalcNewMass(int turn) {
            // After turn 150 the mass grows by 20% up to maxMass: 30 gives 36, and 35 gives 40.
            if (turn > 150) {
                float m = 1.2f * mass;
                if (m > maxMass)
                    return maxMass;
                else
                    return m;
            } else
                return mass;
        }

        private void SpeedControl() {
            // Speed scales linearly from 0 at energy 0.3 times mass to startSpeed at energy equal
            // to mass. For example, mass 10 with energy 6.5 gives 10 × (6.5 − 3) / 7 = 5. Results
            // outside that range are clamped.
            speed = startSpeed*((energy - minEnergyForMoving*mass)/((1-minEnergyForMoving)*mass));
            if (speed < 0)
                speed = 0;
            if (speed > startSpeed)
                speed = startSpeed;
        }

        public void Refresh(BeingInterface bi) {
            // Energy, point info and the x and y coordinates are cached together so later getters
            // agree within a turn.
            this.energy = bi.getEnergy(this.insect);
            this.posInfo = bi.getPointInfo(this.insect);
            Location l = posInfo.getLocation();
            x = l.getX();
            y = l.getY();
        }

        //energy - energy of the insect
        private float energy;

        // position of the insect
        private PointInfo posInfo;

        private int x;
        private int y;
    }
}
