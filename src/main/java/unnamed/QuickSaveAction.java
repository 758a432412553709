/*
 * Recreates the map screen's quick-save menu button with command 1012, then refreshes the camera.
 */
package unnamed;

 final class QuickSaveAction implements Action {
     QuickSaveAction(MapScreen screen) {
     }
 
     public final void run() {
         MapScreen.getInstance().quickSaveButton = new MenuButton("Cứu nhanh", MapScreen.getInstance(), 1012);
         MapScreen.updateCamera();
     }
 }
