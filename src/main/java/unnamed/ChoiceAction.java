package unnamed;

import main.GameScreen;

final class ChoiceAction implements Action {
    private int serverIndex;

    public ChoiceAction(LoginScreen2 screen, int serverIndex) {
        this.serverIndex = serverIndex;
    }

    public final void run() {
        if (LoginScreen2.getServerIndex(LoginScreen2.getInstance()) != this.serverIndex) {
        	ConnectionUtil.getInstance().close();
            GameScreen.connect(LoginScreen2.serverHosts[this.serverIndex], LoginScreen2.serverPorts[this.serverIndex]);
            LoginScreen2.getInstance().connecting = true;
            LoginScreen2.setServerIndex(LoginScreen2.getInstance(), this.serverIndex);
            LoginScreen2.getInstance().showAccountPrompt();
        } else {
            LoginScreen2.setServerIndex(LoginScreen2.getInstance(), this.serverIndex);
            LoginScreen2.getInstance().showLoginMenu();
        }
    }
}
