/*
 * Bottom-of-screen popup with one text field for entering a zone number. Each update forces focus
 * onto the field. Each key is passed to the field and switches the right button between two
 * labels, one for empty text and one otherwise. With text present, that button runs the field's
 * action; with the field empty, it clears GameScreen.popup.
 */
package unnamed;

import main.GameScreen;

public final class ZoneNumberPopup extends PopupScreen implements IntListener {
  public static ZoneNumberPopup instance;
  public InputField input;
  private int unusedY;
  private int barY;
  private int barWidth;
  private int barHeight;

  public ZoneNumberPopup() {
    this.rightButton = new MenuButton("Xóa", this, 1002);
    this.input = new InputField();
    this.input.hint = "Số khu(0-99)";
    this.input.focused = true;
    this.input.setMaxLength(80);
    this.input.width = GameScreen.screenWidth - 4;
    this.input.height = SoftKeyScreen.inputHeight + 2;
    // The bar is 28 pixels wider and 26 pixels taller than the field, and starts 5 pixels above
    // it.
    this.barWidth = this.input.width + 28;
    this.barHeight = this.input.height + 26;
    this.input.x = GameScreen.screenWidth / 2 - this.input.width / 2;
    this.input.y = GameScreen.screenHeight - this.input.height - SoftKeyScreen.buttonHeight;
    this.unusedY = 0;
    this.barY = this.input.y - 5;
  }


  public final void update() {
    this.input.focused = true;
    this.input.update();
  }


  public final void handleInput() {
    super.handleInput();
  }


  public final void onKey(int key) {
    this.input.handleKey(key);
    if (this.input.getText().equals("")) {
      this.rightButton.label = "Đóng";
    } else {
      this.rightButton.label = "Xóa";
    }

  }

  public final void render(ScaledGraphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, this.barY, this.barWidth, this.barHeight + 50);
    graphics.setColor(-13291219);
    // Three 2-pixel strips step upward one pixel at a time, so each one overwrites a row of the
    // previous strip. Rows barY-1, -2, -3 and -4 end up with the first, second, third and third
    // colors.
    graphics.fillRect(0, this.barY - 2, this.barWidth, 2);
    graphics.setColor(-9475741);
    graphics.fillRect(0, this.barY - 3, this.barWidth, 2);
    graphics.setColor(-13948117);
    graphics.fillRect(0, this.barY - 4, this.barWidth, 2);
    this.input.paint(graphics);
    super.render(graphics);
  }

  public final void onButton(int id) {
    switch (id) {
      case 1002:
        if (!this.input.getText().equals("")) {
          this.input.action.run();
          return;
        }

        GameScreen.popup = null;
        return;
      default:
        ((IntListener) null).onButton(id);
        return;
    }
  }
}
