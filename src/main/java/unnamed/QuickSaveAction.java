package unnamed;

 final class QuickSaveAction implements Action {
     QuickSaveAction(GameScreen2 screen) {
     }
 
     public final void run() {
         GameScreen2.getInstance().quickSaveButton = new MenuButton("Cứu nhanh", GameScreen2.getInstance(), 1012);
         GameScreen2.updateCamera();
     }
 }
