// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

// What a being sees of one cell.
public interface PointInfo {
	Location getLocation();

	float getGrowthRate(Being being);

	// food there now
	float getCount(Being being);

	float getMaxCount(Being being);

	// ids of the beings on the cell, in ids when it is big enough (a null after the last)
	Integer[] getEntities(Being being, Integer[] ids);
}
