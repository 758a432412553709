/*
 * Horizontal list of zone slots from which a zone is picked, either by slot or by typed number.
 * open shows the option bar, resets scrolling and asks the server for the zone list. Until
 * setPersonCounts stores the reply, the slots are not drawn, taps on the list are ignored and the
 * choose button sends nothing. handleInput turns keys and drags into a selected slot and a
 * targetScroll, update eases scrollPos toward that target as TeamScreen does vertically, and
 * onButton sends sendChangeZone for the chosen slot or number.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

public final class ZoneSelector extends TileScreen implements IntListener {
  private static ZoneSelector instance;
  private int slotCount;
  private int listY;
  private int slotWidth;
  private int selectedSlot;
  private int targetScroll;
  private int scrollPos;
  private int scrollVelocity;
  private int scrollDelta;
  private int maxScroll;
  private byte[] personCounts;
  private int savedScroll;
  private int dragStartX;
  private int cooldown;
  private int flingSpeed;
  private boolean touchActive;
  private boolean dragged;
  private boolean slotChanged;
  private long touchStartTime;
  private long frameCounter;
  private long dragStartTime;
  private boolean numberEntry;

  public static ZoneSelector getInstance() {
    if (instance == null) {
      return instance = new ZoneSelector();
    }
    return instance;
  }

  public ZoneSelector() {
    this.slotCount = 100;
    this.savedScroll = 0;
    this.touchActive = false;
    this.slotWidth = 80;
    // Short screens get 70-pixel slots and a list raised by 6 pixels.
    if (GameScreen.screenHeight < 300) {
      this.listY = (short) (SoftKeyScreen.headerHeight - 6);
      this.slotWidth = 70;
    } else {
      this.listY = (short) SoftKeyScreen.headerHeight;
    }
  }

  public final void open() {
    if (GameScreen.overlay == null) {
      GameScreen.overlay = DialogScreen.getInstance();
    }
    Vector options;
    (options = new Vector()).addElement(new MenuButton(Labels.chooseText, this, 1001));
    options.addElement(new MenuButton(Labels.closeText, this, 1002));
    // Inserted at the front, so the order matches showButtons: number, choose, close.
    options.insertElementAt(new MenuButton("Số khu", this, 1003), 0);
    DialogScreen.getInstance().showOptions(options, "", false);
    InventoryScreen.loadImages();
    // Computed from the default 100 slots before any reply arrives: 100 * 80 - 240 = 7760 on a
    // 240-pixel screen.
    this.maxScroll = this.slotCount * this.slotWidth - GameScreen.screenWidth;
    if (this.maxScroll < 0) {
      this.maxScroll = 0;
    }
    this.targetScroll = 0;
    this.scrollPos = 0;
    // Null until the server replies; render, taps and the choose button all check it.
    this.personCounts = null;
    this.enter();
    PacketSender.getInstance().requestZoneList();
  }

  public final void onButton(int id) {
    switch (id) {
      case 1001:
        if (personCounts != null) {
          // Sends the selected slot index as the zone number, with MapLoader.modeNormal.
          PacketSender.getInstance().sendChangeZone(MapLoader.modeNormal, selectedSlot);

          return;
        }
        break;
      case 1002:
        // Closes the overlay and returns to the map screen.
        GameScreen.overlay = null;
        MapScreen.getInstance().enter();
        break;
      case 1003:
        // a zone by its number: a popup with a number field, in place of the option bar
        ZoneNumberPopup entry = ZoneNumberPopup.instance = new ZoneNumberPopup();
        // leftButton id 1004 routes the typed number back to onButton; the field takes at most two
        // characters in input mode 1.
        entry.leftButton = new MenuButton(Labels.chooseText, this, 1004);
        entry.input.setInputMode(1);
        entry.input.setMaxLength(2);
        entry.input.focusRequested = GameScreen.touchEnabled;
        // The option bar is removed while the popup is up; numberEntry lets handleInput restore
        // the bar if the popup closes without id 1004.
        GameScreen.overlay = null;
        this.numberEntry = true;
        entry.activate();
        break;
      case 1004:
        String number = ZoneNumberPopup.instance.input.getText();
        GameScreen.popup = null;
        this.numberEntry = false;
        this.showButtons();
        // An empty field only restores the bar; otherwise the text is parsed and sent as the zone.
        if (!number.equals("")) {
          PacketSender.getInstance().sendChangeZone(MapLoader.modeNormal, Integer.parseInt(number));
        }
        break;
    }

  }

  // The option bar of the zone list: a zone number, the chosen zone, close
  private void showButtons() {
    Vector options = new Vector();
    options.addElement(new MenuButton("Số khu", this, 1003));
    options.addElement(new MenuButton(Labels.chooseText, this, 1001));
    options.addElement(new MenuButton(Labels.closeText, this, 1002));
    GameScreen.overlay = DialogScreen.getInstance();
    DialogScreen.getInstance().showOptions(options, "", false);
  }

  // Eases scrollPos toward targetScroll and applies fling momentum.
  public final void update() {
    if (this.cooldown > 0) {
      this.cooldown--;
    }

    // Same fling and easing as TeamScreen.update, but on the horizontal axis, with half a screen
    // width as the overshoot bound.
    if (this.flingSpeed != 0) {
      if (this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
        this.flingSpeed -= this.flingSpeed / 4;
        this.scrollPos += this.flingSpeed / 20;
        if (this.flingSpeed / 10 <= 1) {
          this.flingSpeed = 0;
        }
      }

      if (this.scrollPos < 0) {
        if (this.scrollPos < -GameScreen.screenWidth / 2) {
          this.scrollPos = -GameScreen.screenWidth / 2;
          this.targetScroll = 0;
          this.flingSpeed = 0;
        }
      } else if (this.scrollPos > this.maxScroll) {
        if (this.scrollPos < this.maxScroll + GameScreen.screenWidth / 2) {
          this.scrollPos = this.maxScroll + GameScreen.screenWidth / 2;
          this.targetScroll = this.maxScroll;
          this.flingSpeed = 0;
        }
      } else {
        this.scrollPos += this.flingSpeed / 10;
      }

      targetScroll = scrollPos;
      this.flingSpeed -= this.flingSpeed / 10;
      if (this.flingSpeed / 10 == 0) {
        this.flingSpeed = 0;
      }
    } else if (this.scrollPos < 0) {
      this.targetScroll = 0;
    } else if (this.scrollPos > this.maxScroll) {
      this.targetScroll = this.maxScroll;
    }

    if (this.scrollPos != this.targetScroll) {
      this.scrollDelta = this.targetScroll - this.scrollPos << 2;
      this.scrollVelocity += this.scrollDelta;
      this.scrollPos += this.scrollVelocity >> 4;
      this.scrollVelocity &= 0xf;
    }

  }


  public final void handleInput() {
    super.handleInput();
    if (this.numberEntry && GameScreen.popup == null) {
      // the number's field closed without one
      this.numberEntry = false;
      this.showButtons();
    }
    this.frameCounter += 1L;
    if (this.frameCounter < 0L) {
      this.frameCounter = 0L;
    }

    // Reset every frame, so the view recenters only on the frame in which a key moved the
    // selection.
    this.slotChanged = false;
    if (GameScreen.keyDown[4]) {
      GameScreen.keyDown[4] = false;
      this.selectedSlot--;
      // Left and right wrap around: moving left from slot 0 goes to slotCount - 1, and moving
      // right past the last slot goes to 0.
      if (this.selectedSlot < 0) {
        this.selectedSlot = this.slotCount - 1;
      }

      this.slotChanged = true;
    } else if (GameScreen.keyDown[6]) {
      GameScreen.keyDown[6] = false;
      this.selectedSlot++;
      if (this.selectedSlot >= this.slotCount) {
        this.selectedSlot = 0;
      }

      this.slotChanged = true;
    }

    // Only presses inside the slot strip start a touch, and only once the counts have arrived.
    if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(0, this.listY, GameScreen.screenWidth, this.slotWidth) && this.personCounts != null) {
      GameScreen.pointerClick[0] = false;
      this.savedScroll = this.scrollPos;
      this.touchStartTime = this.frameCounter;
      this.touchActive = true;
    }

    if (this.touchActive) {
      int deltaX = GameScreen.getPointerDeltaX();
      long holdTicks = this.frameCounter - this.touchStartTime;
      if (GameScreen.pointerDown[0]) {
        if (GameScreen.frameCount % 3 == 0) {
          this.dragStartX = GameScreen.pointerX[0];
          this.dragStartTime = this.frameCounter;
        }

        this.flingSpeed = 0;
        int slot;
        // Slot under a tap: with a targetScroll of 150, a pointer x of 30 and 80-pixel slots, (150
        // + 30) / 80 gives slot 2.
        if (Math.abs(deltaX) < 20 && (slot = (this.targetScroll + GameScreen.pointerX[0]) / this.slotWidth) >= 0 && slot < this.slotCount) {
          this.selectedSlot = slot;
        }

        if (MathUtil.absValue(deltaX) >= 20) {
          this.dragged = true;
        } else if (holdTicks > 3L && holdTicks < 8L) {
          this.dragged = false;
        }

        this.targetScroll = this.savedScroll + deltaX;
        if (this.targetScroll < 0 || this.targetScroll > this.maxScroll) {
          this.targetScroll = this.savedScroll + deltaX / 3;
        }

        this.scrollPos = this.targetScroll;
      }

      if (GameScreen.pointerUp[0]) {
        this.touchActive = false;
        int elapsed = (int) (this.frameCounter - this.dragStartTime);
        int dragDiff;
        // A fling needs a move of over 40 pixels within 10 frames of the last every-third-frame
        // sample, inside the scroll range; its speed is dragDiff / elapsed * 10, with the integer
        // division done first.
        if (MathUtil.absValue(dragDiff = this.dragStartX - GameScreen.pointerX[0]) > 40 && elapsed < 10 && elapsed > 0 && this.targetScroll > 0 && this.targetScroll < this.maxScroll) {
          this.flingSpeed = dragDiff / elapsed * 10;
        }

        this.dragStartTime = -1L;
        if (Math.abs(deltaX) < 20 && holdTicks <= 4L) {
          this.dragged = false;
          this.cooldown = 5;
        }

        GameScreen.pointerDown[0] = false;
        GameScreen.pointerUp[0] = false;
      }
    }

    if (this.slotChanged) {
      int slotW = this.slotWidth;
      // Centers the slot: slot 5 with 80-pixel slots on a 240-pixel screen gives 400 - 120 + 40 =
      // 320, which is then clamped to 0..maxScroll.
      this.targetScroll = this.selectedSlot * slotW - GameScreen.screenWidth / 2 + slotW / 2;
      if (this.targetScroll > this.maxScroll) {
        this.targetScroll = this.maxScroll;
        return;
      }

      if (this.targetScroll < 0) {
        this.targetScroll = 0;
      }
    }
  }


  public final void render(ScaledGraphics graphics) {
    GameScreen.applyCamera(graphics);
    TileScreen.drawBackground(graphics);
    GameImages.drawHeaderBar(graphics, 0);
    FloatingText.drawStats(graphics, GameScreen.screenWidth - 5, SoftKeyScreen.headerHeight / 2, true, false, true);
    Fonts.titleFont.drawString(graphics, "\u0110\u1ed4I KHU",
            (SoftKeyScreen.headerHeight - Fonts.titleFont.getHeight()) / 2, SoftKeyScreen.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);
    graphics.translate(0, this.listY);
    if (personCounts != null) {
      // Shifted left by scrollPos and down by 10 pixels, so slot i starts at i * slotWidth.
      graphics.translate(-this.scrollPos, 10);
      for (int i = 0; i < this.slotCount; i++) {
        // Each slot is the popup image centered in its cell, with the first focus image added on
        // the selected slot.
        graphics.drawImage(InventoryScreen.popupImage, i * this.slotWidth + 1 + this.slotWidth / 2, 3 + this.slotWidth / 2, 3);
        if (this.selectedSlot == i) {
          graphics.drawImage(InventoryScreen.focusImages[0], i * this.slotWidth + 1 + this.slotWidth / 2, 3 + this.slotWidth / 2, 3);
        }

        Fonts.highlightFont.drawString(graphics, new StringBuffer("Khu ").append(i).toString(), i * this.slotWidth + 1 + this.slotWidth / 2, 3 + this.slotWidth / 2 - 10, 2);
        // personCounts[i] is read for every slot up to slotCount, which setPersonCounts sets to
        // the array's length.
        Fonts.textFont.drawString(graphics, new StringBuffer(String.valueOf(this.personCounts[i])).append(" người").toString(), i * this.slotWidth + 1 + this.slotWidth / 2, this.slotWidth / 2 + Fonts.textFont.getHeight(), 2);
      }
    }
  }

  public final void setPersonCounts(byte flag, byte[] counts) {
    // The slot count follows the length of the reply.
    this.slotCount = counts.length;
    this.personCounts = counts;
  }

}
