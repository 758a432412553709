/*
 * Base for popup screens: activate() makes this popup the game screen's current one, and render()
 * resets translation and clip to the full screen before drawing its three soft-key buttons.
 */
package unnamed;

import unnamed.GameCanvas;

 public abstract class PopupScreen extends SoftKeyScreen {
     public static byte MODE_ACTIVE = 1;
     public static byte MODE_PAUSED = 2;
     public byte mode = 0;
 
     public void render(ScaledGraphics graphics) {
         graphics.translate(-graphics.getOffsetX(), -graphics.getOffsetY());
         graphics.setClip(0, 0, main.GameScreen.screenWidth, main.GameScreen.screenHeight);
         main.GameScreen.hud.drawButtons(graphics, this.leftButton, this.middleButton, this.rightButton, this.leftSelected, this.middleSelected, this.rightSelected);
     }
 
     public void update() {
     }
 
     public final void activate() {
         main.GameScreen.popup = this;
     }
 }
