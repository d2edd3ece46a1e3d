/*
 * A discovered food spring whose position, growth rate and maximum energy are fixed at
 * construction. Springs need minGrowth to be recorded and growthForBase to become a base.
 */
package GreenTea;

import universum.bi.Location;

class Food {
	public static final float minGrowth= 0.01f;
	public static final float growthForBase= 0.1f;

	private final Location pos;
	private final float growthRate;
	private final float maxEnergy;

	//если это база - ссылка на нее
	public Base base;

	Location getPos() { return pos; }
	float getGrowthRate() { return growthRate; }
	float getMaxEnergy() { return maxEnergy; }

	public Food(Location pos, float growthRate, float maxEnergy) {
		this.pos=pos;
		this.growthRate=growthRate;
		this.maxEnergy=maxEnergy;
	}
}
