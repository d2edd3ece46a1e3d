package GreenTea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import universum.Game;

// Each job of the bot in a game of GreenTea against GreenTea, played by the stand-in game as the README plays it.
// The first team's beings are Watched: Locust, noting the actions they return.
public class JobsTest {
	private Class<?> team;
	private String log;

	/**
	 * The team is loaded once per test object, and JUnit makes a new one for each test, so every
	 * test starts with fresh static state while the games within one test share it.
	 */
	private void Play(int turns) throws Exception {
		if (team == null)
			team = Game.loadTeam("GreenTea.Watched");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Seed 7 gives every game the same world, so the counts checked below repeat from run to
		// run. The opponent gets a fresh loader each game. The stream is written and read as UTF-8
		// so the Cyrillic log text survives.
		new Game(7, new PrintStream(out, true, "UTF-8"), Arrays.<Class<?>>asList(team, Game.loadTeam("GreenTea.Locust"))).play(turns);
		log = out.toString("UTF-8");
	}

	// a static field of the first team's colony, as it stands after the game
	private Object State(String className, String field) throws Exception {
		// Read through the team's own loader: the GreenTea classes this test sees directly are
		// other copies, with other static fields.
		Field f = Class.forName("GreenTea." + className, true, team.getClassLoader()).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	// the first team's log lines that match: the last group of each (the being's id when the regex has none)
	private List<String> Found(String regex) {
		List<String> found = new ArrayList<String>();
		// The two groups of the prefix mean groupCount() is never below 2. "turn 3, team 1, being
		// 4: ..." gives "4" for a regex without groups.
		Matcher m = Pattern.compile("(?m)^turn (\\d+), team 1, being (\\d+): +" + regex).matcher(log);
		while (m.find())
			found.add(m.group(m.groupCount()));
		return found;
	}

	// the kinds of the actions of the first team from turn first to turn last
	private String Actions(int first, int last) throws Exception {
		StringBuilder kinds = new StringBuilder();
		// Each entry is "turn kind", as Watched writes it, and the list fills across every game of
		// the test.
		for (Object action : (List<?>) State("Watched", "actions")) {
			String[] turnAndKind = action.toString().split(" ");
			int turn = Integer.parseInt(turnAndKind[0]);
			if (turn >= first && turn <= last)
				kinds.append(turnAndKind[1]).append(' ');
		}
		return kinds.toString();
	}

	@Test
	public void JoiningAGame() throws Exception {
		Locust locust = new Locust();
		assertEquals("Locust", locust.getName());
		assertEquals("GreenTeat", locust.getOwnerName());
		assertEquals(10, locust.getParams().M, 0);
		assertEquals(10, locust.getParams().S, 0);

		Play(1);
		// the first being only scans, the four others become scouts
		assertEquals(Arrays.asList("2", "3", "4", "5"), Found("молодая особь становится Разведчиком"));
		assertFalse(log.contains("being 1: "));

		// a second game of the team as loaded: its turns count from 1 again, and the colony looks round at turn 10
		Play(20);
		Play(10);
		// The log holds only the last game, so earlier games' reports are not counted.
		assertEquals(1, Found("Ход: 10\\. разведано").size());
	}

	@Test
	public void ScoutingAndGrowth() throws Exception {
		Play(50);
		List<String> explored = Found("Ход: \\d+\\. разведано: ([\\d.]+)%");
		// Five reports in 50 turns, each showing more of the map than the one before.
		assertEquals(5, explored.size());
		for (int i = 1; i < explored.size(); i++)
			assertTrue(explored.toString(), Float.parseFloat(explored.get(i)) > Float.parseFloat(explored.get(i - 1)));
		String actions = Actions(1, 50);
		for (String kind : new String[] { "ACTION_MOVE_TO", "ACTION_EAT", "ACTION_ATTACK", "ACTION_BORN" })
			assertTrue(kind, actions.contains(kind));
		// More than the four first scouts, so beings born later became scouts too.
		assertTrue(Found("молодая особь становится Разведчиком").size() > 4);
	}

	@Test
	public void HoldingBases() throws Exception {
		Play(80);
		assertFalse(Found("Разведчик становится Пассивным защитником").isEmpty());
		assertFalse(Found("молодая особь становится Пассивным защитником").isEmpty());
		assertFalse(Found("Пассивный защитник становится Разведчиком").isEmpty());
		assertFalse(Found("Пассивный защитник становится Активным защитником").isEmpty());
		assertFalse(Found("Активный защитник становится Пассивным защитником").isEmpty());
	}

	@Test
	public void WinningBackALostBase() throws Exception {
		Play(80);
		// The second check needs two log lines in a row: [^\n]* skips the prefix of the following
		// line.
		assertFalse(Found("Создана атака").isEmpty());
		// Attack.BaseClear: each winner leaves the raid and becomes a defender of the base
		assertFalse(Found("Воин становится становится Разведчиком\n[^\n]*: +Разведчик становится (Активным|Пассивным) защитником").isEmpty());
	}

	@Test
	public void MassAttack() throws Exception {
		Play(482);
		// troops chosen at turn 400, ready within 80 turns
		assertTrue(Pattern.compile("turn 401, team 1, being \\d+: Выбрано: [1-9]").matcher(log).find());
		// No second choice at turn 482.
		assertFalse(Pattern.compile("turn 482, team 1, being \\d+: Выбрано").matcher(log).find());
		assertFalse(Actions(1, 399).contains("ACTION_GIVE"));
		assertTrue(Actions(400, 481).contains("ACTION_GIVE"));
	}

	@Test
	public void LifeEvents() throws Exception {
		Play(100);
		Matcher end = Pattern.compile("team 1 \\(GreenTea.Watched\\): (\\d+) beings alive").matcher(log);
		assertTrue(end.find());
		Set<?> troops = (Set<?>) State("Queen", "troops");
		// the born join the colony, the dead leave it and every list
		assertEquals(Integer.parseInt(end.group(1)), troops.size());
		// A being in a list but not in the colony would fail here.
		assertTrue(troops.containsAll((Set<?>) State("Eyes", "scouts")));
		float heaviest = 0;
		for (Object info : troops) {
			// The info class comes from the team's loader, so its field is found by reflection.
			Field mass = info.getClass().getDeclaredField("mass");
			mass.setAccessible(true);
			heaviest = Math.max(heaviest, mass.getFloat(info));
		}
		// Heavier than the mass 10 every being starts with.
		assertTrue(heaviest > 10);
	}
}
