/*
 * Central per-turn decision logic for the swarm, kept in static state that all insects share.
 * InitGame resets the troop sets and the scouting, base and attack modules. Every call after that
 * reads the current insect and the game interface from X, so X.Refresh must come first.
 * AnalizeSituation runs the turn-level plan: it either reclaims captured bases or, at turns 400,
 * 600 and 800, picks defenders for a mass attack. During that build-up, PrepareToMassAttack
 * chooses each insect's action.
 */
package GreenTea;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import universum.bi.Event;
import universum.bi.EventKind;

// Центр принятия решений
abstract class Queen {
	/**
	 * Every registered insect; adding the first one also triggers a scan.
	 */
	public static HashSet<Locust.Info> troops;
	
	private static boolean massAttackSoon;
	/**
	 * Turn on which the current build-up began, used for the 80-turn limit.
	 */
	private static int startPreparations;
	private static HashSet<Locust.Info> chosenTroops; // выбранные для атаки
	/**
	 * Chosen insects already fed since the last AnalizeSituation, so two donors do not feed the
	 * same one.
	 */
	private static HashSet<Locust.Info> feededTroops;
	
	public static void InitGame(){
		troops = new HashSet<Locust.Info>();
		chosenTroops = new HashSet<Locust.Info>(); 
		feededTroops = new HashSet<Locust.Info>(); 
		massAttackSoon = false;
		
		Eyes.InitReconnaisance();
		Base.InitBases();
		Attack.InitAttacks();
	}
	public static boolean IsMassAttackSoon(){ return massAttackSoon; }
	
	/**
	 * Counts chosen insects whose energy exceeds 95% of their mass; with mass 10, energy 9.6
	 * counts but 9.5 does not.
	 */
	private static int ReadyChosenTroops(){
		int ready = 0;
		for (Locust.Info info : chosenTroops) {
			if(info.getEnergy() > info.getMass()*0.95)
				ready++;
		}
		return ready;
	}
	
	public static float WholeMass(Collection<Locust.Info> insects){
		float sum = 0;
		for (Locust.Info info : insects) {
			sum += info.getMass();
		}
		return sum;
	}
	
	public static float WholeEnergy(Collection<Locust.Info> insects){
		float sum = 0;
		for (Locust.Info info : insects) {
			sum += info.getEnergy();
		}
		return sum;
	}
	
	
	
	/**
	 * A chosen insect attacks whatever FindEnemy reports, or idles on 0. Any other insect keeps
	 * 16.5% of its own mass as a reserve and gives the rest to the first unfed chosen insect at
	 * its location, capped at that insect's shortfall. For example, a donor with mass 20 and
	 * energy 10 can give 6.7, and a target with mass 10 and energy 7 receives 3.
	 */
	public static Event PrepareToMassAttack(){
		if(!massAttackSoon){
			X.Error("массовая атака не планируется (PrepareToMassAttack)");
			return null;
		}
		
		if(chosenTroops.contains(X.info)){
			Locust cur = X.info.getInsect();
			int enemyId = cur.FindEnemy(X.bi);
			if(enemyId != 0)
				return new Event(EventKind.ACTION_ATTACK, enemyId);
			return null;
		}
		
		float minEnergy = 0.165f*X.info.getMass();
		float canGive = X.info.getEnergy() - minEnergy;
		if(canGive > 0){
			for (Locust.Info info : chosenTroops) {
				float energyNeed = info.getMass() - info.getEnergy();
				if(!feededTroops.contains(info) && X.info.getLocation() == info.getLocation() && energyNeed > 0){
					feededTroops.add(info);
					return new Event(EventKind.ACTION_GIVE, info.getId(), Math.min(canGive, energyNeed));
				}
			}
		}
		
		return null;
	}
	
	private static int lastAttacks;
	public static void AnalizeSituation(){
		{		
			if(lastAttacks != Attack.attacks.size()){
				lastAttacks = Attack.attacks.size();
				X.Out("Коллличество атак:" + Attack.attacks.size());
			}
		}
		
		Eyes.AnalizeSituation();
	
		for (Base base : Base.bases.values()) {	
			base.AnalizeSituation();		
		}
			
		if(massAttackSoon){
			feededTroops.clear();
			X.Out("Выбрано: " + chosenTroops.size());
			X.Out("Из них готово: " + ReadyChosenTroops()); 
			// Build-up ends when every chosen insect is ready or after 80 turns. ReturnAllBases
			// runs before the flag is cleared, so SaveBase still draws from the chosen set.
			if(ReadyChosenTroops() == chosenTroops.size() || X.bi.getTurnsCount() - startPreparations > 80){ 
				ReturnAllBases();
				massAttackSoon = false; 
			}
		}else {
			if(X.bi.getTurnsCount() == 400 || X.bi.getTurnsCount() == 600 || X.bi.getTurnsCount() == 800){	
				for (Base base : Base.bases.values()) {
					ArrayList<Locust.Info> allDefenders = new ArrayList<Locust.Info>();
					allDefenders.addAll(base.passiveDefenders);
					allDefenders.addAll(base.activeDefenders);
					// The share scales with how well fed the defenders are: 8 defenders with
					// energy 40 and mass 80 give 0.75*8*0.5 = 3, taken from the front of the list,
					// passive defenders first. An empty base gives 0/0 = NaN, which casts to 0.
					int canChose = (int)(0.75f*allDefenders.size()*((WholeEnergy(allDefenders) / WholeMass(allDefenders))));
					for(int i = 0; i<canChose; ++i){
						chosenTroops.add(allDefenders.get(i));
					}
				}
				
				startPreparations = X.bi.getTurnsCount();
				massAttackSoon = true;
				return;
			}
			
			// Outside build-up, captured bases are retaken every turn.
			ReturnAllBases();
		}
	}
	
	/**
	 * The very first recruit only triggers a scan and keeps its profession. Later ones become
	 * passive defenders when standing on a known base, otherwise scouts.
	 */
	public static void RegisterRecruit(){
		Locust.Info info = X.info;
		if(troops.isEmpty()){
			Eyes.Scan();
			troops.add(info);
			return;
		}

		troops.add(info);
		
		Base base = Base.bases.get(info.getLocation());
		if(base != null)
			RegisterProf(info, Work.PASSIVE_DEFENDER);
		else
			RegisterProf(info, Work.SCOUT);
	}
	
	private static void ReturnAllBases(){ // вернуть домой все базы
		for (Base base : Base.bases.values()) {
			// Skips bases that already have an attack, so the new Attack never replaces one.
			if(base.state == BaseState.CAPTURED && !Attack.attacks.containsKey(base.pos))
				SaveBase(base, base.getEnergyMade());
		}

	}
	
	/**
	 * Collects insects until their summed energy covers needEnergy; with need 10 and energies 4,
	 * 4, 3 it takes all three. During build-up it uses the chosen set. Otherwise it uses scouts
	 * while they are in surplus, then base troops for the remainder.
	 */
	private static void SaveBase(Base base, float needEnergy){

		ArrayList<Locust.Info> readyTroopers = new ArrayList<Locust.Info>();
		
		if(massAttackSoon){
			for (Locust.Info info : chosenTroops) {
				if(needEnergy > 0){
					readyTroopers.add(info);
					needEnergy -= info.getEnergy();
				} else break;
			}
		}else {
		
			for (Locust.Info info : Eyes.scouts) {
				if(needEnergy > 0 && Eyes.ScoutsNead() <= 0) { //если у нас избыток разведчиков то заменяем ими прожорливых защитников
					if(info.prof == Work.SCOUT){
						readyTroopers.add(info);
						needEnergy -= info.getEnergy();
					} else
						X.Error("В разведчиках находится НЕ разведчик (ReturnBase)");										
				} else break;
			}
		
			if(needEnergy > 0){
				readyTroopers.addAll(Base.GetTroops(base.pos, needEnergy));
			}
		}
		
		if(readyTroopers.size() > 0){
			Attack attack = new Attack(base.pos);
			Attack.attacks.put(base.pos, attack);
			for (Locust.Info info : readyTroopers) {
				// Must be set before RegisterProf, whose WARRIOR branch finds the attack through
				// info.attack.target.
				info.attack = attack;
				if(massAttackSoon)
					chosenTroops.remove(info);
				RegisterProf(info, Work.WARRIOR);
			}
		}
	}
	
	/**
	 * Switching to NONE also removes the insect from its old role's roster. A death on an UNSEQURE
	 * base marks that base CAPTURED.
	 */
	public static void BuryLocust(Locust.Info info){
		troops.remove(info);
		chosenTroops.remove(info);
		
		Base base = Base.bases.get(info.getLocation());
		if(base != null && base.state == BaseState.UNSEQURE)
			base.state = BaseState.CAPTURED;
		
		RegisterProf(info, Work.NONE);
	}
	
	/**
	 * Adds the insect to the new role's roster first. If that fails, the old profession is
	 * restored and nothing else changes; otherwise the insect leaves its old roster and the change
	 * is logged.
	 */
	public static void RegisterProf(Locust.Info info, Work newProf){
		if(info.prof == newProf)
			X.Error("попытка перевести насекомого на на ту работу где оно уже работает");
		
		String mess = " становится";
		Work old = info.prof;
		info.prof = newProf;
		if(newProf == Work.PASSIVE_DEFENDER){
			Base base = Base.bases.get(info.getLocation());
			if(base != null){
				info.homeBase = base;
				base.passiveDefenders.add(info);
				if(base.state == BaseState.UNSEQURE)
					base.state = BaseState.NORMAL;
			} else {
				info.prof = old;
				X.Error("насекомое не было добавлено к пассивным защитникам базы");
			}
			
			mess += " Пассивным защитником";
			
		} else if(newProf == Work.ACTIVE_DEFENDER){
			Base base = Base.bases.get(info.getLocation());
			if(base != null){
				base.activeDefenders.add(info);
				info.homeBase = base;
				
				mess += " Активным защитником";
			} else {
				info.prof = old;
				X.Error("насекомое не было добавлено к активным защитникам базы");
			}
			
		} else if(newProf == Work.SCOUT){
			Eyes.scouts.add(info);
			mess += " Разведчиком";	
		} else if(newProf == Work.WARRIOR){
			Attack attack = Attack.attacks.get(info.attack.target);
			if(attack != null){
				attack.warriors.add(info);
				mess += " Воином";
			} else {
				info.prof = old;
				X.Error("Ошибка: насекомое не был добавлено к воинам похода");
			}
		} else {
			mess += " Безработным";
		}
		
		if(info.prof == old) // прибавление к новой работе не удалось
			return; 
		
		if(old == Work.NONE){
			mess = "молодая особь" + mess;
		} else
		if (old == Work.PASSIVE_DEFENDER){
			Base base = Base.bases.get(info.homeBase.pos);
			if(base != null)
				base.passiveDefenders.remove(info);	
			
			mess = "Пассивный защитник" + mess;
		} else if (old == Work.ACTIVE_DEFENDER){
			Base base = Base.bases.get(info.homeBase.pos);
			if(base != null)
				base.activeDefenders.remove(info);			
			
			mess = " Активный защитник" + mess;
		} else if (old == Work.SCOUT){
			Eyes.scouts.remove(info);
			mess = " Разведчик" + mess;
		} else if (old == Work.WARRIOR){			
			Attack attack = Attack.attacks.get(info.attack.target);
			
			if(attack != null){
				attack.warriors.remove(info);
				attack.ready.remove(info);
				// When the last warrior leaves, the attack is deleted and logged as failed.
				if(attack.warriors.size() <= 0) {
					Attack.attacks.remove(attack.target);
					X.Out("Атака на базу "+attack.target+ "провалена..........");
				}
			}
			
			mess = " Воин становится" + mess;
		}
		X.Out(mess);
	}
}
