package unnamed;

import javax.microedition.lcdui.Image;

import main.GameScreen;

public final class TeamScreen extends BaseScreen implements IntListener {
  private static TeamScreen instance;
  private short[] cells;
  private int viewX;
  private int viewY;
  private int viewWidth;
  private int viewHeight;
  private int cellSize;
  private int selectedIndex;
  private int rowCount;
  private int scrollPos;
  private int scrollOffset;
  private int scrollVelocity;
  private int scrollDelta;
  private int maxScroll;
  private int touchStartScroll;
  private int touchStartX;
  private int cooldown;
  private int flingSpeed;
  private boolean touchActive;
  private boolean selectionChanged;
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

  public final void setCells(short[] cells) {
    this.cells = cells;
    this.viewWidth = this.cellSize * 5;
    this.viewHeight = 160;
    this.viewX = (GameScreen.screenWidth - this.viewWidth) / 2;
    this.viewY = (GameScreen.screenHeight - BattleMenu.menuX - this.viewHeight) / 2 + 22;
    this.okButton = new MenuButton("Chọn", this, 1001);
    this.okButton.posX = GameScreen.screenWidth / 2;
    this.okButton.posY = this.viewY + this.viewHeight + BattleMenu.buttonHeight / 2 + 8;
    this.rowCount = cells.length / 5;
    if (cells.length % 5 != 0) {
      ++this.rowCount;
    }

    this.maxScroll = this.rowCount * this.cellSize - this.viewHeight;
    if (this.maxScroll < 0) {
      this.maxScroll = 0;
    }

    setActive();
  }

  // Eases scrollOffset toward scrollPos and applies fling momentum.
  public final void onEnter() {
    if (this.cooldown > 0) {
      this.cooldown--;
    }

    if (this.flingSpeed != 0) {
      if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
        this.flingSpeed -= this.flingSpeed / 4;
        this.scrollOffset += this.flingSpeed / 20;
        if (this.flingSpeed / 10 <= 1) {
          this.flingSpeed = 0;
        }
      }

      if (this.scrollOffset < 0) {
        if (this.scrollOffset < -this.viewHeight / 2) {
          this.scrollOffset = -this.viewHeight / 2;
          this.scrollPos = 0;
          this.flingSpeed = 0;
        }
      } else if (this.scrollOffset > this.maxScroll) {
        if (this.scrollOffset < this.maxScroll + this.viewHeight / 2) {
          this.scrollOffset = this.maxScroll + this.viewHeight / 2;
          this.scrollPos = this.maxScroll;
          this.flingSpeed = 0;
        }
      } else {
        this.scrollOffset += this.flingSpeed / 10;
      }

      this.scrollPos = scrollOffset;
      this.flingSpeed -= this.flingSpeed / 10;
      if (this.flingSpeed / 10 == 0) {
        this.flingSpeed = 0;
      }
    } else if (this.scrollOffset < 0) {
      this.scrollPos = 0;
    } else if (this.scrollOffset > this.maxScroll) {
      this.scrollPos = this.maxScroll;
    }

    if (this.scrollOffset != this.scrollPos) {
      this.scrollDelta = this.scrollPos - this.scrollOffset << 2;
      this.scrollVelocity += this.scrollDelta;
      this.scrollOffset += this.scrollVelocity >> 4;
      this.scrollVelocity &= 0xf;
    }

  }


  public final void handleInput() {
    ++this.frameCounter;
    if (this.frameCounter < 0L) {
      this.frameCounter = 0L;
    }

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
      if (this.selectedIndex / 5 < this.cells.length / 5 - 1) {
        this.selectedIndex += 5;
      }
      this.cellChanged = true;
    }

    int cellSz;
    if (GameScreen.pointerClick[0] && this.okButton != null && GameScreen.isPointerInRect(this.okButton.posX - BattleMenu.buttonWidth / 2, this.okButton.posY - BattleMenu.buttonHeight / 2, BattleMenu.buttonWidth, BattleMenu.buttonHeight)) {
      GameScreen.pointerClick[0] = false;
      this.spacing = 1;
    }

    if (GameScreen.pointerDragged[0] && this.spacing == 1) {
      this.spacing = 0;
      GameScreen.pointerDragged[0] = false;
      this.okButton.activate();
    }

    if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
      GameScreen.pointerClick[0] = false;
      this.touchStartScroll = this.scrollOffset;
      this.touchStartTime = this.frameCounter;
      this.touchActive = true;
    }

    if (this.touchActive) {
      cellSz = GameScreen.getPointerDeltaY();
      long elapsed = this.frameCounter - this.touchStartTime;
      int row;
      if (GameScreen.pointerDown[0]) {
        if (GameScreen.idleTicks % 3 == 0) {
          this.touchStartX = GameScreen.pointerY[0];
          this.dragStartTime = this.frameCounter;
        }

        this.flingSpeed = 0;
        if (Math.abs(cellSz) < 20) {
          row = (this.scrollPos + GameScreen.pointerY[0] - this.viewY) / this.cellSize;
          int col = (GameScreen.pointerX[0] - this.viewX) / this.cellSize;
          if (row >= 0 && col + row * 5 < this.cells.length) {
            this.selectedIndex = row * 5 + col;
          }
        }

        if (MathUtil2.absValue(cellSz) >= 20) {
          this.selectionChanged = true;
        } else if (elapsed > 3L && elapsed < 8L) {
          this.selectionChanged = false;
        }

        this.scrollPos = this.touchStartScroll + cellSz;
        if (this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
          this.scrollPos = this.touchStartScroll + cellSz / 3;
        }

        this.scrollOffset = this.scrollPos;
      }

      if (GameScreen.pointerDragged[0]) {
        this.touchActive = false;
        int dragElapsed = (int) (this.frameCounter - this.dragStartTime);
        int dragDiff;
        if (MathUtil2.absValue(dragDiff = this.touchStartX - GameScreen.pointerY[0]) > 40 && dragElapsed < 10 && dragElapsed > 0 && this.scrollPos > 0 && this.scrollPos < this.maxScroll) {
          this.flingSpeed = dragDiff / dragElapsed * 10;
        }

        this.dragStartTime = -1L;
        if (Math.abs(cellSz) < 20 && elapsed <= 4L) {
          this.selectionChanged = false;
          this.cooldown = 5;
        }

        GameScreen.pointerDown[0] = false;
        GameScreen.pointerDragged[0] = false;
      }
    }

    if (this.cellChanged) {
      cellSz = this.cellSize;
      this.scrollPos = this.selectedIndex / 5 * cellSz - this.viewHeight / 2 + cellSz / 2;
      if (this.scrollPos > this.maxScroll) {
        this.scrollPos = this.maxScroll;
      } else if (this.scrollPos < 0) {
        this.scrollPos = 0;
      }
    }
    super.handleInput();
  }


  public final void render(ScaledGraphics graphics) {
    MenuPainter.drawTiledRect(this.viewX - 5, this.viewY - 5, this.viewWidth + 10, this.viewHeight + 10, graphics);
    graphics.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
    graphics.translate(this.viewX, this.viewY);
    graphics.translate(0, -this.scrollOffset);
    graphics.setColor(-1);
    graphics.drawRect((this.selectedIndex % 5) * this.cellSize + 2, (this.selectedIndex / 5) * this.cellSize + 2, this.cellSize - 4, this.cellSize - 4, false);

    for (int i = 0; i < this.cells.length; i++) {
      Image cellImage;
      if ((cellImage = BigImageCache.getTileImage(this.cells[i]).image) != null) {
        graphics.drawImage(cellImage, this.cellSize / 2 + i % 5 * this.cellSize, this.cellSize / 2 + i / 5 * this.cellSize, 3);
      }
    }

    GameScreen.applyCamera(graphics);
    GameScreen.hud.drawButtons(graphics, cancelButton, okButton, extraButton, (byte) 0, spacing, (byte) 0);
  }

  public final void onButton(int id) {
    switch (id) {
      case 1001:
        GameScreen.subScene = null;
        MenuItem[] slots = new MenuItem[1];
        slots[0] = new MenuItem();
        MenuList options;
        (options = new MenuList()).addElement(new MenuButton("Tạo", new NameConfirmHandler(this, slots[0])));
        options.addElement(new MenuButton("Đóng", new ResetAction(this)));
        SelectionMenu.getInstance().showMenu("Tiểu đội của anh tên gì?", new String[]{"Tên đội"}, new byte[1], options, slots);
        break;

      default:
        return;
    }
  }

  static short[] cellsOf(TeamScreen team) {
    return team.cells;
  }

  static int selectedIndexOf(TeamScreen team) {
    return team.selectedIndex;
  }
}
