/*
 * Checks the colony's rules one at a time, calling them the way the bot does but on a hand-built
 * TestHost field instead of a played game. Bases, attacks and scouts live in static collections
 * (Base.bases, Attack.attacks, Eyes.scouts) that the tests fill directly, so NewGame runs before
 * every test with a fresh host and Queen.InitGame. Each test then places bases and beings itself
 * and checks the professions, lists and orders that come back.
 */
package GreenTea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;

// The rules the jobs rest on, called as the bot calls them, on a field the test sets up.
public class RulesTest {
	/**
	 * A new one is built before each test, so cells and beings placed by one test never carry over
	 * to the next.
	 */
	private TestHost host;

	@Before
	public void NewGame() {
		host = new TestHost();
		Queen.InitGame();
	}

	/**
	 * The key is the cell's own Location from host.cells. Location defines no equals here, so any
	 * lookup by a being's position only finds this base through that same object.
	 */
	private Base PutBase(int x, int y, BaseState state) {
		Location pos = host.cells[x][y].location;
		Base base = new Base(new Food(pos, 0.2f, 30), state);
		Base.bases.put(pos, base);
		return base;
	}

	@Test
	public void ExplorationMapMarksAcrossTheEdgesAndFindsTheNearestBlockLeft() {
		Eyes.ExplorationMap map = new Eyes.ExplorationMap(30, 30);
		// Mark(0,0) covers the 3 x 3 cells around (0,0), wrapping to column and row 29. With 3 x 3
		// blocks, that puts four marked cells in block (0,0), two in (9,0) and in (0,9), and one
		// in (9,9).
		map.Mark(0, 0);
		assertEquals(4, map.getMiniVal(0, 0));
		assertEquals(2, map.getMiniVal(9, 0));
		assertEquals(2, map.getMiniVal(0, 9));
		assertEquals(1, map.getMiniVal(9, 9));
		map.Mark(1, 1); // a cell seen twice counts once
		// The cells around (1,1) run over x and y from 0 to 2, which is exactly block (0,0). Five
		// new cells join the four already marked, giving 9 rather than 4 + 9.
		assertEquals(9, map.getMiniVal(0, 0));

		// every block around (16,16) explored but the one to its right, whose centre is (19,16)
		for (int bx = 4; bx <= 6; bx++)
			for (int by = 4; by <= 6; by++)
				if (bx != 6 || by != 5)
					map.Mark(3 * bx + 1, 3 * by + 1);
		X.Refresh(host, null);
		// Block centres are 3 * b + 1, so block (5,5) is centred on (16,16) and the only unmarked
		// block near it, (6,5), on (19,16). assertSame expects the host's own Location object for
		// that centre.
		assertSame(host.cells[19][16].location, map.GetNearest(16, 16, 60));
	}

	@Test
	public void GetTroopsLeavesEachBaseItsMinimumAndTakesNoWeakDefender() {
		Base first = PutBase(5, 5, BaseState.NORMAL);
		Locust.Info strong = host.Put(5, 5, 10, Work.ACTIVE_DEFENDER);
		Locust.Info weak = host.Put(5, 5, 5, Work.ACTIVE_DEFENDER);
		first.activeDefenders.add(strong);
		first.activeDefenders.add(weak);
		for (int i = 0; i < 3; i++)
			first.passiveDefenders.add(host.Put(5, 5, 10, Work.PASSIVE_DEFENDER));
		Base second = PutBase(9, 9, BaseState.NORMAL);
		for (int i = 0; i < 3; i++)
			second.activeDefenders.add(host.Put(9, 9, 10, Work.ACTIVE_DEFENDER));
		// The three expected troops all come from the first two bases, so this attacked base is
		// expected to give up no defender.
		PutBase(12, 12, BaseState.ATACKED).activeDefenders.add(host.Put(12, 12, 10, Work.ACTIVE_DEFENDER));

		List<Locust.Info> troops = Base.GetTroops(host.cells[20][20].location, 1000);
		// the first base gives its strong active defender and one passive, the second one of three
		assertEquals(3, troops.size());
		assertTrue(troops.contains(strong));
		assertFalse(troops.contains(weak));
	}

	@Test
	public void RaidSetsOffOnlyOnceEveryWarriorIsReady() {
		Location target = host.cells[5][5].location;
		Attack attack = new Attack(target);
		Locust.Info first = host.Put(6, 6, 10, Work.WARRIOR);
		Locust.Info second = host.Put(6, 4, 10, Work.WARRIOR);
		attack.warriors.add(first);
		attack.warriors.add(second);

		X.Refresh(host, first);
		// Only the first warrior has been refreshed, so the raid waits. Asking twice checks that
		// the first refusal does not let the second call through.
		assertNull(attack.InsectReady());
		assertNull(attack.InsectReady());
		X.Refresh(host, second);
		// Once both warriors have been refreshed, the move order to the target goes out. A later
		// call for the first warrior still gets it, so the order stays in force.
		Event go = attack.InsectReady();
		assertEquals(EventKind.ACTION_MOVE_TO, go.kind());
		assertSame(target, go.param());
		X.Refresh(host, first);
		assertSame(target, attack.InsectReady().param());
	}

	@Test
	public void BaseClearMakesWinnersDefendersByTheirEnergy() {
		Base base = PutBase(5, 5, BaseState.CAPTURED);
		Attack attack = new Attack(base.pos);
		Attack.attacks.put(base.pos, attack);
		// Both stand on the base cell, with energies 9 and 3. The asserts below make the first an
		// active defender and the second a passive one.
		Locust.Info strong = host.Put(5, 5, 9, Work.NONE);
		Locust.Info weak = host.Put(5, 5, 3, Work.NONE);
		// This one is off the base cell, so it is expected to return to scouting rather than guard
		// the base.
		Locust.Info late = host.Put(8, 8, 9, Work.NONE);
		for (Locust.Info warrior : new Locust.Info[] { strong, weak, late }) {
			warrior.attack = attack;
			Queen.RegisterProf(warrior, Work.WARRIOR);
		}

		X.Refresh(host, strong);
		Attack.BaseClear();
		assertEquals(Work.ACTIVE_DEFENDER, strong.prof);
		assertTrue(base.activeDefenders.contains(strong));
		assertEquals(Work.PASSIVE_DEFENDER, weak.prof);
		assertTrue(base.passiveDefenders.contains(weak));
		assertEquals(Work.SCOUT, late.prof);
		assertEquals(BaseState.NORMAL, base.state);
		assertTrue(Attack.attacks.isEmpty());
	}

	@Test
	public void RegisterProfMovesABeingBetweenListsOrKeepsItsWork() {
		Base base = PutBase(5, 5, BaseState.UNSEQURE);
		Locust.Info info = host.Put(5, 5, 10, Work.NONE);
		Queen.RegisterProf(info, Work.SCOUT);
		assertTrue(Eyes.scouts.contains(info));
		// A defender needs a base on its own cell. The being leaves the scouts, joins that base's
		// passive list with it as home, and the base, unsecure until now, becomes normal.
		Queen.RegisterProf(info, Work.PASSIVE_DEFENDER);
		assertFalse(Eyes.scouts.contains(info));
		assertTrue(base.passiveDefenders.contains(info));
		assertSame(base, info.homeBase);
		assertEquals(BaseState.NORMAL, base.state);
		Queen.RegisterProf(info, Work.ACTIVE_DEFENDER);
		assertFalse(base.passiveDefenders.contains(info));
		assertTrue(base.activeDefenders.contains(info));

		// no base where it stands: it stays a scout
		Locust.Info far = host.Put(9, 9, 10, Work.NONE);
		Queen.RegisterProf(far, Work.SCOUT);
		// There is no base on (9,9), so the change is refused and the being keeps its scout work
		// and its place in Eyes.scouts.
		Queen.RegisterProf(far, Work.ACTIVE_DEFENDER);
		assertEquals(Work.SCOUT, far.prof);
		assertTrue(Eyes.scouts.contains(far));
	}

	@Test
	public void ScoutThatStaysToGuardABaseGetsNoMoveOrder() {
		host.cells[10][10].growth = 0.2f; // a spring for a base
		host.cells[10][10].count = 30;
		host.cells[11][10].growth = 0.05f; // food beside it, out of sight of (9,10)
		host.cells[11][10].count = 10;
		Locust.Info scout = host.Put(9, 10, 10, Work.NONE);
		Queen.RegisterProf(scout, Work.SCOUT);
		X.Refresh(host, scout);
		// From (9,10) the neighbours reach only x 8 to 10, so the food at (11,10) is unseen and
		// the scout is sent to the spring at (10,10).
		assertSame(host.cells[10][10].location, Eyes.Scan().param());

		// Only the host's record moves: it now reports (10,10) for this being, and Refresh is
		// called so the bot's record of the being catches up.
		host.place.put(scout.getInsect(), host.cells[10][10]);
		scout.Refresh(host);
		assertNull(Eyes.Scan());
		assertEquals(Work.PASSIVE_DEFENDER, scout.prof);
	}
}
