// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

// A being plug-in: the engine makes one instance per being.
public interface Being {
	Event makeTurn(BeingInterface bi);

	void processEvent(BeingInterface bi, Event e);

	String getName();

	String getOwnerName();

	BeingParams getParams();

	void reinit(UserGameInfo info);
}
