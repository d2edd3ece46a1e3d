// Stand-in for the Universum engine (not served by any registry): a plain game that plays
// the host's part for being plug-ins such as GreenTea.Locust, written from how the bot calls it.
package universum;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import universum.bi.Being;
import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Constants;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.bi.UserGameInfo;
import universum.util.Util;

public class Game implements BeingInterface {
	static final int START_BEINGS = 5;

	private final int width = Constants.getWidth();
	private final int height = Constants.getHeight();
	private final Cell[][] cells = new Cell[width][height];
	private final PrintStream out;
	private final List<Team> teams = new ArrayList<>();
	private final List<Body> alive = new ArrayList<>();
	private final Map<Being, Body> bodies = new IdentityHashMap<>();
	private final Map<Integer, Body> ids = new HashMap<>();
	private int turn;

	static class Cell implements PointInfo {
		final Location location;
		float growth, count, max;
		final List<Integer> beings = new ArrayList<>();

		Cell(int x, int y) {
			location = new Location(x, y);
		}

		public Location getLocation() {
			return location;
		}

		public float getGrowthRate(Being being) {
			return growth;
		}

		public float getCount(Being being) {
			return count;
		}

		public float getMaxCount(Being being) {
			return max;
		}

		public Integer[] getEntities(Being being, Integer[] ids) {
			return beings.toArray(ids);
		}
	}

	// one object per team: what getOwner hands out
	static class Team {
		final int number;
		final String name;

		Team(int number, String name) {
			this.number = number;
			this.name = name;
		}
	}

	static class Body {
		final Being being;
		final Team team;
		final int id;
		final float mass, speed;
		float energy;
		Cell cell;
		boolean dead;

		Body(Being being, Team team, int id, BeingParams params, float energy, Cell cell) {
			this.being = being;
			this.team = team;
			this.id = id;
			this.mass = params.M;
			this.speed = params.S;
			this.energy = energy;
			this.cell = cell;
		}
	}

	// A world drawn from the seed, and each team's starting beings on a cell of its own.
	public Game(long seed, PrintStream out, List<Class<?>> beingClasses) throws ReflectiveOperationException {
		this.out = out;
		Util.setSeed(seed);
		Random random = new Random(seed);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				Cell cell = cells[x][y] = new Cell(x, y);
				float kind = random.nextFloat();
				if (kind < 0.01f) {
					cell.growth = 0.1f + 0.3f * random.nextFloat();
					cell.max = 20 + 40 * random.nextFloat();
				} else if (kind < 0.09f) {
					cell.growth = 0.01f + 0.09f * random.nextFloat();
					cell.max = 5 + 15 * random.nextFloat();
				}
				cell.count = cell.max;
			}
		for (Class<?> beingClass : beingClasses) {
			Team team = new Team(teams.size() + 1, beingClass.getName());
			teams.add(team);
			Cell home = cells[random.nextInt(width)][random.nextInt(height)];
			for (int i = 0; i < START_BEINGS; i++) {
				Being being = (Being) beingClass.getDeclaredConstructor().newInstance();
				BeingParams params = being.getParams();
				add(being, team, params, params.M, home);
				if (i == 0)
					being.reinit(new UserGameInfo());
			}
		}
	}

	// The being class named, loaded by a class loader of its own: the bot keeps its team's
	// state in static fields, so each team gets its own copy of every class but universum.*.
	public static Class<?> loadTeam(String name) throws ClassNotFoundException {
		return Class.forName(name, true, new ClassLoader(Game.class.getClassLoader()) {
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(className)) {
					Class<?> loaded = findLoadedClass(className);
					if (loaded != null)
						return loaded;
					URL url = getParent().getResource(className.replace('.', '/') + ".class");
					if (className.startsWith("universum.") || url == null || url.getProtocol().equals("jrt"))
						return super.loadClass(className, resolve);
					try (InputStream in = url.openStream()) {
						byte[] bytes = in.readAllBytes();
						return defineClass(className, bytes, 0, bytes.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(className, e);
					}
				}
			}
		});
	}

	// java universum.Game <being class for each team>... [turns (1000)] [seed]
	public static void main(String[] args) throws Exception {
		List<Class<?>> beingClasses = new ArrayList<>();
		int i = 0;
		while (i < args.length && !args[i].matches("-?\\d+"))
			beingClasses.add(loadTeam(args[i++]));
		if (beingClasses.isEmpty()) {
			System.err.println("usage: java universum.Game <being class for each team>... [turns] [seed]");
			System.exit(2);
		}
		int turns = i < args.length ? Integer.parseInt(args[i++]) : 1000;
		long seed = i < args.length ? Long.parseLong(args[i]) : System.currentTimeMillis();
		PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(FileDescriptor.out)), false, StandardCharsets.UTF_8);
		out.println("Universum stand-in: " + Constants.getWidth() + " x " + Constants.getHeight() + ", " + turns + " turns, seed " + seed);
		new Game(seed, out, beingClasses).play(turns);
		out.flush();
	}

	// Plays the turns, then prints a line a team: its beings alive and their energy.
	public void play(int turns) {
		for (int t = 0; t < turns; t++)
			turn();
		for (Team team : teams) {
			int count = 0;
			float energy = 0;
			for (Body body : alive)
				if (body.team == team) {
					count++;
					energy += body.energy;
				}
			out.printf("team %d (%s): %d beings alive, energy %.1f%n", team.number, team.name, count, energy);
		}
	}

	private void turn() {
		turn++;
		for (Cell[] column : cells)
			for (Cell cell : column)
				cell.count = Math.min(cell.max, cell.count + cell.growth);
		for (Body body : new ArrayList<>(alive)) {
			if (body.dead)
				continue;
			Event event = body.being.makeTurn(this);
			float cost = 0.02f + 0.005f * body.mass;
			if (event != null)
				cost += apply(body, event);
			body.energy -= cost;
			checkDead(body);
		}
	}

	// Carries out a being's action; returns what moving cost it.
	private float apply(Body body, Event event) {
		switch (event.kind()) {
			case ACTION_MOVE_TO: {
				Location goal = (Location) event.param();
				Cell to = cell(goal.getX(), goal.getY());
				int steps = Math.max(Math.abs(delta(body.cell.location.getX(), to.location.getX(), width)),
						Math.abs(delta(body.cell.location.getY(), to.location.getY(), height)));
				if (steps > body.speed)
					return 0;
				body.cell.beings.remove((Integer) body.id);
				body.cell = to;
				to.beings.add(body.id);
				return 0.004f * body.mass * steps;
			}
			case ACTION_EAT: {
				float eaten = Math.min(Math.min(((Number) event.param()).floatValue(), body.cell.count), body.mass - body.energy);
				if (eaten > 0) {
					body.cell.count -= eaten;
					body.energy += eaten;
				}
				return 0;
			}
			case ACTION_BORN: {
				BeingParams params = (BeingParams) event.param();
				if (body.energy < 0.4f * params.M)
					return 0;
				body.energy -= 0.4f * params.M;
				try {
					Being child = body.being.getClass().getDeclaredConstructor().newInstance();
					add(child, body.team, params, 0.35f * params.M, body.cell);
					child.processEvent(this, new Event(EventKind.BEING_BORN, params));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				return 0;
			}
			case ACTION_ATTACK: {
				Body victim = ids.get(event.param());
				if (victim == null || victim.cell != body.cell || victim.team == body.team || victim.dead)
					return 0;
				float taken = Math.min(victim.energy, 0.3f * body.mass);
				victim.energy -= taken;
				body.energy = Math.min(body.mass, body.energy + taken);
				victim.being.processEvent(this, new Event(EventKind.BEING_ATTACKED, body.id));
				checkDead(victim);
				return 0;
			}
			case ACTION_GIVE: {
				Body taker = ids.get(event.param());
				if (taker == null || taker.cell != body.cell || taker.dead)
					return 0;
				float given = Math.min(Math.min(event.amount(), body.energy), taker.mass - taker.energy);
				if (given > 0) {
					body.energy -= given;
					taker.energy += given;
				}
				return 0;
			}
			default:
				return 0;
		}
	}

	private void add(Being being, Team team, BeingParams params, float energy, Cell cell) {
		Body body = new Body(being, team, ids.size() + 1, params, energy, cell);
		bodies.put(being, body);
		ids.put(body.id, body);
		alive.add(body);
		cell.beings.add(body.id);
	}

	private void checkDead(Body body) {
		if (body.energy > 0 || body.dead)
			return;
		body.dead = true;
		alive.remove(body);
		body.cell.beings.remove((Integer) body.id);
		body.being.processEvent(this, new Event(EventKind.BEING_DEAD, null));
	}

	private Cell cell(int x, int y) {
		return cells[Math.floorMod(x, width)][Math.floorMod(y, height)];
	}

	// the shortest way from a to b on the wrapping axis
	private static int delta(int a, int b, int size) {
		int d = Math.floorMod(b - a, size);
		return d > size / 2 ? d - size : d;
	}

	// ---- BeingInterface: what a being may ask of the game ----

	public int getTurnsCount() {
		return turn;
	}

	public int getId(Being being) {
		return bodies.get(being).id;
	}

	public Object getOwner(Being being, int id) {
		Body body = ids.get(id);
		return body == null ? null : body.team;
	}

	public float getEnergy(Being being) {
		return bodies.get(being).energy;
	}

	public PointInfo getPointInfo(Being being) {
		return bodies.get(being).cell;
	}

	public List<PointInfo> getNeighbourInfo(Being being) {
		Location at = bodies.get(being).cell.location;
		List<PointInfo> around = new ArrayList<>();
		for (int dy = -1; dy <= 1; dy++)
			for (int dx = -1; dx <= 1; dx++)
				if (dx != 0 || dy != 0)
					around.add(cell(at.getX() + dx, at.getY() + dy));
		return around;
	}

	public List<Location> getReachableLocations(Being being) {
		Body body = bodies.get(being);
		Location at = body.cell.location;
		int reach = (int) body.speed;
		List<Location> reachable = new ArrayList<>();
		for (int dy = -reach; dy <= reach; dy++)
			for (int dx = -reach; dx <= reach; dx++)
				if (dx != 0 || dy != 0)
					reachable.add(createLocation(at.getX() + dx, at.getY() + dy));
		return reachable;
	}

	// the reachable cell nearest the goal: each axis goes as far toward it as the speed allows
	public Location stepToward(Being being, Location goal) {
		Body body = bodies.get(being);
		Location at = body.cell.location;
		int reach = (int) body.speed;
		int dx = Math.max(-reach, Math.min(reach, delta(at.getX(), goal.getX(), width)));
		int dy = Math.max(-reach, Math.min(reach, delta(at.getY(), goal.getY(), height)));
		return createLocation(at.getX() + dx, at.getY() + dy);
	}

	public float distance(Location a, Location b) {
		int dx = delta(a.getX(), b.getX(), width);
		int dy = delta(a.getY(), b.getY(), height);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public Location createLocation(int x, int y) {
		return cell(x, y).location;
	}

	public void log(Being being, String message) {
		Body body = bodies.get(being);
		out.println("turn " + turn + ", team " + body.team.number + ", being " + body.id + ": " + message);
	}
}
