package unnamed;

import main.GameScreen;

final class ChoiceAction implements Action {
    private int index;

    public ChoiceAction(LoginScreen2 screen, int index) {
        this.index = index;
    }

    public final void run() {
        if (LoginScreen2.getServerIndex(LoginScreen2.getInstance()) != this.index) {
        	ConnectionUtil.getInstance().close();
            GameScreen.showMessage(LoginScreen2.serverHosts[this.index], LoginScreen2.serverPorts[this.index]);
            LoginScreen2.getInstance().connecting = true;
            LoginScreen2.setServerIndex(LoginScreen2.getInstance(), this.index);
            LoginScreen2.getInstance().showAccountPrompt();
        } else {
            LoginScreen2.setServerIndex(LoginScreen2.getInstance(), this.index);
            LoginScreen2.getInstance().showLoginMenu();
        }
    }
}
