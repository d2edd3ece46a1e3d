// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

// One object per cell: the engine hands back the same one for the same cell.
public final class Location {
	private final int x;
	private final int y;

	public Location(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
