// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

public class Constants {
	public static int getWidth() {
		return 99;
	}

	public static int getHeight() {
		return 99;
	}
}
