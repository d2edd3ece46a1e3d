// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.bi;

public class UserGameInfo {
}
