// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

public enum EventKind {
	ACTION_MOVE_TO, ACTION_EAT, ACTION_BORN, ACTION_ATTACK, ACTION_GIVE,
	BEING_BORN, BEING_ATTACKED, BEING_DEAD
}
