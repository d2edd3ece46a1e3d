// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

public class BeingParams {
	// mass and speed
	public float M;
	public float S;
	// handed unchanged to the newborn with BEING_BORN
	public Object parameter;

	public BeingParams(float M, float S) {
		this.M = M;
		this.S = S;
	}
}
