package GreenTea;

import java.util.ArrayList;
import java.util.List;

import universum.bi.BeingInterface;
import universum.bi.Event;

// GreenTea.Locust as the game drives it, noting each action it returns with its turn ("401 ACTION_GIVE").
public class Watched extends Locust {
	/**
	 * Static, so each team's loader keeps its own list; JobsTest reads it by reflection.
	 */
	public static final List<String> actions = new ArrayList<String>();

	public Event makeTurn(BeingInterface bi) {
		Event event = super.makeTurn(bi);
		// A turn without an action is not noted.
		if (event != null)
			actions.add(bi.getTurnsCount() + " " + event.kind());
		return event;
	}
}
