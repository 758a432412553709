/*
 * Action run when the team-name input is confirmed. A non-empty name sends a create-team request
 * with the TeamScreen's selected icon and closes and resets the selection menu; an empty name only
 * posts a message.
 */
package unnamed;

import main.GameScreen;

// Handles name input confirmation in team screen 
final class NameConfirmHandler implements Action {
   private InputField nameField;

   public NameConfirmHandler(TeamScreen screen, InputField field) {
       this.nameField = field;
   }

   public final void run() {
       if (!this.nameField.getText().equals("")) {
           PacketSender.getInstance().sendCreateTeam(this.nameField.getText(), 
               TeamScreen.iconIdsOf(TeamScreen.getInstance())[TeamScreen.selectedIndexOf(TeamScreen.getInstance())], 4);
           SelectionMenu.closeMenu();
           SelectionMenu.resetMenu();
           return;
       }
       GameScreen.addMessage("Chưa nhập tên");
   }
}
