package unnamed;

import main.GameScreen;

// Handles name input confirmation in team screen 
final class NameConfirmHandler implements Action {
   private MenuItem nameSource;

   public NameConfirmHandler(TeamScreen screen, MenuItem field) {
       this.nameSource = field;
   }

   public final void run() {
       if (!this.nameSource.getText().equals("")) {
           PacketSender.getInstance().sendStringByteCommand(this.nameSource.getText(), 
               TeamScreen.cellsOf(TeamScreen.getInstance())[TeamScreen.selectedIndexOf(TeamScreen.getInstance())], 4);
           SelectionMenu.closeMenu();
           SelectionMenu.resetMenu();
           return;
       }
       GameScreen.addMessage("Chưa nhập tên");
   }
}
