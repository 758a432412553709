/*
 * Login-menu action for one server slot: choosing a server other than the current one closes the
 * connection, connects to that slot's host and port and asks for an account, while choosing the
 * current one only reopens the login menu.
 */
package unnamed;

import main.GameScreen;

final class ChoiceAction implements Action {
    private int serverIndex;

    public ChoiceAction(LoginScreen screen, int serverIndex) {
        this.serverIndex = serverIndex;
    }

    public final void run() {
        if (LoginScreen.getServerIndex(LoginScreen.getInstance()) != this.serverIndex) {
        	ConnectionUtil.getInstance().close();
            // serverIndex must be a valid index into both serverHosts and serverPorts.
            GameScreen.connect(LoginScreen.serverHosts[this.serverIndex], LoginScreen.serverPorts[this.serverIndex]);
            LoginScreen.getInstance().connecting = true;
            LoginScreen.setServerIndex(LoginScreen.getInstance(), this.serverIndex);
            LoginScreen.getInstance().showAccountPrompt();
        } else {
            LoginScreen.setServerIndex(LoginScreen.getInstance(), this.serverIndex);
            LoginScreen.getInstance().showLoginMenu();
        }
    }
}
