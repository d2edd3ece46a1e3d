/*
 * Base turns a rich food spring into a defended base with passive and active defender sets, and a
 * static table keys each base by position. GetOrder routes the current insect to its home base's
 * TakeOrder, which checks a fixed priority: become a scout, become an active defender, reproduce,
 * or fall back to passive defence. AnalizeSituation refreshes the produced-energy figure and the
 * defenders' mass and energy totals, and reproduction reads those totals. It also marks a base
 * CAPTURED when it has no defenders left. The static GetTroops gathers attackers from NORMAL
 * bases.
 */
package GreenTea;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;

class Base {
	private final Food spring;
	public final Location pos;

	public static Hashtable<Location, Base> bases;

	public static final int minDefendersCount= 2;
	public static final float minAcceptableDefendersPercent= 0.5f;
	/**
	 * This is a ratio of energy to mass, as are the other thresholds compared against getMass().
	 */
	public static final float minEnergyToBeActiveDefender= 0.9f;

	/**
	 * Reproduction needs the defenders' total energy to be at least 0.8 of their total mass.
	 */
	public static final float MassEnergyBallance= 0.8f;

	public HashSet<Locust.Info> passiveDefenders;
	public HashSet<Locust.Info> activeDefenders;

	public BaseState state;

	/**
	 * Growth accrued since captureTurn, recomputed in AnalizeSituation.
	 */
	private float energyProducted;
	private int captureTurn;

	private float allMass;
	private float allEnergy;

	public float getEnergyMade() {
		return energyProducted;
	}

	public Base(Food spring, BaseState state) {
		this.spring=spring;
		pos=this.spring.getPos();
		this.state=state;
		captureTurn=0;
		passiveDefenders= new HashSet<Locust.Info>();
		activeDefenders= new HashSet<Locust.Info>();
	}

	//-----------------------------------------------------------------------------------
	//логика баз

	public static void InitBases() {
		bases=new Hashtable<Location, Base>();
	}

	public static Event GetOrder() {
		Base base= bases.get(X.info.homeBase.pos);
		if(base!=null)
			return base.TakeOrder();
		return null;
	}

	public static void AtackAlert(Location pos) {
		Base base= bases.get(pos);
		if(base!=null)
			base.Alert();
	}

	/**
	 * Each NORMAL base is asked only for the energy still missing. For example, with a need of 10,
	 * if the first base yields troopers holding 6, the next is asked for 4. Base order follows the
	 * Hashtable's iteration order.
	 */
	public static List<Locust.Info> GetTroops(Location targetPos, float needEnergy) {
		ArrayList<Locust.Info> troopers= new ArrayList<Locust.Info>();
		for(Base base: bases.values()) {
			if(base.state== BaseState.NORMAL) {
				troopers.addAll(
					base.GetTroops(needEnergy-Queen.WholeEnergy(troopers))
					);
			}
		}
		return troopers;
	}

	/**
	 * Active defenders are taken first, then passive ones. A defender is accepted whole, so the
	 * last one may overshoot the need. The loop stops before the base drops to minDefendersCount:
	 * with 3 defenders in total, the check gives 3-0>2 and takes one, then 3-1<=2 and stops.
	 */
	private List<Locust.Info> GetTroops(float needEnergy) {
		int minAcceptableDefenders= minDefendersCount;
		int allDefendersCount= passiveDefenders.size()+activeDefenders.size();
		ArrayList<Locust.Info> troopers= new ArrayList<Locust.Info>();
		for(Locust.Info info: activeDefenders) {
			//на базе должно остаться не меньше минимума защитников
			if(allDefendersCount-troopers.size()<= minAcceptableDefenders)
				break;
			if(needEnergy<=0)
				break;
			if(info.getEnergy()< info.getMass()*Locust.Info.minEnergyPercentToBeWarrior)
				continue;
			if(info.prof!= Work.ACTIVE_DEFENDER) {
				X.Error("В активных защитниках находится НЕ защитник (GetTroops)");
				continue;
			}
			troopers.add(info);
			needEnergy-= info.getEnergy();
		}
		int takeFromPassive= 0;
		for(Locust.Info info: passiveDefenders) {
			// The passive set itself must also keep more than minDefendersCount members.
			if(allDefendersCount-troopers.size()<= minAcceptableDefenders
				|| passiveDefenders.size()-takeFromPassive<=minDefendersCount )
				break;
			if(needEnergy<=0)
				break;
			if(info.getEnergy()< info.getMass()*Locust.Info.minEnergyPercentToBeWarrior)
				continue;
			if(info.prof!= Work.PASSIVE_DEFENDER) {
				X.Error("В пассивных защитниках находится НЕ защитник (GetTroops)");
				continue;
			}
			troopers.add(info);
			needEnergy-= info.getEnergy();
			takeFromPassive++;
		}
		return troopers;
	}

	/**
	 * A scout is made only while scouts are lacking, more than two passive defenders remain, and
	 * the insect has enough energy to scout.
	 */
	private boolean NeedToCreateScout() {
		if(
			(Eyes.ScoutsNead()>0) &&
			(passiveDefenders.size()>minDefendersCount) &&
			(X.info.getEnergy()>
				(X.info.getMass()*Locust.Info.minEnergyPercentToBeScout)
				)
			)
			return true;
		return false;
	}

	/**
	 * Passive defenders are promoted only while active ones are fewer than passive ones.
	 */
	private boolean NeedToCreateActiveDefender() {
		if(
			(X.info.prof==Work.PASSIVE_DEFENDER) &&
			(passiveDefenders.size()>minDefendersCount) &&
			(activeDefenders.size()<passiveDefenders.size()) &&
			(X.info.getEnergy()>=(X.info.getMass()*minEnergyToBeActiveDefender))
			)
			return true;
		return false;
	}

	/**
	 * allEnergy and allMass come from the last AnalizeSituation call, so that call must run
	 * earlier in the turn for fresh values.
	 */
	private boolean NeedToBornPassiveDefender() {
		if(
			(X.info.prof==Work.PASSIVE_DEFENDER) &&
			(X.info.getEnergy()>=(X.info.getMass()*Locust.Info.minEnergyPercentToBorn)) &&
			(allEnergy>=(allMass*MassEnergyBallance)) &&
			!Queen.IsMassAttackSoon()
			) {
			return true;
		}
		return false;
	}

	private boolean NeedToReturnToBase() {
		if(
			(X.info.prof==Work.ACTIVE_DEFENDER) &&
			(X.info.getEnergy()<(X.info.getMass()*Locust.Info.minEnergyPercentToAttack))
			)
			return true;
		return false;
	}


	/**
	 * The first matching check wins. Profession changes return null and yield no event from here.
	 */
	private Event TakeOrder() {
		BeingInterface bi= X.bi;
		Locust.Info info= X.info;
		//проверить нужно ли создать разведчика
		if(NeedToCreateScout()) {
			Queen.RegisterProf(info, Work.SCOUT);
			return null;
		}

		if(NeedToCreateActiveDefender()) {
			Queen.RegisterProf(info, Work.ACTIVE_DEFENDER);
			return null;
		}

		if(NeedToBornPassiveDefender()) {
			// The offspring's mass comes from CalcNewMass for the current turn, its speed is
			// copied, and the parent's info rides along as the parameter.
			BeingParams bp= new BeingParams(info.CalcNewMass(bi.getTurnsCount()), info.getSpeed());
			bp.parameter= info;
			return new Event(EventKind.ACTION_BORN, bp);
		}

		if(NeedToReturnToBase()) {
			Queen.RegisterProf(info, Work.PASSIVE_DEFENDER);
			return null;
		}


		return null;
	}

	private void Alert() {
		if(state!= BaseState.ATACKED) {
			state=BaseState.ATACKED;
		}
	}

	public void AnalizeSituation() {
		// For example, a base captured at turn 100 with growth 0.2 gives 10 at turn 150.
		energyProducted= (X.bi.getTurnsCount()-captureTurn)*spring.getGrowthRate();

		allMass= Queen.WholeMass(passiveDefenders)+
			Queen.WholeMass(activeDefenders);
		allEnergy= Queen.WholeEnergy(passiveDefenders)+
			Queen.WholeEnergy(activeDefenders);

		//если остался без защитников
		if((state==BaseState.NORMAL) || (state==BaseState.ATACKED)) {
			if(activeDefenders.size()+passiveDefenders.size()==0) {
				captureTurn= X.bi.getTurnsCount();
				state=BaseState.CAPTURED;
			}
		}
	}

	/**
	 * The capitalised name does not override toString, so string concatenation will not use it.
	 */
	public String ToString() {
		return pos.toString();
	}
}
