/*
 * Coordinates group attacks on target locations, with a shared static table mapping each target to
 * its Attack. Static methods act on the current insect's attack, looked up through
 * X.info.attack.target, so InitAttacks must run before any of them. Warriors report through Ready,
 * and BaseClear ends the attack by reassigning the warriors and resetting the target base.
 */
package GreenTea;

import java.util.HashSet;
import java.util.Hashtable;

import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;

class Attack {
	public static Hashtable<Location, Attack> attacks;

	public Location target;
	public HashSet<Locust.Info> warriors;
	public HashSet<Locust.Info> ready;
	public boolean isAttackStart= false;

	public Attack(Location target) {
		X.Out("Создана атака");
		this.target= target;
		warriors= new HashSet<Locust.Info>();
		ready=new HashSet<Locust.Info>();
	}

	public static void InitAttacks() {
		attacks= new Hashtable<Location, Attack>();
	}

	public static Event Ready() {
		Attack attack=attacks.get(X.info.attack.target);
		if(attack!=null)
			return attack.InsectReady();
		X.Error("не найдена атака в которой числится воин (Ready)");
		return null;
	}

	public static boolean IsBegin() {
		Attack attack=attacks.get(X.info.attack.target);
		if(attack!=null)
			return attack.isAttackStart;
		X.Error("не найдена атака в которой числится воин (IsBegin)");
		return false;
	}

	public static void BaseClear() {
		Attack attack=attacks.get(X.info.attack.target);
		if(attack!=null) {
			for(Locust.Info warrior: (HashSet<Locust.Info>)attack.warriors.clone()) {
				if(warrior.getLocation()==warrior.attack.target) {
					Queen.RegisterProf(warrior, Work.SCOUT);
					if(warrior.getEnergy()<warrior.getMass()*Locust.Info.minEnergyPercentToAttack)
						Queen.RegisterProf(warrior, Work.PASSIVE_DEFENDER);
					else
						Queen.RegisterProf(warrior, Work.ACTIVE_DEFENDER);
				} else {
					Queen.RegisterProf(warrior, Work.SCOUT);
				}
			}
			attacks.remove(X.info.attack.target);
			Base base=Base.bases.get(attack.target);
			if(base!=null)
				base.state=BaseState.NORMAL;

			return;
		}
		X.Error("не найдена атака в которой числится воин (BaseClear)");
	}

	/**
	 * Ready is a set, so a repeated call does not count twice. With three warriors, the first two
	 * callers get null and the third starts the attack. From then on, every caller, including late
	 * ones, gets a move order to the target.
	 */
	public Event InsectReady() {
		if(!ready.contains(X.info))
			ready.add(X.info);
		if(ready.size()< warriors.size() && !isAttackStart)
			return null;
		isAttackStart= true;
		return new Event(EventKind.ACTION_MOVE_TO, target);
	}
}
