/*
 * Scrollable grid picker for icons, with five 30-pixel cells per row inside a 150 by 160 view.
 * setIconIds must run first, because it lays out the view and the OK button and computes the
 * scroll limit. handleInput turns keys, taps and drags into a selected cell and a targetScroll;
 * update eases scrollPos toward that target with fling momentum; render draws the clipped grid
 * shifted by scrollPos. The OK button opens a one-field name dialog, and the static accessors
 * expose the icons and the selection to the rest of the package.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameScreen;
import java.util.Vector;

public final class TeamScreen extends BaseScreen implements IntListener {
  private static TeamScreen instance;
  private short[] iconIds;
  private int viewX;
  private int viewY;
  private int viewWidth;
  private int viewHeight;
  private int cellSize;
  private int selectedIndex;
  private int rowCount;
  private int targetScroll;
  private int scrollPos;
  private int scrollVelocity;
  private int scrollDelta;
  private int maxScroll;
  private int touchStartScroll;
  private int dragStartY;
  private int cooldown;
  private int flingSpeed;
  private boolean touchActive;
  private boolean dragged;
  private boolean cellChanged;
  private long touchStartTime;
  private long frameCounter;
  private long dragStartTime;

  public static TeamScreen getInstance() {
    if (instance == null) {
      return (instance = new TeamScreen());
    }
    return instance;
  }

  public TeamScreen() {
    this.cellSize = 30;
    this.touchStartScroll = 0;
    this.touchActive = false;
  }

  public final void setIconIds(short[] iconIds) {
    this.iconIds = iconIds;
    this.viewWidth = this.cellSize * 5;
    this.viewHeight = 160;
    this.viewX = (GameScreen.screenWidth - this.viewWidth) / 2;
    this.viewY = (GameScreen.screenHeight - SoftKeyScreen.headerHeight - this.viewHeight) / 2 + 22;
    this.okButton = new MenuButton("Chọn", this, 1001);
    this.okButton.posX = GameScreen.screenWidth / 2;
    this.okButton.posY = this.viewY + this.viewHeight + SoftKeyScreen.buttonHeight / 2 + 8;
    // Rows round up: 23 icons give 5 rows, so maxScroll is 150 - 160, clamped to 0; 40 icons give
    // 8 rows and a maxScroll of 80.
    this.rowCount = iconIds.length / 5;
    if (iconIds.length % 5 != 0) {
      ++this.rowCount;
    }

    this.maxScroll = this.rowCount * this.cellSize - this.viewHeight;
    if (this.maxScroll < 0) {
      this.maxScroll = 0;
    }

    setActive();
  }

  // Eases scrollPos toward targetScroll and applies fling momentum.
  public final void update() {
    if (this.cooldown > 0) {
      this.cooldown--;
    }

    // A fling moves scrollPos by flingSpeed / 10 inside the range and more weakly past an edge. It
    // loses a tenth of its speed per update and stops once the speed is under 10.
    if (this.flingSpeed != 0) {
      if (this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
        this.flingSpeed -= this.flingSpeed / 4;
        this.scrollPos += this.flingSpeed / 20;
        if (this.flingSpeed / 10 <= 1) {
          this.flingSpeed = 0;
        }
      }

      if (this.scrollPos < 0) {
        if (this.scrollPos < -this.viewHeight / 2) {
          this.scrollPos = -this.viewHeight / 2;
          this.targetScroll = 0;
          this.flingSpeed = 0;
        }
      } else if (this.scrollPos > this.maxScroll) {
        if (this.scrollPos < this.maxScroll + this.viewHeight / 2) {
          this.scrollPos = this.maxScroll + this.viewHeight / 2;
          this.targetScroll = this.maxScroll;
          this.flingSpeed = 0;
        }
      } else {
        this.scrollPos += this.flingSpeed / 10;
      }

      this.targetScroll = scrollPos;
      this.flingSpeed -= this.flingSpeed / 10;
      if (this.flingSpeed / 10 == 0) {
        this.flingSpeed = 0;
      }
    } else if (this.scrollPos < 0) {
      this.targetScroll = 0;
    } else if (this.scrollPos > this.maxScroll) {
      this.targetScroll = this.maxScroll;
    }

    // Eases by a quarter of the gap per step and keeps the low four bits of velocity as carry:
    // with a target of 80, scrollPos goes from 0 to 20, then to 35.
    if (this.scrollPos != this.targetScroll) {
      this.scrollDelta = this.targetScroll - this.scrollPos << 2;
      this.scrollVelocity += this.scrollDelta;
      this.scrollPos += this.scrollVelocity >> 4;
      this.scrollVelocity &= 0xf;
    }

  }


  public final void handleInput() {
    ++this.frameCounter;
    if (this.frameCounter < 0L) {
      this.frameCounter = 0L;
    }

    // Each key step moves by one cell, or by one row of five indexes, and stops at the grid's
    // edges; every step also requests a recenter further down.
    if (GameScreen.keyDown[2]) {
      GameScreen.keyDown[2] = false;
      if (this.selectedIndex / 5 > 0) {
        this.selectedIndex -= 5;
      }
      this.cellChanged = true;
    } else if (GameScreen.keyDown[4]) {
      GameScreen.keyDown[4] = false;
      if (this.selectedIndex % 5 > 0) {
        --this.selectedIndex;
      }
      this.cellChanged = true;
    } else if (GameScreen.keyDown[6]) {
      GameScreen.keyDown[6] = false;
      if (this.selectedIndex % 5 < 4) {
        ++this.selectedIndex;
      }
      this.cellChanged = true;
    } else if (GameScreen.keyDown[8]) {
      GameScreen.keyDown[8] = false;
      if (this.selectedIndex / 5 < this.iconIds.length / 5 - 1) {
        this.selectedIndex += 5;
      }
      this.cellChanged = true;
    }

    int pointerDelta;
    // spacing marks the OK button as pressed between press and release. It is passed to
    // drawButtons, and the button activates only if the release follows a press on it.
    if (GameScreen.pointerClick[0] && this.okButton != null && GameScreen.isPointerInRect(this.okButton.posX - SoftKeyScreen.buttonWidth / 2, this.okButton.posY - SoftKeyScreen.buttonHeight / 2, SoftKeyScreen.buttonWidth, SoftKeyScreen.buttonHeight)) {
      GameScreen.pointerClick[0] = false;
      this.spacing = 1;
    }

    if (GameScreen.pointerUp[0] && this.spacing == 1) {
      this.spacing = 0;
      GameScreen.pointerUp[0] = false;
      this.okButton.activate();
    }

    // A press inside the grid records the scroll position and the frame at which the touch
    // started.
    if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
      GameScreen.pointerClick[0] = false;
      this.touchStartScroll = this.scrollPos;
      this.touchStartTime = this.frameCounter;
      this.touchActive = true;
    }

    if (this.touchActive) {
      pointerDelta = GameScreen.getPointerDeltaY();
      long elapsed = this.frameCounter - this.touchStartTime;
      int row;
      if (GameScreen.pointerDown[0]) {
        // The pointer's y and the current frame are sampled every third frame, so a fling is
        // measured over only the last few frames of the drag.
        if (GameScreen.frameCount % 3 == 0) {
          this.dragStartY = GameScreen.pointerY[0];
          this.dragStartTime = this.frameCounter;
        }

        this.flingSpeed = 0;
        // While the drag stays under 20 pixels, the cell under the pointer is selected; its row
        // comes from targetScroll plus the pointer's y within the view, and its column from the
        // pointer's x.
        if (Math.abs(pointerDelta) < 20) {
          row = (this.targetScroll + GameScreen.pointerY[0] - this.viewY) / this.cellSize;
          int col = (GameScreen.pointerX[0] - this.viewX) / this.cellSize;
          if (row >= 0 && col + row * 5 < this.iconIds.length) {
            this.selectedIndex = row * 5 + col;
          }
        }

        if (MathUtil.absValue(pointerDelta) >= 20) {
          this.dragged = true;
        } else if (elapsed > 3L && elapsed < 8L) {
          this.dragged = false;
        }

        // Past either end of the range, the drag moves the view by only a third of its distance,
        // as resistance.
        this.targetScroll = this.touchStartScroll + pointerDelta;
        if (this.targetScroll < 0 || this.targetScroll > this.maxScroll) {
          this.targetScroll = this.touchStartScroll + pointerDelta / 3;
        }

        this.scrollPos = this.targetScroll;
      }

      if (GameScreen.pointerUp[0]) {
        this.touchActive = false;
        int dragElapsed = (int) (this.frameCounter - this.dragStartTime);
        int dragDiff;
        // A fling starts only for a move of over 40 pixels within 10 frames of the last sample,
        // beginning inside the scroll range. For example, 60 pixels in 3 frames gives 60 / 3 * 10
        // = 200.
        if (MathUtil.absValue(dragDiff = this.dragStartY - GameScreen.pointerY[0]) > 40 && dragElapsed < 10 && dragElapsed > 0 && this.targetScroll > 0 && this.targetScroll < this.maxScroll) {
          this.flingSpeed = dragDiff / dragElapsed * 10;
        }

        this.dragStartTime = -1L;
        if (Math.abs(pointerDelta) < 20 && elapsed <= 4L) {
          this.dragged = false;
          this.cooldown = 5;
        }

        // Clearing the pointer flags stops the same release from being handled again.
        GameScreen.pointerDown[0] = false;
        GameScreen.pointerUp[0] = false;
      }
    }

    if (this.cellChanged) {
      // Centers the selected row: index 17 is in row 3, giving 90 - 80 + 15 = 25, which is then
      // clamped to 0..maxScroll.
      this.targetScroll = this.selectedIndex / 5 * this.cellSize - this.viewHeight / 2 + this.cellSize / 2;
      if (this.targetScroll > this.maxScroll) {
        this.targetScroll = this.maxScroll;
      } else if (this.targetScroll < 0) {
        this.targetScroll = 0;
      }
    }
    super.handleInput();
  }


  public final void render(ScaledGraphics graphics) {
    MenuPainter.drawTiledRect(this.viewX - 5, this.viewY - 5, this.viewWidth + 10, this.viewHeight + 10, graphics);
    // Clips to the view, then shifts by the view origin and up by scrollPos, so cell coordinates
    // start at 0.
    graphics.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
    graphics.translate(this.viewX, this.viewY);
    graphics.translate(0, -this.scrollPos);
    graphics.setColor(-1);
    // The selection box is inset 2 pixels inside its cell.
    graphics.drawRect((this.selectedIndex % 5) * this.cellSize + 2, (this.selectedIndex / 5) * this.cellSize + 2, this.cellSize - 4, this.cellSize - 4, false);

    for (int i = 0; i < this.iconIds.length; i++) {
      Image cellImage;
      if ((cellImage = BigImageCache.getTileImage(this.iconIds[i]).image) != null) {
        graphics.drawImage(cellImage, this.cellSize / 2 + i % 5 * this.cellSize, this.cellSize / 2 + i / 5 * this.cellSize, 3);
      }
    }

    GameScreen.applyCamera(graphics);
    GameScreen.hud.drawButtons(graphics, cancelButton, okButton, extraButton, (byte) 0, spacing, (byte) 0);
  }

  public final void onButton(int id) {
    switch (id) {
      case 1001:
        // Clears the sub-scene and opens a one-field dialog. Its confirm handler receives this
        // screen and the field, and the other button gets a ResetAction for this screen.
        GameScreen.subScene = null;
        InputField[] fields = new InputField[1];
        fields[0] = new InputField();
        Vector options;
        (options = new Vector()).addElement(new MenuButton("Tạo", new NameConfirmHandler(this, fields[0])));
        options.addElement(new MenuButton("Đóng", new ResetAction(this)));
        SelectionMenu.getInstance().showMenu("Tiểu đội của anh tên gì?", new String[]{"Tên đội"}, new byte[1], options, fields);
        break;

      default:
        return;
    }
  }

  static short[] iconIdsOf(TeamScreen screen) {
    return screen.iconIds;
  }

  static int selectedIndexOf(TeamScreen screen) {
    return screen.selectedIndex;
  }
}
