// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

import java.util.List;

// The engine's side of a game, handed to every being.
public interface BeingInterface {
	int getTurnsCount();

	int getId(Being being);

	// one object per team
	Object getOwner(Being being, int id);

	float getEnergy(Being being);

	PointInfo getPointInfo(Being being);

	// the 8 cells around the being
	List<PointInfo> getNeighbourInfo(Being being);

	// every cell within the being's speed but its own, row by row
	List<Location> getReachableLocations(Being being);

	Location stepToward(Being being, Location goal);

	float distance(Location a, Location b);

	Location createLocation(int x, int y);

	void log(Being being, String message);
}
