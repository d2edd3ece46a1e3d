/*
 * Plays the engine's part for RulesTest on a fixed 30 x 30 grid whose food each test sets by hand.
 * A being exists only as an entry in the place and energy maps, and the host answers every
 * question straight from those maps. Nothing grows or wraps, and a test moves a being by replacing
 * its entry in place.
 */
package GreenTea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import universum.bi.Being;
import universum.bi.BeingInterface;
import universum.bi.Location;
import universum.bi.PointInfo;

// The host for the rule tests: a 30 x 30 field of cells that the test fills, and beings where the test puts them.
class TestHost implements BeingInterface {
	/**
	 * getMaxCount reports the current count, and getEntities returns the caller's array untouched,
	 * so a cell lists no beings of its own.
	 */
	static class Cell implements PointInfo {
		final Location location;
		float growth, count;

		Cell(int x, int y) {
			location = new Location(x, y);
		}

		public Location getLocation() { return location; }
		public float getGrowthRate(Being being) { return growth; }
		public float getCount(Being being) { return count; }
		public float getMaxCount(Being being) { return count; }
		public Integer[] getEntities(Being being, Integer[] ids) { return ids; }
	}

	final Cell[][] cells = new Cell[30][30];
	final Map<Being, Cell> place = new HashMap<Being, Cell>();
	final Map<Being, Float> energy = new HashMap<Being, Float>();

	TestHost() {
		for (int x = 0; x < 30; x++)
			for (int y = 0; y < 30; y++)
				cells[x][y] = new Cell(x, y);
	}

	// a being of mass 10 standing on (x, y) with the energy given, as the bot sees it
	Locust.Info Put(int x, int y, float energy, Work prof) {
		Locust insect = new Locust();
		place.put(insect, cells[x][y]);
		this.energy.put(insect, energy);
		Locust.Info info = new Locust.Info(insect, this, 10, 10, 0);
		// The profession is written to the field after Refresh and without RegisterProf, so the
		// being joins no list. Each test adds it to the lists it needs.
		info.Refresh(this);
		info.prof = prof;
		return info;
	}

	public int getTurnsCount() { return 1; }
	/**
	 * Every being gets the same id, the number of beings placed so far.
	 */
	public int getId(Being being) { return place.size(); }
	public Object getOwner(Being being, int id) { return null; }
	public float getEnergy(Being being) { return energy.get(being); }
	public PointInfo getPointInfo(Being being) { return place.get(being); }

	public List<PointInfo> getNeighbourInfo(Being being) {
		Location at = place.get(being).location;
		List<PointInfo> around = new ArrayList<PointInfo>();
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if (dx != 0 || dy != 0)
					around.add(cells[at.getX() + dx][at.getY() + dy]);
		return around;
	}

	/**
	 * With no reachable cells, every step landing on the goal and every distance 0, each target
	 * counts as at hand.
	 */
	public List<Location> getReachableLocations(Being being) { return new ArrayList<Location>(); }
	public Location stepToward(Being being, Location goal) { return goal; }
	public float distance(Location a, Location b) { return 0; }
	public Location createLocation(int x, int y) { return cells[x][y].location; }
	public void log(Being being, String message) { }
}
