// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

public class Event {
	private final EventKind kind;
	private final Object param;
	private final float amount;

	public Event(EventKind kind, Object param) {
		this.kind = kind;
		this.param = param;
		this.amount = 0;
	}

	// ACTION_GIVE: the id of the being that gets the energy, and how much
	public Event(EventKind kind, int id, float amount) {
		this.kind = kind;
		this.param = id;
		this.amount = amount;
	}

	public EventKind kind() {
		return kind;
	}

	public Object param() {
		return param;
	}

	public float amount() {
		return amount;
	}
}
