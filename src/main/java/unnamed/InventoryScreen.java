/*
 * Runs a single shared item screen that shows one or two horizontally scrolling rows of item
 * cells. Each row is a list from itemLists chosen by index, and a detail area below shows stat
 * bars and action buttons in the dialog. setItems and openShop install lists and call rebuildMenu,
 * which picks the buttons for the focused item and binds the three soft keys; each button's action
 * code comes back through onButton, which mostly sends PacketSender requests. Server replies
 * arrive through the on... callbacks, which patch the shared MapScreen item stats and rebuild the
 * menu. Each frame, handleInput turns keys and pointer drags into selection and scroll targets,
 * update eases scroll positions toward them, and render paints rows, stats or the price chooser.
 * Selection indices and scroll state are static, so they survive between openings.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameScreen;

/**
 * The focused list is secondTab when focusSecond is set and tab otherwise. Nearly every method
 * recomputes it that way before reading selectedIndex or itemLists.
 */
public final class InventoryScreen extends BaseScreen implements IntListener {

   /**
    * Created lazily by getInstance. Static code such as loadImages also writes into it through
    * getInstance, which creates it if it is still null.
    */
   public static InventoryScreen instance;
   // soft keys, in the order of the keys that fire them in handleInput: 5 (fire), 12 (left soft), 13 (right soft)
   private MenuButton fireCommand;
   /**
    * Bound by rebuildMenu only to an enabled primary button (style other than 2), so it stays null
    * when that action is greyed out and key 12 then does nothing.
    */
   private MenuButton leftSoftCommand;
   /**
    * After rebuildMenu this is always the close button (action 1001). showConfirm, showBuyOptions
    * and the expand and renew prompts point it at their cancel or no button instead.
    */
   private MenuButton rightSoftCommand;
   /**
    * Row number in the price chooser, counting shown money rows first and then coin rows.
    * countPriceOptions maps it to priceKind and priceIndex. Moving the selection or letting
    * flashTimer run out resets it to 0.
    */
   private int selectedPriceRow;
   /**
    * Pixel origins of the two rows. setItems centres each row from its item count and, in the
    * two-row layout, swaps the Y values so list 1 is drawn above the tab's list.
    */
   private short firstRowX;
   private short secondRowX;
   private short secondRowY;
   private short firstRowY;
   /**
    * Vertical offset of the detail area below firstRowY. The constructor computes it while
    * firstRowY is still 0, so it equals gap (74).
    */
   private short detailY;
   /**
    * X anchors for the first and second stat columns, set by updateLabelPositions; paintStats
    * moves to the second column after three bars.
    */
   private short firstColumnX;
   private short secondColumnX;
   /**
    * Scaled width of the price button image, set in loadImages. render uses it to draw the price
    * rows and handleInput uses it to hit-test taps on them, so the drawn rows and the tap areas
    * line up.
    */
   private short buttonWidth;
   /**
    * Width and height of one item cell. The constructor replaces the initial 100 with 77, and all
    * scroll limits, tap-to-index maths, visible-range maths and name wrap widths are based on it.
    */
   public static byte cellSize = 100;
   private static byte gap;
   public static byte shortMode;
   /**
    * -1 when no title arrow is held, 0 for the left arrow and 1 for the right. It returns to -1
    * when the pointer slides off the held arrow, so a release there does not switch.
    */
   private static byte pressedArrow = -1;
   /**
    * In list 0, cells after this index are pushed right by a quarter cell. The paint loops,
    * resetScroll's limit and the drag tap-to-index code all add that gap.
    */
   public static byte splitIndex;
   /**
    * First-row scroll state. scrollTarget is where the row should end up and scrollPos is where it
    * is drawn. scrollVel carries the sub-step remainder of the easing, scrollDiff is scratch for
    * that step, and scrollMax is the furthest allowed scroll.
    */
   private static int scrollTarget;
   private static int scrollPos;
   private static int scrollVel;
   private static int scrollDiff;
   private static int scrollMax;
   /**
    * Set to -5 or 5 when a title arrow is tapped and moved one step toward 0 per update, so render
    * pushes that arrow outward for five frames.
    */
   private static int shakeOffset;
   /**
    * Second-row versions of the first-row scroll fields, used the same way for the lower row.
    */
   private static int secondRowScrollTarget;
   private static int secondRowScrollPos;
   private static int scrollVel2;
   private static int scrollDiff2;
   private static int scrollMax2;
   /**
    * Index into itemLists of the list in the first row. Values 3, 4 and 5 (like mode 100) select
    * the single-row layout with a larger detail area.
    */
   public byte tab;
   /**
    * List shown in the lower row. paintSecondRow sets it back to 1 on every paint.
    */
   public byte secondTab = 1;
   /**
    * Height of one row in the price chooser, shared by drawing and tap hit-testing.
    */
   private byte rowHeight = 30;
   /**
    * arrowOffset bounces between 0 and 3 by arrowStep every fourth frame, and render adds it to
    * the title arrows' positions.
    */
   private byte arrowOffset;
   private byte arrowStep = 1;
   /**
    * One Vector per list index 0 to 10. An entry stays null until its list arrives. rebuildMenu
    * reads both the tab and secondTab entries, so both must be set before it runs.
    */
   private Vector[] itemLists = new Vector[11];
   /**
    * Header title for each list index. rebuildMenu uses it for every list except 2, whose title
    * openShop picks from the shop mode.
    */
   private static String[] tabTitles = new String[]{"TRANG B\u1eca", "H\u00c0NH TRANG", "C\u1eecA H\u00c0NG", "N\u00c2NG C\u1ea4P", "C\u1ea2I TI\u1ebeN", "R\u00c3 \u0110\u1ed2", "TI\u1ebeP T\u1ebe", "C\u1eecA H\u00c0NG", "XE", "", "KHO"};
   private static String title = "";
   /**
    * Selected cell per list index. It is static, so a selection outlives the list it was made in;
    * rebuildMenu, prepareBarArrays and updateLabelPositions pull out-of-range values back to 0.
    */
   private static int[] selectedIndex = new int[11];
   /**
    * True while the price chooser is open. render then draws only the chooser, and handleInput
    * sends the up and down keys to selectedPriceRow instead of the rows.
    */
   private boolean choosingPrice;
   /**
    * Set when the price chooser is for the ammo matching a gun, so the prices come from
    * findMatchingItem rather than from the gun itself.
    */
   private boolean buyingAmmo;
   private boolean focusSecond;
   /**
    * True on small screens. Stats are then drawn as paged bars by paintBars and descriptions as
    * wrapped descLines, instead of in the detail area.
    */
   private boolean compactLayout;
   /**
    * Images shared by every instance. loadImages fills them and releaseImages drops them; a null
    * buttonImages tells both methods the set is unloaded.
    */
   private static Image[] buttonImages;
   public static Image[] focusImages;
   private static Image unlockImage;
   public static Image popupImage;
   private static Image manaImage;
   public static Image domImage;
   private static Image butImage;
   private static Image manaZmImage;
   private static Image bagImage;
   /**
    * When not -1, the close action (1001) reopens the stored shop instead of leaving; action 1013
    * sets it to the open shop id.
    */
   private int returnShopId = -1;
   /**
    * Time of the last inventory switch between lists 0 and 1. switchTab ignores calls that come
    * within 1000 ms of it.
    */
   private long lastActionTime;
   /**
    * Angle passed to drawFilteredImage for the selected cell's glow. update advances it by 5 and
    * normalises it; each selection move resets it to 0.
    */
   private static int animTick = 0;
   /**
    * Pixel length of a stat bar in the full detail area: 38, or 25 while list 3 is focused.
    */
   private byte barLength = 38;
   /**
    * Per-attribute offsets that bounce between 0 and 2, with their step directions. On lists 3 and
    * 4 they shift bonus text and new-attribute bars; rebuildMenu sizes them to the key array being
    * shown.
    */
   private byte[] wobbleOffsets;
   private byte[] wobbleDirs;
   /**
    * Wrapped description or cost lines drawn under the rows in compact layout.
    */
   private String[] descLines;
   /**
    * First-row drag state. dragScroll is the scroll value the drag builds on and lastPointerX is
    * the previous frame's X. The sample pairs, taken every second frame with their frame times,
    * give the speed used for a fling on release.
    */
   private int dragScroll = 0;
   private int sampleX;
   private int prevSampleX;
   /**
    * Frames left after a quick tap; when it reaches 0, update resets selectedPriceRow.
    */
   private int flashTimer;
   /**
    * First-row fling velocity. update adds one fifteenth of it to the scroll each frame and decays
    * it.
    */
   private int flingSpeed;
   private int lastPointerX;
   private boolean selectionChanged;
   private boolean arrowPressed;
   private boolean dragging;
   private long dragStartTime;
   /**
    * Counts handleInput calls. Drag hold times and fling sample ages are measured in these frames,
    * and it is reset to 0 if it ever turns negative.
    */
   private long frameCounter;
   private long lastSampleTime;
   private long prevSampleTime;
   /**
    * Second-row counterparts of the drag and fling fields above.
    */
   private int dragScroll2 = 0;
   private int sampleX2;
   private int prevSampleX2;
   private int secondRowFlingSpeed;
   private int lastPointerX2;
   private boolean draggingSecond;
   private long dragStartTime2;
   private long lastSampleTime2;
   private long prevSampleTime2;
   /**
    * Set when a tap lands on a price row. The next pointer release is then consumed so it does not
    * also act on the rows.
    */
   private boolean priceTouched = false;
   /**
    * priceKind is 0 for a money price and 1 for a coin price, and priceIndex is the index into
    * that array. Both go out with buy and upgrade requests and are read back by the package
    * accessors.
    */
   private int priceKind;
   private int priceIndex;
   /**
    * Raw items of the shop last opened. They are kept so the filter switch and the
    * close-with-return path can rebuild the shop, and findMatchingItem searches them for ammo.
    */
   private Vector shopItems;
   private short[] shopHighlightIds;
   /**
    * Shop mode given to openShop; -1 marks that no shop is open. Mode 100 selects the single-row
    * layout and draws the player wearing the selected item.
    */
   public static byte mode;
   /**
    * In event mode the shop shows one group at a time. filterIndex picks from filterModes, whose
    * values match the group numbers openShop assigns (1, 2 and 7).
    */
   private static byte filterIndex = 0;
   private static byte[] filterModes = new byte[]{1, 2, 7};
   /**
    * When set, the next openShop puts its list in itemLists[7] instead of [2] and then clears the
    * flag.
    */
   public static boolean refreshPending = false;
   /**
    * Widest attribute label plus 2, set by updateLabelPositions. It offsets the second stat column
    * and the new-attribute labels on list 4.
    */
   private byte labelWidth = 0;
   /**
    * Spark particles from a successful upgrade. update advances them and drops finished ones;
    * paintFirstRow draws them in scrolled row coordinates.
    */
   private Vector effects = new Vector();

   public static InventoryScreen getInstance() {
      if(instance == null) {
         instance = new InventoryScreen();
         return instance;
      } else {
         return instance;
      }
   }

   /**
    * Drops every list and selection. setItems must then fill the tab and secondTab lists before
    * rebuildMenu runs again.
    */
   public final void clearLists() {
      this.itemLists = new Vector[11];
      selectedIndex = new int[11];
   }

   /**
    * Starts with close and choose soft keys before any list exists, and sets cellSize to 77 for
    * all later layout maths.
    */
   public InventoryScreen() {
      this.rightSoftCommand = new MenuButton(Labels.closeText, this, 1001);
      this.fireCommand = new MenuButton(Labels.chooseText, this, 1002);
      cellSize = 77;
      gap = 74;
      this.detailY = (short)(this.firstRowY + gap);
   }

   /**
    * Loaded only when lists 3 or 4 build their menu; paintStats draws it under the list 3 bonus
    * part of a bar.
    */
   private static void loadManaImage() {
      if(manaImage == null) {
         manaImage = GameScreen.loadImage("/game/manaPer1.png");
      }

   }

   /**
    * Returns early when buttonImages is already null, so repeated calls are harmless. bagImage,
    * butImage, manaZmImage and the GameImages images are kept.
    */
   public static void releaseImages() {
      if(buttonImages == null) {
         return;
      }

      manaImage = null;
      buttonImages = null;
      domImage = null;
      unlockImage = null;
      popupImage = null;
      focusImages = null;
   }

   /**
    * A non-null buttonImages stands for the whole set, so the loads run once until releaseImages.
    * domImage is skipped on low-memory devices, and every draw of it checks the same flag.
    */
   public static void loadImages() {
      if(buttonImages != null) {
         return;
      }

      buttonImages = new Image[2];

      // Index 0 is the normal button and 1 the selected one, as the price chooser picks them.
      for(int i = 0; i < 2; ++i) {
         buttonImages[i] = GameScreen.loadImage(new StringBuffer("/shop/button").append(i).append(".png").toString());
      }

      if(!GameScreen.lowMemory) {
         domImage = GameScreen.loadImage("/shop/domsang0.png");
      }

      unlockImage = GameScreen.loadImage("/shop/unclock.png");
      GameImages.loadKhoaToc();
      popupImage = GameScreen.loadImage("/shop/vanhPopup0.png");
      focusImages = new Image[4];

      // Index 0 marks the focused cell; indices 1 to 3 are the per-item frames picked by
      // item.frameType in setItems.
      for(int i = 0; i < 4; ++i) {
         focusImages[i] = GameScreen.loadImage(new StringBuffer("/shop/vanhFocus").append(i).append(".png").toString());
      }

      bagImage = GameScreen.loadImage("/avatarMob/hanhtrang.png");
      // Goes through getInstance, so loading images also creates the screen if needed.
      getInstance().buttonWidth = (short)ScaledGraphics.getScaledWidth(buttonImages[0]);
   }

   /**
    * Rebuilds the dialog's button list for the focused item and rebinds the soft keys. It runs
    * after every selection move, data reply and cancel. Buttons with style 2 are shown greyed and
    * never bound to a key. It ends by closing the price chooser.
    */
   public final void rebuildMenu() {
      // 76800 pixels is a 320 by 240 screen; anything that size or smaller, or under 320 tall,
      // uses the compact layout.
      this.compactLayout = GameScreen.screenWidth * GameScreen.screenHeight <= 76800;
      if(GameScreen.screenHeight < 320) {
         this.compactLayout = true;
      }

      // Lists 3 to 5 always use the full detail area, whatever the screen size.
      if(this.tab == 3 || this.tab == 4 || this.tab == 5) {
         this.compactLayout = false;
      }

      byte currentTab = this.focusSecond?this.secondTab:this.tab;
      this.barLength = 38;
      if(currentTab == 3) {
         this.barLength = 25;
      }

      loadImages();
      if(GameScreen.overlay == null) {
         GameScreen.overlay = DialogScreen.getInstance();
      }

      // List 2 keeps the title that openShop chose for the shop mode.
      if(this.tab != 2) {
         title = tabTitles[currentTab];
      }

      Vector list = new Vector();
      MenuButton primaryButton = null;
      MenuButton secondaryButton = null;
      ItemStats stats = null;
      ItemData item = null;

      // Both shown lists get their selection clamped, even though only the focused one is used
      // below.
      if(selectedIndex[this.tab] >= this.itemLists[this.tab].size() || 
          selectedIndex[this.tab] < 0) {
         selectedIndex[this.tab] = 0;
      }

      if(selectedIndex[this.secondTab] >= this.itemLists[this.secondTab].size() || 
          selectedIndex[this.secondTab] < 0) {
         selectedIndex[this.secondTab] = 0;
      }

      // Stats are looked up only for a real item with id 0 or more. Header cells (-3 and -4) and
      // empty slots leave stats null, which greys the actions below.
      if(this.itemLists[currentTab].size() > 0 && 
          selectedIndex[currentTab] >= 0 && 
          selectedIndex[currentTab] < this.itemLists[currentTab].size() && 
          (item = (ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab])) != null && 
          item.id >= 0) {
         stats = this.findStats(item);
      }

      // The column positions depend on this item's attribute labels and values, so they are
      // recalculated before the detail area is drawn.
      if(stats != null) {
         this.updateLabelPositions();
      }

      MapScreen.refreshInventoryBonuses();
      String extraInfo = null;
      // The list 10 cell at index 0 is the header setItems inserts, hence the +1. With
      // shopUnlockedSlots 4, indices up to 4 offer a transfer (1034) and index 5 onward offer to
      // open the slot (1033).
      if(currentTab == 10) {
         if(item != null) {
            if(selectedIndex[currentTab] >= MapScreen.shopUnlockedSlots + 1) {
               secondaryButton = new MenuButton("M\u1edf", this, 1033);
               list.addElement(secondaryButton);
            } else {
               secondaryButton = new MenuButton("Chuy\u1ec3n", this, 1034);
               list.addElement(secondaryButton);
            }
         }
      } else if(currentTab == 7) {
         if(item != null) {
            String priceText = formatPrice(item);
            String label = new StringBuffer(String.valueOf(Labels.buyText)).append("\n").append(priceText).toString();
            if(stats != null && stats.category == 3) {
               label = new StringBuffer("S\u00fang\n").append(formatPrice(item)).toString();
               ItemData ammo = this.findMatchingItem(item);
               // The ammo price comes from the first category-5 shop item with the gun's subType,
               // found by findMatchingItem.
               primaryButton = new MenuButton(new StringBuffer("\u0110\u1ea1n\n99vi\u00ean\n").append(formatPrice(ammo)).toString(), this, 1030);
               list.addElement(primaryButton);
            }

            secondaryButton = new MenuButton(label, this, 1025);
            list.addElement(secondaryButton);
         }
      } else if(currentTab == 6) {
         primaryButton = new MenuButton(Labels.useText, this, 1007);
         if(stats == null) {
            primaryButton.style = 2;
         }

         list.addElement(primaryButton);
      } else if(currentTab == 2) {
         if(item != null) {
            String priceText = formatPrice(item);
            String label = new StringBuffer(String.valueOf(Labels.buyText)).append("\n").append(priceText).toString();
            if(mode == 100) {
               if(item.daysLeft <= 0 && item.daysLeft != -2) {
                  if(item.daysLeft == 0) {
                     label = Labels.renewText;
                  }
               } else {
                  label = Labels.useText;
               }
            }

            if(stats != null && stats.category == 3) {
               label = new StringBuffer("S\u00fang\n").append(formatPrice(item)).toString();
               ItemData ammo = this.findMatchingItem(item);
               primaryButton = new MenuButton(new StringBuffer("\u0110\u1ea1n\n99vi\u00ean\n").append(formatPrice(ammo)).toString(), this, 1028);
               list.addElement(primaryButton);
            }

            secondaryButton = new MenuButton(label, this, 1002);
            // Greyed when, in mode 100, the item is the one already worn, or when the cell is a
            // header with a negative id.
            if(mode == 100 && item.id == PlayerActor.getLocalPlayer().torsoPart || item.id < 0) {
               secondaryButton.style = 2;
            }

            // Header cells -3 and -4 show an empty button.
            if(item.id == -3 || item.id == -4) {
               secondaryButton.label = "";
            }

            list.addElement(secondaryButton);
         }
      } else if(currentTab == 0) {
         ItemStats template = null;
         primaryButton = new MenuButton("C\u1ea5t v\u00e0o", this, 1007);
         if(stats != null) {
            primaryButton.secondsLeft = stats.duration;
         }

         secondaryButton = new MenuButton(Labels.deleteText, this, 1008);
         if(stats != null) {
            template = MapScreen.findItemStats(stats.id);
         }

         if(stats == null || template == null || template.category == 2 || template.category == 1 || template.category == 3 || template.category == 4) {
            primaryButton.style = 2;
         }

         // A negative daysLeft on an item with rarity or upgrade level above 0 replaces the move
         // with renew (1029), which is never greyed here.
         if(stats != null && stats.daysLeft < 0 && (stats.rarity > 0 || stats.upgradeLevel > 0)) {
            primaryButton = new MenuButton(Labels.renewText, this, 1029);
         }

         if(stats == null || template == null) {
            secondaryButton.style = 2;
         }

         list.addElement(primaryButton);
         if(template != null && template.category == 10) {
            list.addElement(secondaryButton = new MenuButton(Labels.useText, this, 1026));
         } else {
            list.addElement(secondaryButton);
         }
      } else if(currentTab == 1) {
         // While list 10 is open, a list 1 item with a positive id can be moved into it (1036). An
         // empty cell gets no action button.
         if(this.tab == 10) {
            if(((ItemData)this.itemLists[1].elementAt(selectedIndex[1])).id > 0) {
               primaryButton = new MenuButton("B\u1ecf v\u00e0o\nkho", this, 1036);
               list.addElement(primaryButton);
            }
         } else if(this.tab != 0) {
            primaryButton = new MenuButton("", this, 1001);
            primaryButton.style = 2;
            list.addElement(primaryButton);
         } else if(selectedIndex[currentTab] < MapScreen.unlockedSlots + 1) {
            // A positive weight on an item whose daysLeft is not negative gives action 1031, which
            // starts the two-step renew request with kind 0.
            if(stats != null && stats.weight > 0 && stats.daysLeft >= 0) {
               primaryButton = new MenuButton("", this, 1031);
               primaryButton.secondsLeft = stats.weight;
            } else {
               primaryButton = new MenuButton("S\u1eed d\u1ee5ng", this, 1007);
               if(stats != null) {
                  primaryButton.secondsLeft = stats.duration;
               }

               if(stats != null && stats.daysLeft < 0 && (stats.rarity > 0 || stats.upgradeLevel > 0)) {
                  primaryButton = new MenuButton(Labels.renewText, this, 1029);
               }
            }

            secondaryButton = new MenuButton(Labels.deleteText, this, 1008);
            if(stats == null) {
               primaryButton.style = 2;
               secondaryButton.style = 2;
            }

            list.addElement(primaryButton);
            list.addElement(secondaryButton);
         } else {
            primaryButton = new MenuButton("M\u1edf", this, 1023);
            list.addElement(primaryButton);
         }
      } else if(currentTab == 5) {
         // breakChance is in hundredths of a percent: 1250 is split into its last two digits and
         // the rest, giving 12,50%. extraInfo lines that start with # are amounts above what the
         // player has.
         if(stats != null && stats.breakChance != 0 && stats.daysLeft != -1) {
            String action = "R\u00e3";
            String chance = new StringBuffer(String.valueOf(stats.breakChance)).toString();
            String label = new StringBuffer(String.valueOf(action)).append("\n").append(chance.substring(0, chance.length() - 2)).append(",").append(chance.substring(chance.length() - 2)).append("%").toString();
            primaryButton = new MenuButton(label, this, 1022);
            list.addElement(primaryButton);
            extraInfo = new StringBuffer(String.valueOf(stats.cost > PlayerActor.getLocalPlayer().money?"#":"")).append(stats.cost).append(Fonts.goldSuffix).toString();
         }

         if(primaryButton == null) {
            primaryButton = new MenuButton("R\u00e3", this, 1017);
            primaryButton.style = 2;
            list.addElement(primaryButton);
         }
      } else if(currentTab == 3) {
         loadManaImage();
         // Enabled only once detail data with both key arrays has arrived and daysLeft is not -1.
         // The first position where the secondary value differs from the primary builds the
         // button, and the loop then stops.
         if(stats != null && stats.secondaryKeys != null && stats.primaryValues != null && stats.daysLeft != -1) {
            // One wobble slot per primary key, because paintStats indexes wobbleOffsets by primary
            // position on list 3.
            this.wobbleOffsets = new byte[stats.primaryKeys.length];
            this.wobbleDirs = new byte[stats.primaryKeys.length];

            for(int i = 0; i < stats.primaryKeys.length; ++i) {
               this.wobbleDirs[i] = 1;
            }

            for(int i = 0; i < stats.secondaryKeys.length; ++i) {
               if(stats.secondaryValues[i] != stats.primaryValues[i]) {
                  String p = Labels.upgradeText;
                  // The button shows the level that will be reached, rarity + 1.
                  p = new StringBuffer(String.valueOf(p)).append("\nL\u00ean +").append(stats.rarity + 1).toString();
                  int chance;
                  // Key 12 holds a chance in hundredths. 5000 gives 50 with the ,00 part dropped,
                  // so 50%, and 1275 gives 12,75%.
                  if((chance = stats.findSecondaryValue(12)) > 0) {
                     String digits = new StringBuffer(String.valueOf(chance)).toString();
                     String fraction;
                     if((fraction = new StringBuffer(",").append(digits.substring(digits.length() - 2)).toString()).equals(",00")) {
                        fraction = "";
                     }

                     p = new StringBuffer(String.valueOf(p)).append("\n").append(digits.substring(0, digits.length() - 2)).append(fraction).append("%").toString();
                  }

                  primaryButton = new MenuButton(p, this, 1014);
                  extraInfo = "";
                  int level;
                  // The key 8 amount is compared with the player's points and prefixed with # when
                  // they fall short.
                  if((level = stats.findSecondaryValue(8)) != 0) {
                     extraInfo = new StringBuffer(String.valueOf(level > PlayerActor.getLocalPlayer().points?"#":"")).append(level).append(Fonts.pointsSuffix).append("\n").toString();
                  }

                  // Only the first positive currency requirement is listed; its index picks both
                  // the player's balance and the suffix.
                  for(int j = 0; j < stats.requirements.length; ++j) {
                     if(stats.requirements[j] > 0) {
                        extraInfo = new StringBuffer(String.valueOf(extraInfo)).append(stats.requirements[j] > PlayerActor.getLocalPlayer().extraCurrencies[j]?"#":"").append(stats.requirements[j]).append(Fonts.extraCurrencySuffixes[j]).append("\n").toString();
                        break;
                     }
                  }

                  if(stats.cost != 0) {
                     extraInfo = new StringBuffer(String.valueOf(extraInfo)).append(stats.cost > PlayerActor.getLocalPlayer().money?"#":"").append(stats.cost).append(Fonts.moneySuffix).append("\n").toString();
                  }
                  break;
               }
            }
         }

         if(primaryButton == null) {
            primaryButton = new MenuButton(Labels.upgradeText, this, 1017);
            primaryButton.style = 2;
         }

         list.addElement(primaryButton);
      } else if(currentTab == 4) {
         loadManaImage();
         int found = 0;
         // Detail data without secondary keys also has its primary keys cleared. This keeps the
         // action disabled and lets changeSelection ask for details again.
         if(stats != null && stats.secondaryKeys == null) {
            stats.primaryKeys = null;
         }

         // found becomes 1 when some secondary key has no primary value and a non-empty name, that
         // is, improving would add a new attribute.
         if(stats != null && stats.primaryKeys != null) {
            this.wobbleOffsets = new byte[stats.secondaryKeys.length];
            this.wobbleDirs = new byte[stats.secondaryKeys.length];

            for(int i = 0; i < stats.secondaryKeys.length; ++i) {
               this.wobbleDirs[i] = 1;
            }

            for(int i = 0; i < stats.secondaryKeys.length; ++i) {
               if(stats.findPrimaryValue(stats.secondaryKeys[i]) == 0 && !ItemStats.attributeNames[stats.secondaryKeys[i]].equals("")) {
                  found = 1;
                  break;
               }
            }
         }

         if(found != 0) {
            int level = stats.findSecondaryValue(8);
            extraInfo = "";
            // The points cost is listed only while no timer is running (duration 0 or less).
            if(level != 0 && stats.duration <= 0) {
               extraInfo = new StringBuffer(String.valueOf(level > PlayerActor.getLocalPlayer().points?"#":"")).append(level).append(Fonts.pointsSuffix).append("\n").toString();
            }

            for(int i = 0; i < stats.requirements.length; ++i) {
               if(stats.requirements[i] > 0) {
                  extraInfo = new StringBuffer(String.valueOf(extraInfo)).append(stats.requirements[i] > PlayerActor.getLocalPlayer().extraCurrencies[i]?"#":"").append(stats.requirements[i]).append(Fonts.extraCurrencySuffixes[i]).append("\n").toString();
                  break;
               }
            }

            // While a timer runs, the action becomes the gold-paid action 1020 with the remaining
            // time plus 2 on the button and a ClearItemDetailsTask attached as its fallback.
            if(stats.duration > 0) {
               primaryButton = new MenuButton("C\u1ea3i ti\u1ebfn nhanh", this, 1020);
               primaryButton.secondsLeft = stats.duration + 2;
               primaryButton.fallbackAction = new ClearItemDetailsTask(this, item);
               if(stats.cost != 0) {
                  extraInfo = new StringBuffer(String.valueOf(extraInfo)).append(stats.cost > PlayerActor.getLocalPlayer().gold?"#":"").append(stats.cost).append(Fonts.goldSuffix).append("\n").toString();
               }
            } else {
               // With no timer, the action is improve (1014) to the caption in stats, priced in
               // money. A positive key 10 value is appended as a formatted duration.
               primaryButton = new MenuButton(new StringBuffer(String.valueOf(Labels.improveText)).append(" l\u00ean\n").append(stats.caption).toString(), this, 1014);
               if(stats.cost != 0) {
                  extraInfo = new StringBuffer(String.valueOf(extraInfo)).append(stats.cost > PlayerActor.getLocalPlayer().money?"#":"").append(stats.cost).append(Fonts.moneySuffix).append("\n").toString();
               }

               int timeBonus;
               if((timeBonus = stats.findSecondaryValue(10)) > 0) {
                  extraInfo = new StringBuffer(String.valueOf(extraInfo)).append(GameScreen.formatDuration(timeBonus)).toString();
               }
            }
         } else {
            primaryButton = new MenuButton(Labels.improveText, this, 1017);
            primaryButton.style = 2;
         }

         list.addElement(primaryButton);
      }

      // The soft keys are rebound from scratch. Right soft always closes and left soft takes an
      // enabled primary. Fire takes the secondary, or the primary only when there is no secondary,
      // so a greyed secondary leaves fire unbound.
      this.rightSoftCommand = null;
      this.fireCommand = null;
      this.leftSoftCommand = null;
      MenuButton closeButton = new MenuButton(Labels.closeText, this, 1001);
      list.addElement(closeButton);
      this.rightSoftCommand = closeButton;
      if(secondaryButton != null) {
         if(secondaryButton.style != 2) {
            this.fireCommand = secondaryButton;
         }
      } else if(primaryButton != null && primaryButton.style != 2) {
         this.fireCommand = primaryButton;
      }

      if(primaryButton != null && primaryButton.style != 2) {
         this.leftSoftCommand = primaryButton;
      }

      // changeSelection(100) refreshes the description without calling rebuildMenu again; any
      // other reason would call back into this method without end.
      if(currentTab == 2) {
         DialogScreen.getInstance().showOptions(list, "Anh mu\u1ed1n mua g\u00ec.", false);
         this.changeSelection(100);
      } else {
         DialogScreen.getInstance().showOptions(list, "", false);
         if(extraInfo != null) {
            // Compact or single-row layouts put the cost lines into the dialog itself. The two-row
            // full layout wraps them into descLines under the rows.
            if(this.compactLayout || mode == 100 || this.tab == 3 || this.tab == 4 || this.tab == 5) {
               DialogScreen.getInstance().setLines(extraInfo);
            } else {
               this.descLines = Fonts.textFont.wrap(extraInfo, GameScreen.screenWidth - DialogScreen.leftX - 20);
            }
         }
      }

      // Lists 3 and 4 stack cost lines in the title font, so the dialog line height follows that
      // font.
      if(currentTab == 3 || currentTab == 4) {
         DialogScreen.getInstance().lineHeight = (byte)(Fonts.titleFont.getHeight() + 2);
      }

      this.prepareBarArrays();
      // Any rebuild closes the price chooser, including the one triggered by its own cancel button
      // (1009).
      this.choosingPrice = false;
      this.buyingAmmo = false;
   }

   /**
    * Works only in compact layout. It counts the bars paintBars will draw and sets up
    * DialogScreen's paging fields so the dialog can scroll between bar pages.
    */
   private void prepareBarArrays() {
      if(!this.compactLayout) {
         return;
      }

      byte currentTab = this.focusSecond?this.secondTab:this.tab;
      if(this.itemLists[currentTab].size() == 0) {
         return;
      }

      if(manaZmImage == null) {
         manaZmImage = GameScreen.loadImage("/game/manaPer1zm.png");
      }

      if(selectedIndex[currentTab] < 0 || selectedIndex[currentTab] >= this.itemLists[currentTab].size()) {
         selectedIndex[currentTab] = 0;
      }

      ItemStats stats = this.findStats((ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]));
      int statCount = 0;
      if(stats != null && stats.primaryKeys != null) {
         for(int i = 0; i < stats.primaryKeys.length; ++i) {
            // Keys 8 and 12 and attributes with an empty name are not drawn as bars. The same
            // filter appears in paintBars, paintStats and updateLabelPositions, so the counts
            // agree.
            if(stats.primaryKeys[i] != 8 && stats.primaryKeys[i] != 12 && !ItemStats.attributeNames[stats.primaryKeys[i]].equals("")) {
               ++statCount;
            }
         }
      }

      // List 4 also draws bars for new attributes: secondary keys with no primary value.
      if(currentTab == 4 && this.wobbleOffsets != null && stats.secondaryKeys != null) {
         for(int i = 0; i < stats.secondaryKeys.length; ++i) {
            if(stats.findPrimaryValue(stats.secondaryKeys[i]) == 0 && !ItemStats.attributeNames[stats.secondaryKeys[i]].equals("")) {
               ++statCount;
            }
         }
      }

      // one page per three bars
      int pages = 0;
      // Any count over three still gets two pages; paintBars moves to the next column after every
      // three bars.
      if(statCount > 0 && statCount <= 3) {
         pages = 1;
      } else if(statCount > 3) {
         pages = 2;
      }

      DialogScreen dialog = DialogScreen.getInstance();
      // With no bars to draw, the dialog's paging state is left unchanged.
      if(pages > 0) {
         dialog.showingMob = true;
         DialogScreen.currentOffsets = new int[pages];
         DialogScreen.targetOffsets = new int[pages];
         DialogScreen.offsetVelocity = new int[pages];
         DialogScreen.offsetMomentum = new int[pages];
         DialogScreen.cycleIndex = 0;
         DialogScreen.itemTotal = pages;
         DialogScreen.frameCounter = 0;
      }
   }

   // finds the ammo that fits the given gun
   private ItemData findMatchingItem(ItemData item) {
      ItemStats weapon = MapScreen.findItemStats((short)item.id);

      for(int i = 0; i < this.shopItems.size(); ++i) {
         ItemData candidate;
         ItemStats candidateStats;
         // A match is a category-5 shop item with the gun's subType, not id 40 and not one the
         // catalogue reports with id -1. The first match in shop order wins; null comes back when
         // none fits.
         if((candidateStats = MapScreen.findItemStats((short)(candidate = (ItemData)this.shopItems.elementAt(i)).id)).id != -1 && candidateStats.category == 5 && candidateStats.subType == weapon.subType && candidateStats.id != 40) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Builds the single price shown on a buy button from the first positive money price, or the
    * first positive coin price with the gold suffix. A # is prefixed when the balance is short;
    * prices {0, 500} with 300 money give #500. The result is empty when either array is null or
    * prices is empty.
    */
   private static String formatPrice(ItemData item) {
      String result = "";
      int found = 0;
      if(item.prices != null && item.coinPrices != null && item.prices.length > 0) {
         int money = PlayerActor.getLocalPlayer().money;
         // In event mode the balance is PlayerActor.counter and the price uses the shell suffix.
         if(MapScreen.current == MapScreen.eventMode) {
            money = PlayerActor.counter;
         }

         int i = 0;
         while(i < item.prices.length) {
            if(item.prices[i] <= 0) {
               ++i;
               continue;
            }

            result = new StringBuffer(String.valueOf(result)).append(item.prices[i]).append(MapScreen.current == MapScreen.eventMode?Fonts.shellSuffix:Fonts.moneySuffix).toString();
            if(item.prices[i] > money) {
               result = new StringBuffer("#").append(result).toString();
            }

            ++found;
            break;
         }

         if(found == 0) {
            for(int j = 0; j < item.coinPrices.length; ++j) {
               if(item.coinPrices[j] > 0) {
                  result = new StringBuffer(String.valueOf(result)).append(item.coinPrices[j]).append(Fonts.goldSuffix).toString();
                  if(item.coinPrices[j] > PlayerActor.getLocalPlayer().gold) {
                     result = new StringBuffer("#").append(result).toString();
                  }

                  return result;
               }
            }

            return result;
         }

         return result;
      }

      return result;
   }

   /**
    * Installs items as list targetTab and lays out the rows. List 1 always goes to the lower row
    * and never becomes tab. The passed Vector itself gets the header cell inserted.
    */
   public final void setItems(Vector items, byte targetTab) {
      if(targetTab == 1) {
         // Centres the row and shifts it left by half a cell. One item on a 240-wide screen gives
         // (240 - 77) / 2 - 38 = 43; three items give -34, which is clamped to 0 below.
         this.secondRowX = (short)((GameScreen.screenWidth - items.size() * cellSize) / 2 - cellSize / 2);
      } else {
         this.firstRowX = (short)((GameScreen.screenWidth - items.size() * cellSize) / 2 - cellSize / 2);
      }

      if(this.firstRowX < 0) {
         this.firstRowX = 0;
      }

      if(this.secondRowX < 0) {
         this.secondRowX = 0;
      }

      // Short screens at scale 1 lift the rows 12 pixels into the header.
      if(GameScreen.screenHeight < 300 && ScaledGraphics.scale == 1) {
         shortMode = 0;
         this.firstRowY = (short)(SoftKeyScreen.headerHeight - 12);
      } else {
         this.firstRowY = (short)SoftKeyScreen.headerHeight;
      }

      this.firstRowY += 2;
      if(targetTab != 1) {
         this.tab = targetTab;
      }

      this.secondRowY = (short)(this.firstRowY + cellSize);
      // In the two-row layout the Y values swap, so the tab's list is drawn one cell lower, below
      // list 1.
      if(mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
         short swap = this.firstRowY;
         this.firstRowY = this.secondRowY;
         this.secondRowY = swap;
      }

      this.itemLists[targetTab] = items;
      // Outside mode 100, lists above 1 get a -3 header cell that paintFirstRow draws as the
      // current mount. Lists 0 and 1 get a -4 avatar cell unless one is already at index 0, so a
      // repeated call on the same Vector adds it only once.
      if(mode != 100) {
         if(targetTab > 1) {
            ItemData header;
            (header = new ItemData()).id = -3;
            this.itemLists[targetTab].insertElementAt(header, 0);
         } else if(this.itemLists[targetTab].size() > 0) {
            if(((ItemData)this.itemLists[targetTab].elementAt(0)).id != -4) {
               ItemData avatar;
               (avatar = new ItemData()).id = -4;
               PlayerActor.getLocalPlayer().previewMode = 1;
               this.itemLists[targetTab].insertElementAt(avatar, 0);
            }
         } else {
            ItemData avatar;
            (avatar = new ItemData()).id = -4;
            PlayerActor.getLocalPlayer().previewMode = 1;
            this.itemLists[targetTab].addElement(avatar);
         }
      }

      // A new list always returns focus to the first row.
      this.focusSecond = false;

      // Catalogue category 3 or a missing template gives frame 1, categories 1, 2 and 4 give frame
      // 2, and others give frame 3. Slots at or past unlockedSlots, or with no owned record, get
      // -1, which the paint loops treat as no frame.
      for(int i = 0; i < this.itemLists[targetTab].size(); ++i) {
         ItemData item = (ItemData)this.itemLists[targetTab].elementAt(i);
         ItemStats owned = null;
         if(item != null && item.id != -1) {
            ItemStats template = MapScreen.findItemStats((short)item.id);
            // Shop lists 2, 7 and 10 have no owned record, so their cells always end with
            // frameType -1 and no caption.
            if(targetTab != 2 && targetTab != 7 && targetTab != 10) {
               owned = MapScreen.findOwnedItem(item.slot, item.group);
            }

            if(template != null && template.category != 3) {
               if(template.category != 2 && template.category != 4 && template.category != 1) {
                  item.frameType = 3;
               } else {
                  item.frameType = 2;
               }
            } else {
               item.frameType = 1;
            }

            if(i >= MapScreen.unlockedSlots || owned == null) {
               item.frameType = -1;
            }

            // Later assignments win. A stack count overrides the day count or expiry text, which
            // overrides the +rarity text.
            if(owned != null) {
               if(owned.rarity > 0 && owned.daysLeft != -1 && item.daysLeft != 0) {
                  item.caption = new StringBuffer("+").append(owned.rarity).toString();
               }

               if(owned.daysLeft > 0) {
                  String prefix = "HSD ";
                  if(template.category == 10) {
                     prefix = "H\u1ea1n d\u00f9ng ";
                  }

                  item.caption = new StringBuffer(String.valueOf(prefix)).append(owned.daysLeft).append(" ng\u00e0y").toString();
               } else if(owned.daysLeft < 0) {
                  item.caption = "H\u1ebft h\u1ea1n";
               } else if(targetTab == 3 && owned.rarity > 0) {
                  item.caption = new StringBuffer("+").append(owned.rarity).toString();
               }

               if(template.rank == ItemStats.stackableRank) {
                  item.caption = new StringBuffer("S\u1ed1 l\u01b0\u1ee3ng: ").append(owned.quantity).toString();
               }
            }
         }
      }

      // Scroll limits are recomputed for the new lengths and held keys are cleared, so a key press
      // does not carry over into the new list.
      this.resetScroll();
      GameScreen.clearPressedKeys();
      // An update to list 1 alone rebuilds the menu only while this screen is the active sub
      // scene.
      if(targetTab != 1 || GameScreen.subScene == this) {
         this.rebuildMenu();
      }

      if(targetTab != 1) {
         this.scrollToSelection();
         if(GameScreen.subScene != this) {
            this.changeSelection(0);
         }
      }

      // The first row jumps straight to its target, so a freshly set list appears without easing
      // in.
      scrollPos = scrollTarget;
   }

   /**
    * Sets both rows' scroll limits from their list lengths and jumps both rows to 0. Ten cells of
    * 77 on a 240-wide screen give 770 - 240 = 530. List 0 with more than splitIndex + 1 cells adds
    * 19 for the gap, and a list narrower than the screen gets 0.
    */
   private void resetScroll() {
      if(this.itemLists[this.tab] == null) {
         return;
      }

      scrollMax = this.itemLists[this.tab].size() * cellSize - GameScreen.screenWidth;
      if(this.tab == 0) {
         scrollMax = this.itemLists[this.tab].size() * cellSize + (this.itemLists[this.tab].size() > splitIndex + 1?cellSize / 4:0) - GameScreen.screenWidth;
      }

      if(scrollMax < 0) {
         scrollMax = 0;
      }

      scrollTarget = 0;
      scrollPos = 0;
      scrollMax2 = this.itemLists[this.secondTab].size() * cellSize - GameScreen.screenWidth;
      if(this.secondTab == 0) {
         scrollMax2 = this.itemLists[this.secondTab].size() * cellSize + (this.itemLists[this.secondTab].size() > splitIndex + 1?cellSize / 4:0) - GameScreen.screenWidth;
      }

      if(scrollMax2 < 0) {
         scrollMax2 = 0;
      }

      secondRowScrollTarget = 0;
      secondRowScrollPos = 0;
   }

   /**
    * Per-frame animation with no input: title arrow and shake timers, list 3 and 4 wobble, spark
    * particles, the tap flash, and easing of both rows toward their scroll targets.
    */
   public final void update() {
      animTick = MathUtil.normalizeAngle(animTick += 5);
      TileScreen.tickBlinkTimers();
      if(GameScreen.frameCount % 4 == 1) {
         // Every fourth frame the offset steps by one and the direction flips at 3 and at 0,
         // giving 0, 1, 2, 3, 2, 1, 0.
         this.arrowOffset += this.arrowStep;
         if(this.arrowOffset == 3 || this.arrowOffset == 0) {
            this.arrowStep = (byte)(-1 * this.arrowStep);
         }
      }

      if(shakeOffset < 0) {
         ++shakeOffset;
      }

      if(shakeOffset > 0) {
         --shakeOffset;
      }

      // Runs on every second frame, bouncing each offset between 0 and 2.
      if((this.tab == 3 || this.tab == 4) && this.wobbleOffsets != null && GameScreen.frameCount % 2 == 0) {
         for(int i = 0; i < this.wobbleOffsets.length; ++i) {
            this.wobbleOffsets[i] += this.wobbleDirs[i];
            if(this.wobbleOffsets[i] == 0 || this.wobbleOffsets[i] == 2) {
               this.wobbleDirs[i] = (byte)-this.wobbleDirs[i];
            }
         }
      }

      if(this.effects.size() > 0) {
         // Iterates from the end so removing a finished spark does not skip the next one.
         for(int i = this.effects.size() - 1; i >= 0; --i) {
            Spark particle;
            (particle = (Spark)this.effects.elementAt(i)).update();
            if(particle.finished) {
               this.effects.removeElement(particle);
            }
         }
      }

      if(this.flashTimer > 0) {
         --this.flashTimer;
         if(this.flashTimer == 0) {
            this.selectedPriceRow = 0;
         }
      }

      // While a fling carries the row past either end, its speed is capped at 500 either way and
      // cut by a fifth per frame. It stops once the speed is under 110, where speed / 10 is within
      // 10.
      if(this.flingSpeed != 0) {
         if(scrollPos < 0 || scrollPos > scrollMax) {
            if(this.flingSpeed > 500) {
               this.flingSpeed = 500;
            } else if(this.flingSpeed < -500) {
               this.flingSpeed = -500;
            }

            this.flingSpeed -= this.flingSpeed / 5;
            if(MathUtil.absValue(this.flingSpeed / 10) <= 10) {
               this.flingSpeed = 0;
            }
         }

         // Each frame moves the row by speed / 15, then takes speed / 20 plus one unit off. A
         // fling of 300 moves 20 pixels and drops to 284.
         scrollTarget = scrollPos += this.flingSpeed / 15;
         if(this.flingSpeed != 0) {
            this.flingSpeed -= this.flingSpeed / 20 + (this.flingSpeed > 0?1:-1);
         }
      } else if(scrollPos < 0) {
         scrollTarget = 0;
      } else if(scrollPos > scrollMax) {
         scrollTarget = scrollMax;
      }

      // Moves a quarter of the remaining gap per frame in sixteenths, and the mask keeps the
      // remainder lost by the shift. From 0 toward 100: 400 sixteenths move 25 pixels with
      // remainder 0; next, 300 move 18 pixels leaving 12 for the next frame.
      if(scrollPos != scrollTarget) {
         scrollDiff = scrollTarget - scrollPos << 2;
         scrollVel += scrollDiff;
         scrollPos += scrollVel >> 4;
         scrollVel &= 15;
      }

      // The lower row runs the same fling and easing on its own fields.
      if(this.secondRowFlingSpeed != 0) {
         if(secondRowScrollPos < 0 || secondRowScrollPos > scrollMax2) {
            if(this.secondRowFlingSpeed > 500) {
               this.secondRowFlingSpeed = 500;
            } else if(this.secondRowFlingSpeed < -500) {
               this.secondRowFlingSpeed = -500;
            }

            this.secondRowFlingSpeed -= this.secondRowFlingSpeed / 5;
            if(MathUtil.absValue(this.secondRowFlingSpeed / 10) <= 10) {
               this.secondRowFlingSpeed = 0;
            }
         }

         secondRowScrollTarget = secondRowScrollPos += this.secondRowFlingSpeed / 15;
         if(this.secondRowFlingSpeed != 0) {
            this.secondRowFlingSpeed -= this.secondRowFlingSpeed / 20 + (this.secondRowFlingSpeed > 0?1:-1);
         }
      } else if(secondRowScrollPos < 0) {
         secondRowScrollTarget = 0;
      } else if(secondRowScrollPos > scrollMax2) {
         secondRowScrollTarget = scrollMax2;
      }

      if(secondRowScrollPos != secondRowScrollTarget) {
         scrollDiff2 = secondRowScrollTarget - secondRowScrollPos << 2;
         scrollVel2 += scrollDiff2;
         secondRowScrollPos += scrollVel2 >> 4;
         scrollVel2 &= 15;
      }
   }

   /**
    * Moves the selection in the given list with wraparound: stepping left from 0 in a five-cell
    * list lands on 4. A step of 0 just refreshes the focused item after a row switch.
    */
   private void moveSelection(int step, int listIndex) {
      animTick = 0;
      selectedIndex[listIndex] += step;
      if(selectedIndex[listIndex] < 0) {
         selectedIndex[listIndex] = this.itemLists[listIndex].size() - 1;
      } else if(selectedIndex[listIndex] >= this.itemLists[listIndex].size()) {
         selectedIndex[listIndex] = 0;
      }

      this.selectedPriceRow = 0;
      this.selectionChanged = true;
      this.changeSelection(step);
   }

   /**
    * Requests detail data once per item; detailsRequested blocks repeats until onItemDetails
    * clears it. It then refreshes the description and rebuilds the menu unless reason is 100.
    */
   private void changeSelection(int reason) {
      byte currentTab = this.focusSecond?this.secondTab:this.tab;
      if(this.itemLists[currentTab].size() > 0 && selectedIndex[currentTab] >= 0 && selectedIndex[currentTab] < this.itemLists[currentTab].size()) {
         ItemData item = (ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]);
         ItemStats stats = this.findStats(item);
         if(item.id >= 0 && stats != null) {
            if(stats.primaryKeys == null && !stats.detailsRequested) {
               stats.detailsRequested = true;
               PacketSender.getInstance().sendItemInfoRequest(currentTab, item.group, item.slot);
            }

            ItemStats template = MapScreen.findItemStats((short)item.id);
            // Lists 3 to 5 show cost lines rather than descriptions, so the description is skipped
            // there.
            if(this.tab != 4 && this.tab != 3 && this.tab != 5) {
               if(this.compactLayout) {
                  this.descLines = Fonts.textFont.wrap(template.description, GameScreen.screenWidth - DialogScreen.leftX - 20);
               } else {
                  DialogScreen.getInstance().setLines(template.description);
               }
            }
         }
      }

      if(reason != 100) {
         this.rebuildMenu();
      }
   }

   public final void handleInput() {
      // The three soft keys are checked in an else-if chain, so at most one action fires per
      // frame.
      if(GameScreen.keyDown[12]) {
         GameScreen.keyDown[12] = false;
         if(this.leftSoftCommand != null) {
            this.leftSoftCommand.activate();
         }
      } else if(GameScreen.keyDown[5]) {
         GameScreen.keyDown[5] = false;
         if(this.fireCommand != null) {
            this.fireCommand.activate();
         }
      } else if(GameScreen.keyDown[13]) {
         GameScreen.keyDown[13] = false;
         if(this.rightSoftCommand != null) {
            this.rightSoftCommand.activate();
         }
      }

      ++this.frameCounter;
      if(this.frameCounter < 0L) {
         this.frameCounter = 0L;
      }

      // Cleared every frame, so scrollToSelection at the end runs only on frames where a key moved
      // the selection.
      this.selectionChanged = false;
      if(!this.choosingPrice) {
         if(GameScreen.keyDown[4]) {
            GameScreen.keyDown[4] = false;
            this.moveSelection(-1, this.focusSecond?this.secondTab:this.tab);
            this.selectionChanged = true;
         } else if(GameScreen.keyDown[6]) {
            GameScreen.keyDown[6] = false;
            this.moveSelection(1, this.focusSecond?this.secondTab:this.tab);
            this.selectionChanged = true;
         }

         // In the two-row layout the up and down keys (2 and 8) switch focus between the rows and
         // refresh the newly focused item.
         if(mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
            if(GameScreen.keyDown[2] || GameScreen.keyDown[8]) {
               GameScreen.keyDown[2] = false;
               this.focusSecond = !this.focusSecond;
               this.moveSelection(0, this.focusSecond?this.secondTab:this.tab);
            }
         } else if(MapScreen.current == MapScreen.eventMode) {
            if(GameScreen.keyDown[2]) {
               GameScreen.keyDown[2] = false;
               this.switchTab(-1);
            } else if(GameScreen.keyDown[8]) {
               GameScreen.keyDown[8] = false;
               this.switchTab(1);
            }
         }
      } else {
         // Up and down step through the price rows with wraparound. countPriceOptions runs again
         // after the change so priceKind and priceIndex follow the new row.
         if(GameScreen.keyDown[2]) {
            GameScreen.keyDown[2] = false;
            --this.selectedPriceRow;
            if(this.selectedPriceRow < 0) {
               this.selectedPriceRow = this.countPriceOptions() - 1;
            }

            this.countPriceOptions();
         } else if(GameScreen.keyDown[8]) {
            GameScreen.keyDown[8] = false;
            ++this.selectedPriceRow;
            if(this.selectedPriceRow >= this.countPriceOptions()) {
               this.selectedPriceRow = 0;
            }

            this.countPriceOptions();
         }

         // Price rows are tapped in the same boxes render draws: buttonWidth wide, centred,
         // starting 50 below the row top and rowHeight apart. The row counter rises only for shown
         // prices, so it stays aligned with the drawn buttons.
         if(GameScreen.pointerClick[0]) {
            int row = 0;
            byte currentTab = this.focusSecond?this.secondTab:this.tab;
            ItemData item = (ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]);
            int[] prices;
            int[] coinPrices;
            byte[] rentDays;
            // Shop lists take prices from the item, or from its ammo when buying ammo. Lists 0 and
            // 1 take them from the catalogue template.
            if(this.tab != 1 && this.tab != 0) {
               ItemStats stats = this.findStats(item);
               prices = item.prices;
               coinPrices = item.coinPrices;
               rentDays = item.rentDays;
               if(stats.category == 3 && this.buyingAmmo) {
                  ItemData ammo;
                  prices = (ammo = this.findMatchingItem(item)).prices;
                  coinPrices = ammo.coinPrices;
                  rentDays = ammo.rentDays;
               }
            } else {
               ItemStats template;
               prices = (template = MapScreen.findItemStats((short)item.id)).prices;
               coinPrices = template.coinPrices;
               rentDays = template.rentDays;
            }

            // The chooser sits over the lower row position, except in mode 100 where there is only
            // the first row.
            short top = this.secondRowY;
            if(mode == 100) {
               top = this.firstRowY;
            }

            if(prices.length > 0) {
               for(int i = 0; i < prices.length; ++i) {
                  if(prices[i] > 0 && rentDays[i] >= 0) {
                     if(GameScreen.isPointerInRect((GameScreen.screenWidth - this.buttonWidth) / 2, top + 50 + row * this.rowHeight, this.buttonWidth, this.rowHeight)) {
                        GameScreen.pointerClick[0] = false;
                        this.selectedPriceRow = row;
                        this.priceIndex = i;
                        this.priceKind = 0;
                        this.priceTouched = true;
                     }

                     ++row;
                  }
               }
            }

            if(coinPrices.length > 0) {
               for(int i = 0; i < coinPrices.length; ++i) {
                  if(coinPrices[i] > 0 && rentDays[i] >= 0) {
                     if(GameScreen.isPointerInRect((GameScreen.screenWidth - this.buttonWidth) / 2, top + 50 + row * this.rowHeight, this.buttonWidth, this.rowHeight)) {
                        GameScreen.pointerClick[0] = false;
                        this.selectedPriceRow = row;
                        this.priceIndex = i;
                        this.priceKind = 1;
                        this.priceTouched = true;
                     }

                     ++row;
                  }
               }
            }
         }

         // After a tap on a price row, the release is consumed so it does not reach the rows.
         if(this.priceTouched && GameScreen.pointerUp[0]) {
            GameScreen.pointerDown[0] = false;
            GameScreen.pointerUp[0] = false;
            this.priceTouched = false;
         }
      }

      if(!this.choosingPrice && GameScreen.pointerClick[0]) {
         byte currentTab = this.focusSecond?this.secondTab:this.tab;
         if(this.itemLists[currentTab].size() > 0) {
            ItemStats stats = this.findStats((ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]));
            if(this.choosingPrice && stats.prices.length > 0 && GameScreen.isPointerInRect(120, this.detailY + BaseScreen.rowSpacing + 10 - BaseScreen.rowSpacing / 2, GameScreen.screenWidth - 120, BaseScreen.rowSpacing * stats.prices.length)) {
               GameScreen.pointerClick[0] = false;
            }
         }

         // In event mode the header acts as two arrows split at halfTitle + 25, the title's centre
         // as render draws it. A title 80 wide gives a split at 65, a left box from -5 to 65 and a
         // right box from 65 to 135.
         if(MapScreen.current == MapScreen.eventMode) {
            byte halfTitle = (byte)(Fonts.titleFont.stringWidth(title) / 2);
            if(GameScreen.isPointerInRect(halfTitle + 25 - halfTitle / 2 - 50, 0, halfTitle / 2 + 50, SoftKeyScreen.headerHeight)) {
               pressedArrow = 0;
               shakeOffset = -5;
               GameScreen.pointerClick[0] = false;
               this.arrowPressed = true;
            } else if(GameScreen.isPointerInRect(halfTitle + 25, 0, halfTitle / 2 + 50, SoftKeyScreen.headerHeight)) {
               pressedArrow = 1;
               shakeOffset = 5;
               GameScreen.pointerClick[0] = false;
               this.arrowPressed = true;
            }
         }
      }

      // Sliding off the held arrow cancels it. Releasing on it switches the filter or list by -1
      // for left and +1 for right.
      if(this.arrowPressed) {
         if(GameScreen.pointerDown[0]) {
            byte halfTitle = (byte)(Fonts.titleFont.stringWidth(title) / 2);
            if(pressedArrow == 0 && !GameScreen.isPointerInRect(halfTitle + 25 - halfTitle / 2 - 50, 0, halfTitle / 2 + 50, SoftKeyScreen.headerHeight)) {
               pressedArrow = -1;
            }

            if(pressedArrow == 1 && !GameScreen.isPointerInRect(halfTitle + 25, 0, halfTitle / 2 + 50, SoftKeyScreen.headerHeight)) {
               pressedArrow = -1;
            }
         }

         if(GameScreen.pointerUp[0]) {
            GameScreen.pointerUp[0] = false;
            GameScreen.pointerDown[0] = false;
            this.arrowPressed = false;
            if(pressedArrow == 0 || pressedArrow == 1) {
               int direction = pressedArrow == 0?-1:1;
               pressedArrow = -1;
               this.switchTab(direction);
            }
         }
      }

      // Set when a press moves focus to the other row. It forces changeSelection even if the cell
      // index did not change.
      int focusChanged = 0;
      if(!this.choosingPrice && GameScreen.pointerClick[0]) {
         // A press inside a row starts a drag on that row, stops any fling and takes the first
         // speed sample.
         if(GameScreen.isPointerPressedIn(this.firstRowX, this.firstRowY, GameScreen.screenWidth, cellSize)) {
            this.lastPointerX = GameScreen.pointerPressX[0];
            GameScreen.pointerClick[0] = false;
            this.dragStartTime = this.frameCounter;
            this.dragScroll = scrollPos;
            this.dragging = true;
            this.flingSpeed = 0;
            this.prevSampleX = this.sampleX = GameScreen.pointerX[0];
            this.prevSampleTime = this.lastSampleTime = this.frameCounter;
            if(this.focusSecond) {
               focusChanged = 1;
            }

            this.focusSecond = false;
         } else if(GameScreen.isPointerPressedIn(this.secondRowX, this.secondRowY, GameScreen.screenWidth, cellSize)) {
            this.lastPointerX2 = GameScreen.pointerPressX[0];
            GameScreen.pointerClick[0] = false;
            this.dragStartTime2 = this.frameCounter;
            this.dragScroll2 = secondRowScrollPos;
            this.draggingSecond = true;
            this.secondRowFlingSpeed = 0;
            this.prevSampleX2 = this.sampleX2 = GameScreen.pointerX[0];
            this.prevSampleTime2 = this.lastSampleTime2 = this.frameCounter;
            if(!this.focusSecond) {
               focusChanged = 1;
            }

            this.focusSecond = true;
         }
      }

      if(this.dragging) {
         long held = this.frameCounter - this.dragStartTime;
         int delta = this.lastPointerX - GameScreen.pointerX[0];
         this.lastPointerX = GameScreen.pointerX[0];
         if(GameScreen.pointerDown[0]) {
            // A new sample is taken every second frame, and the older one is kept so the release
            // can measure speed over a short span.
            if(this.frameCounter % 2L == 0L) {
               this.prevSampleX = this.sampleX;
               this.prevSampleTime = this.lastSampleTime;
               this.sampleX = GameScreen.pointerX[0];
               this.lastSampleTime = this.frameCounter;
            }

            this.flingSpeed = 0;
            // Inside the scroll range the row follows the finger exactly. At or past an end it
            // moves by half the total pointer movement, so it resists being pulled further.
            if(scrollTarget > 0 && scrollTarget < scrollMax) {
               scrollTarget = this.dragScroll + delta;
               this.dragScroll = scrollTarget;
            } else {
               scrollTarget = this.dragScroll + GameScreen.getPointerDeltaX() / 2;
            }

            scrollPos = scrollTarget;
            // For the first 20 frames of a press, the cell under the finger is also selected. For
            // list 0 with splitIndex 3, cells of 77, row at x 0 and no scroll: x 320 gives 4, past
            // the split, so index = 3 + (320 - 231 - 19) / 77 = 3, because 320 falls in the gap.
            if(held < 20L) {
               int index;
               if((index = (scrollTarget + GameScreen.pointerX[0] - this.firstRowX) / cellSize) > splitIndex && this.tab == 0) {
                  index = splitIndex + (scrollTarget + GameScreen.pointerX[0] - this.firstRowX - splitIndex * cellSize - cellSize / 4) / cellSize;
               }

               if(index >= this.itemLists[this.tab].size()) {
                  index = this.itemLists[this.tab].size() - 1;
               }

               if(index != selectedIndex[this.tab] || focusChanged != 0) {
                  selectedIndex[this.tab] = index;
                  this.changeSelection(0);
               }

               if(selectedIndex[this.tab] < 0) {
                  selectedIndex[this.tab] = 0;
               } else if(selectedIndex[this.tab] >= this.itemLists[this.tab].size()) {
                  selectedIndex[this.tab] = this.itemLists[this.tab].size() - 1;
               }
            }
         }

         // A fling starts only if the finger travelled over 20 pixels since the older sample,
         // within 20 frames, while the row is inside its range. 60 pixels over 3 frames gives a
         // speed of 60 / 3 * 10 = 200.
         if(GameScreen.pointerUp[0]) {
            this.dragging = false;
            int distance = this.prevSampleX - GameScreen.pointerX[0];
            int frames = (int)(this.frameCounter - this.prevSampleTime);
            if(MathUtil.absValue(distance) > 20 && frames < 20 && scrollTarget > 0 && scrollTarget < scrollMax) {
               this.flingSpeed = distance / frames * 10;
            }

            this.lastSampleTime = -1L;
            this.prevSampleTime = -1L;
            // A still tap of at most 4 frames starts the 5-frame flash; a longer still press
            // resets the price row at once.
            if(MathUtil.absValue(GameScreen.getPointerDeltaX()) < 10) {
               if(held <= 4L) {
                  this.flashTimer = 5;
               } else {
                  this.selectedPriceRow = 0;
               }
            }

            this.dragging = false;
            GameScreen.pointerDown[0] = false;
            GameScreen.pointerUp[0] = false;
         }
      }

      // The lower row's drag mirrors the first row's on secondTab, except that a short still tap
      // does not start the flash.
      if(this.draggingSecond) {
         long held = this.frameCounter - this.dragStartTime2;
         int delta = this.lastPointerX2 - GameScreen.pointerX[0];
         this.lastPointerX2 = GameScreen.pointerX[0];
         if(GameScreen.pointerDown[0]) {
            if(this.frameCounter % 2L == 0L) {
               this.prevSampleX2 = this.sampleX2;
               this.prevSampleTime2 = this.lastSampleTime2;
               this.sampleX2 = GameScreen.pointerX[0];
               this.lastSampleTime2 = this.frameCounter;
            }

            this.secondRowFlingSpeed = 0;
            if(secondRowScrollTarget > 0 && secondRowScrollTarget < scrollMax2) {
               secondRowScrollTarget = this.dragScroll2 + delta;
               this.dragScroll2 = secondRowScrollTarget;
            } else {
               secondRowScrollTarget = this.dragScroll2 + GameScreen.getPointerDeltaX() / 2;
            }

            secondRowScrollPos = secondRowScrollTarget;
            if(held < 20L) {
               int index;
               if((index = (secondRowScrollTarget + GameScreen.pointerX[0] - this.secondRowX) / cellSize) > splitIndex && this.secondTab == 0) {
                  index = splitIndex + (secondRowScrollTarget + GameScreen.pointerX[0] - this.secondRowX - splitIndex * cellSize - cellSize / 4) / cellSize;
               }

               if(index >= this.itemLists[this.secondTab].size()) {
                  index = this.itemLists[this.secondTab].size() - 1;
               }

               if(index != selectedIndex[this.secondTab] || focusChanged != 0) {
                  selectedIndex[this.secondTab] = index;
                  this.changeSelection(0);
               }

               if(selectedIndex[this.secondTab] < 0) {
                  selectedIndex[this.secondTab] = 0;
               }

               if(selectedIndex[this.secondTab] >= this.itemLists[this.secondTab].size()) {
                  selectedIndex[this.secondTab] = this.itemLists[this.secondTab].size() - 1;
               }
            }
         }

         if(GameScreen.pointerUp[0]) {
            this.draggingSecond = false;
            int distance = this.prevSampleX2 - GameScreen.pointerX[0];
            int frames = (int)(this.frameCounter - this.prevSampleTime2);
            if(MathUtil.absValue(distance) > 20 && frames < 20 && secondRowScrollTarget > 0 && secondRowScrollTarget < scrollMax2) {
               this.secondRowFlingSpeed = distance / frames * 10;
            }

            this.lastSampleTime2 = -1L;
            this.prevSampleTime2 = -1L;
            if(MathUtil.absValue(GameScreen.getPointerDeltaX()) < 10 && held > 4L) {
               this.selectedPriceRow = 0;
            }

            GameScreen.pointerDown[0] = false;
            GameScreen.pointerUp[0] = false;
         }
      }

      if(this.selectionChanged) {
         this.scrollToSelection();
      }
   }

   /**
    * Centres the selected cell by moving only the target, which update then eases toward. Index 5
    * on a 240-wide screen gives 385 - 120 + 38 = 303, then the result is clamped to 0 and the
    * row's limit.
    */
   private void scrollToSelection() {
      byte size = cellSize;
      if(this.focusSecond) {
         if((secondRowScrollTarget = selectedIndex[this.secondTab] * size - GameScreen.screenWidth / 2 + size / 2) > scrollMax2) {
            secondRowScrollTarget = scrollMax2;
            return;
         }

         if(secondRowScrollTarget < 0) {
            secondRowScrollTarget = 0;
            return;
         }
      } else {
         if((scrollTarget = selectedIndex[this.tab] * size - GameScreen.screenWidth / 2 + size / 2) > scrollMax) {
            scrollTarget = scrollMax;
            return;
         }

         if(scrollTarget < 0) {
            scrollTarget = 0;
         }
      }
   }

   /**
    * Outside event mode only lists 0 and 1 can switch, and a call within 1000 ms of the last
    * inventory switch is ignored.
    */
   private void switchTab(int direction) {
      if(this.tab != 1 && this.tab != 0 && MapScreen.current != MapScreen.eventMode) {
         return;
      }

      if(GameScreen.now() - this.lastActionTime < 1000L) {
         return;
      }

      // In event mode shop lists cycle through filterModes with wraparound and reopen the stored
      // shop. refreshPending makes openShop fill list 7.
      if(this.tab != 0 && this.tab != 1) {
         if((filterIndex += (byte)direction) < 0) {
            filterIndex = (byte)(filterModes.length - 1);
         } else if(filterIndex >= filterModes.length) {
            filterIndex = 0;
         }

         refreshPending = true;
         this.openShop(mode, this.shopItems, this.shopHighlightIds);
         return;
      }

      // Marks the inventory dirty. If the other list has never arrived, it requests it from the
      // server and returns without switching.
      this.lastActionTime = GameScreen.now();
      MapScreen.inventoryDirty = true;
      if(this.tab == 0) {
         if(this.itemLists[1] == null) {
            PacketSender.getInstance().requestInventory(1);
            return;
         }

         this.tab = 1;
         this.scrollToSelection();
         this.resetScroll();
         this.rebuildMenu();
         return;
      }

      if(this.itemLists[0] == null) {
         PacketSender.getInstance().requestInventory(0);
         return;
      }

      this.tab = 0;
      this.scrollToSelection();
      this.resetScroll();
      this.rebuildMenu();
   }

   // counts the price rows and records the kind and index of the selected one
   private int countPriceOptions() {
      int count = 0;
      byte currentTab = this.focusSecond?this.secondTab:this.tab;
      ItemData item = (ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]);
      int[] prices;
      int[] coinPrices;
      byte[] rentDays;
      // Lists 2 and 7 read prices from the item, or from the matching ammo while buying ammo for a
      // gun. Other lists read them from the catalogue template.
      if(this.tab != 2 && this.tab != 7) {
         ItemStats template;
         prices = (template = MapScreen.findItemStats((short)item.id)).prices;
         coinPrices = template.coinPrices;
         rentDays = template.rentDays;
      } else {
         ItemStats stats = this.findStats(item);
         prices = item.prices;
         coinPrices = item.coinPrices;
         rentDays = item.rentDays;
         if(stats.category == 3 && this.buyingAmmo) {
            ItemData ammo;
            prices = (ammo = this.findMatchingItem(item)).prices;
            coinPrices = ammo.coinPrices;
            rentDays = ammo.rentDays;
         }
      }

      // A row exists only for a positive price whose rentDays entry at the same index is not
      // negative. With prices {0,100,200}, coinPrices {50,0,0} and rentDays {0,0,0}, the rows are
      // 100, 200, 50; row 2 gives kind 1 and index 0, and the count is 3.
      for(int i = 0; i < prices.length; ++i) {
         if(prices[i] > 0 && rentDays[i] >= 0) {
            if(count == this.selectedPriceRow) {
               this.priceIndex = (byte)i;
               this.priceKind = 0;
            }

            ++count;
         }
      }

      for(int i = 0; i < coinPrices.length; ++i) {
         if(coinPrices[i] > 0 && rentDays[i] >= 0) {
            if(count == this.selectedPriceRow) {
               this.priceIndex = (byte)i;
               this.priceKind = 1;
            }

            ++count;
         }
      }

      return count;
   }

   /**
    * Paints the tiled background, header, stats and title first. Then it draws either the price
    * chooser alone, or the rows, the detail stats, the description lines and, in mode 100 on list
    * 2, the player preview.
    */
   public final void render(ScaledGraphics g) {
      paintBackground(0, SoftKeyScreen.headerHeight, GameScreen.screenWidth, DialogScreen.bottomY - SoftKeyScreen.headerHeight, g);
      GameImages.drawHeaderBar(g, 0);
      FloatingText.drawStats(g, GameScreen.screenWidth - 3, SoftKeyScreen.headerHeight / 2, true, this.tab == 3 && MapScreen.current != MapScreen.eventMode, this.tab != 3 && MapScreen.current != MapScreen.eventMode);
      byte halfTitle = (byte)(Fonts.titleFont.stringWidth(title) / 2);
      // With touch in event mode the title moves 25 pixels right to leave room for the left arrow.
      Fonts.titleFont.drawString(g, title, (GameScreen.touchEnabled && MapScreen.current == MapScreen.eventMode?25:5) + halfTitle, SoftKeyScreen.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 2);
      if(MapScreen.current == MapScreen.eventMode) {
         if(GameScreen.touchEnabled) {
            // Each arrow sits 12 pixels plus the bounce offset outside the title. Only a negative
            // shake moves the left arrow and only a positive one the right.
            g.drawRegion(GameImages.shopArrowImage, 0, 0, 15, 9, 4, halfTitle + 25 - halfTitle - 12 - this.arrowOffset + (shakeOffset < 0?shakeOffset:0), SoftKeyScreen.headerHeight / 2 + 1, 3);
            g.drawRegion(GameImages.shopArrowImage, 0, 0, 15, 9, 7, halfTitle + 25 + halfTitle + 12 + this.arrowOffset + (shakeOffset > 0?shakeOffset:0), SoftKeyScreen.headerHeight / 2 + 1, 3);
         } else {
            g.drawImage(GameImages.shopArrowImage, GameScreen.screenWidth / 2, this.firstRowY - 5, 3);
         }
      }

      GameScreen.applyCamera(g);
      g.translate(0, this.firstRowY);
      // The chooser shows the item icon and name, then one button per shown price, with the
      // selected row drawn as buttonImages[1]. Prices above the player's balance use warningFont.
      if(this.choosingPrice) {
         GameScreen.applyCamera(g);
         if(mode == 100) {
            g.translate(0, this.firstRowY);
         } else {
            g.translate(0, this.secondRowY);
         }

         byte currentTab = this.focusSecond?this.secondTab:this.tab;
         ItemData item = (ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]);
         int[] prices = null;
         int[] coinPrices = null;
         byte[] rentDays = null;
         ItemStats stats;
         if((stats = MapScreen.findItemStats((short)item.id)) != null) {
            short icon = stats.iconId;
            if(currentTab != 1 && currentTab != 0) {
               stats = this.findStats(item);
               prices = item.prices;
               coinPrices = item.coinPrices;
               rentDays = item.rentDays;
            } else {
               prices = stats.prices;
               coinPrices = stats.coinPrices;
               rentDays = stats.rentDays;
            }

            String name = stats.title;
            // For a gun's ammo, the icon, prices and rent days come from the matching ammo item
            // and the name gets a quantity suffix.
            if(stats.category == 3 && this.buyingAmmo) {
               ItemData ammo;
               ItemStats ammoStats;
               icon = (ammoStats = MapScreen.findItemStats((short)(ammo = this.findMatchingItem(item)).id)).iconId;
               prices = ammo.prices;
               coinPrices = ammo.coinPrices;
               rentDays = ammo.rentDays;
               name = new StringBuffer(String.valueOf(name)).append(" 99 Vi\u00ean").toString();
            }

            if(!GameScreen.lowMemory) {
               g.drawImage(domImage, GameScreen.screenWidth / 2, 35, 3);
            }

            BigImageCache.drawRegion(g, icon, GameScreen.screenWidth / 2, 35, 0, 3);
            Fonts.textFont.drawString(g, name, GameScreen.screenWidth / 2, 10, 2);
         }

         // The same origin the tap test in handleInput uses: centred, 50 pixels below the row top.
         g.translate((GameScreen.screenWidth - this.buttonWidth) / 2, 50);
         int row = 0;
         if(prices != null && prices.length > 0) {
            for(int i = 0; i < prices.length; ++i) {
               if(prices[i] > 0 && rentDays[i] >= 0) {
                  g.drawImage(buttonImages[row == this.selectedPriceRow?1:0], this.buttonWidth / 2, row * this.rowHeight + this.rowHeight / 2, 3);
                  // On list 2 each label is prefixed with the rent days when rentDays is positive,
                  // or a buy word when it is 0; lists 0 and 1 get the days alone below.
                  String label = new StringBuffer(String.valueOf(this.tab == 2
                        ?rentDays[i] > 0
                        ?new StringBuffer("Thu\u00ea ").append(rentDays[i]).append(" ng\u00e0y   ").toString()
                        :"Mua    ":"")).append(prices[i]).append(Fonts.moneySuffix).toString();
                  if((this.tab == 1 || this.tab == 0) && rentDays[i] > 0) {
                     label = new StringBuffer().append(rentDays[i]).append(" ng\u00e0y   ").append(prices[i]).append(Fonts.moneySuffix).toString();
                  }

                  if(prices[i] <= PlayerActor.getLocalPlayer().money) {
                     Fonts.textFont.drawString(g, label, this.buttonWidth / 2, row * this.rowHeight + this.rowHeight / 2 - Fonts.textFont.getHeight() / 2 - 1, 2);
                  } else {
                     Fonts.warningFont.drawString(g, label, this.buttonWidth / 2, row * this.rowHeight + this.rowHeight / 2 - Fonts.warningFont.getHeight() / 2 - 1, 2);
                  }

                  ++row;
               }
            }

            for(int i = 0; i < coinPrices.length; ++i) {
               if(coinPrices[i] > 0 && rentDays[i] >= 0) {
                  g.drawImage(buttonImages[row == this.selectedPriceRow?1:0], this.buttonWidth / 2, row * this.rowHeight + this.rowHeight / 2, 3);
                  String label = new StringBuffer(String.valueOf(this.tab == 2
                        ?rentDays[i] > 0
                        ?new StringBuffer("Thu\u00ea ").append(rentDays[i]).append(" ng\u00e0y   ").toString()
                        :"Mua    ":"")).append(coinPrices[i]).append(Fonts.goldSuffix).toString();
                  if(coinPrices[i] <= PlayerActor.getLocalPlayer().gold) {
                     Fonts.textFont.drawString(g, label, this.buttonWidth / 2, row * this.rowHeight + this.rowHeight / 2 - Fonts.textFont.getHeight() / 2 - 1, 2);
                  } else {
                     Fonts.warningFont.drawString(g, label, this.buttonWidth / 2, row * this.rowHeight + this.rowHeight / 2 - Fonts.warningFont.getHeight() / 2 - 1, 2);
                  }

                  ++row;
               }
            }
         }
         // The chooser replaces the rows, stats and preview entirely.
         return;
      }

      this.paintFirstRow(g);
      // The lower row is drawn only in the two-row layout.
      if(mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
         GameScreen.applyCamera(g);
         g.translate(0, this.secondRowY);
         this.paintSecondRow(g);
      }

      GameScreen.applyCamera(g);
      g.translate(0, this.firstRowY);
      g.translate(0, this.detailY);
      // The full stat area is drawn only outside compact layout; compact layout uses paintBars in
      // the dialog.
      if(this.itemLists[this.tab] != null && this.itemLists[this.tab].size() > 0 && !this.compactLayout) {
         this.paintStats(g);
      }

      if(this.compactLayout && this.tab != 4 && this.tab != 3 && this.tab != 5 && this.descLines != null) {
         GameScreen.applyCamera(g);
         g.translate(0, this.firstRowY + this.detailY);
         int centerX;
         // On short two-row screens the lines are centred in the space right of the dialog rather
         // than across the whole screen.
         if(mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5 && GameScreen.screenHeight < 300) {
            centerX = DialogScreen.leftX + (GameScreen.screenWidth - DialogScreen.leftX) / 2;
         } else {
            centerX = GameScreen.screenWidth / 2;
         }

         for(int i = 0; i < this.descLines.length; ++i) {
            Fonts.textFont.drawString(g, this.descLines[i], centerX, 5 + i * Fonts.textFont.getHeight(), 2);
         }
      }

      GameScreen.applyCamera(g);
      // Sets torsoPart to the selected item's template id to draw the player wearing it, then
      // restores the saved value so the preview leaves the player unchanged.
      if(mode == 100 && this.tab == 2) {
         ItemData item = (ItemData)this.itemLists[this.tab].elementAt(selectedIndex[this.tab]);
         short savedPart = PlayerActor.getLocalPlayer().torsoPart;
         if(item != null) {
            ItemStats template = MapScreen.findItemStats((short)item.id);
            PlayerActor.getLocalPlayer().torsoPart = template.id;
         }

         if(butImage != null) {
            g.drawImage(butImage, GameScreen.screenWidth - 48, DialogScreen.bottomY, 33);
         }

         PlayerActor.getLocalPlayer().drawBody(g, GameScreen.screenWidth - 48, DialogScreen.bottomY - 24);
         PlayerActor.getLocalPlayer().torsoPart = savedPart;
      }

      GameScreen.applyCamera(g);
   }

   /**
    * Draws compact-layout stat bars below the dialog, three per column and DialogScreen.leftX
    * apart. Each column is shifted left by its page's scroll offset.
    */
   public final void paintBars(ScaledGraphics g, int[] offsets) {
      byte currentTab = this.focusSecond?this.secondTab:this.tab;
      if(selectedIndex[currentTab] != -1 && currentTab != 7) {
         ItemData item = (ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]);
         ItemStats stats = this.findStats(item);
         ItemStats template = MapScreen.findItemStats((short)item.id);
         int lineStep = BaseScreen.rowSpacing - 1;
         int barWidth = DialogScreen.leftX - 10 - 10;
         int x = 4;
         int line = 0;
         int top = DialogScreen.bottomY + 18;
         // The first page scrolls by offsets[0]. After three bars that shift is undone and
         // offsets[1], if present, is applied for the next column.
         g.translate(-offsets[0], 0);
         if(stats != null && stats.primaryKeys != null) {
            int count = 0;

            for(int i = 0; i < stats.primaryKeys.length; ++i) {
               if(stats.primaryKeys[i] != 8 && stats.primaryKeys[i] != 12 && !ItemStats.attributeNames[stats.primaryKeys[i]].equals("")) {
                  ++count;
               }
            }

            if(currentTab == 4 && this.wobbleOffsets != null && stats.secondaryKeys != null) {
               for(int i = 0; i < stats.secondaryKeys.length; ++i) {
                  if(stats.findPrimaryValue(stats.secondaryKeys[i]) == 0 && !ItemStats.attributeNames[stats.secondaryKeys[i]].equals("")) {
                     ++count;
                  }
               }
            }

            // Fewer than three bars are centred vertically in the space below the dialog.
            if(count < 3) {
               top = DialogScreen.bottomY + (GameScreen.screenHeight - DialogScreen.bottomY) / 2 - lineStep * count / 2 + lineStep / 2;
            }

            for(int i = 0; i < stats.primaryKeys.length; ++i) {
               if(stats.primaryKeys[i] != 8 && stats.primaryKeys[i] != 12 && !ItemStats.attributeNames[stats.primaryKeys[i]].equals("")) {
                  int max = ItemStats.maxAttributeValue(template.category, stats.primaryKeys[i]);
                  int value = stats.primaryValues[i];
                  Fonts.textFont.stringWidth(new StringBuffer(String.valueOf(ItemStats.attributeNames[stats.primaryKeys[i]])).append(value).toString());
                  String valueText = new StringBuffer(String.valueOf(value)).toString();
                  // The fill scales the value to the inner width and is capped there. With
                  // barWidth 62, value 30 of max 60 fills 30 pixels and value 80 fills all 60.
                  int fill = value * (barWidth - 2) / max;
                  if(value > max) {
                     fill = barWidth - 2;
                  }

                  g.setColor(-11330551);
                  g.fillRect(x, top + line * lineStep - 5, barWidth, 6);
                  g.setColor(-16777216);
                  g.fillRect(x + 1, top + line * lineStep - 4, barWidth - 2, 4);
                  Fonts.textFont.drawString(g,
                        new StringBuffer(String.valueOf(stats.primaryKeys[i] == 1 && template.category == 6?"T.\u0110.N"
                        :ItemStats.attributeNames[stats.primaryKeys[i]])).append(" ").append(valueText).toString(), x, top + line * lineStep - 5 - Fonts.textFont.getHeight(),
                        0);
                  // At least one pixel is shown; the clip reveals the bar image only across the
                  // fill width.
                  if(fill <= 0) {
                     fill = 1;
                  }

                  g.setClip(x, top + line * lineStep - 3, fill, 20);
                  g.drawImage(manaZmImage, x + 2, top + line * lineStep - 3, 0);
                  g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                  if(++line == 3) {
                     g.translate(offsets[0], 0);
                     if(offsets.length > 1) {
                        g.translate(-offsets[1], 0);
                     }

                     line = 0;
                     x += DialogScreen.leftX;
                  }
               }
            }
         }
      }
   }

   /**
    * Draws only the cells that can be visible, from scroll / cellSize to two past a screenful.
    * Scroll 200 on a 240-wide screen gives cells 2 to 6, clamped to the list size.
    */
   private void paintSecondRow(ScaledGraphics g) {
      // The lower row always shows list 1, whatever secondTab was set to elsewhere.
      this.secondTab = 1;
      g.translate(this.secondRowX, 0);
      g.translate(-secondRowScrollPos, 0);
      if(this.secondTab < this.itemLists.length && this.itemLists[this.secondTab] != null) {
         int first;
         if((first = secondRowScrollPos / cellSize) < 0) {
            first = 0;
         }

         int last;
         if((last = GameScreen.screenWidth / cellSize + first + 2) > this.itemLists[this.secondTab].size()) {
            last = this.itemLists[this.secondTab].size();
         }

         int x = first * cellSize;
         int gapAdded = 0;

         for(int i = first; i < last; ++i) {
            if(this.itemLists[this.secondTab] == null) {
               return;
            }

            ItemData item = (ItemData)this.itemLists[this.secondTab].elementAt(i);
            ItemStats owned = null;
            ItemStats template = null;
            if(item != null) {
               if(this.secondTab != 2 && this.secondTab != 7) {
                  owned = MapScreen.findOwnedItem(item.slot, item.group);
               }

               template = MapScreen.findItemStats((short)item.id);
            }

            if(gapAdded == 0 && this.secondTab == 0 && i > splitIndex) {
               x += cellSize / 4;
               gapAdded = 1;
            }

            g.drawImage(popupImage, x + cellSize / 2, 39, 3);
            // Unfocused cells in unlocked slots show their frame; frameType -1 and header cells
            // get none.
            if(selectedIndex[this.secondTab] != i && i < MapScreen.unlockedSlots && item.id >= 0 && item.frameType >= 0) {
               g.drawImage(focusImages[item.frameType], x + cellSize / 2, 39, 3);
            }

            // The focus frame shows only while this row has focus.
            if(selectedIndex[this.secondTab] == i && this.focusSecond) {
               g.drawImage(focusImages[0], x + cellSize / 2, 39, 3);
            }

            // The -4 avatar cell draws the player's body here; paintFirstRow draws the bag image
            // for it instead.
            if(item.id == -4) {
               PlayerActor.getLocalPlayer().drawBody(g, x + cellSize / 2, cellSize / 2 + 15);
            } else if(item.id >= 0 && template != null) {
               // The selected cell gets the glow turned by animTick. Highlighted items and items
               // with a running timer get the still glow.
               if(selectedIndex[this.secondTab] == i) {
                  if(!GameScreen.lowMemory) {
                     g.drawFilteredImage(domImage, x + cellSize / 2, cellSize / 2, animTick, 3);
                  }
               } else if((item.highlighted || owned != null && owned.duration > 0) && !GameScreen.lowMemory) {
                  g.drawImage(domImage, x + cellSize / 2, cellSize / 2, 3);
               }

               if(!GameScreen.lowMemory) {
                  g.drawImage(GameImages.bongImages[0][0], x + cellSize / 2 - 2, cellSize / 2 + (item.nameLines.length > 1?4:0) + BigImageCache.spriteRegions[template.iconId][4] / 2, 3);
               }

               BigImageCache.drawRegion(g, template.iconId, x + cellSize / 2, cellSize / 2 + (item.nameLines.length > 1?4:0), 2, 3);

               for(int j = 0; j < item.nameLines.length; ++j) {
                  if(owned != null && owned.daysLeft < 0) {
                     Fonts.textFont.drawString(g, item.nameLines[j], x + cellSize / 2, (item.nameLines.length > 1?6:10) + j * Fonts.textFont.getHeight() + 1, 2);
                  } else {
                     Fonts.textFont.drawString(g, item.nameLines[j], x + cellSize / 2, (item.nameLines.length > 1?6:10) + j * Fonts.textFont.getHeight() + 1, 2);
                  }
               }

               // Outside event mode, list 2 shows the key 8 level requirement, in warningFont when
               // above the player's points. In mode 100 it also shows the days left or a lock
               // image for -1. Other lists show item.caption.
               if(MapScreen.current != MapScreen.eventMode) {
                  if(this.secondTab == 2) {
                     int level;
                     if((level = template.findPrimaryValue(8)) != 0) {
                        String levelText = new StringBuffer(String.valueOf(level)).append(Fonts.pointsSuffix).toString();
                        if(level <= PlayerActor.getLocalPlayer().points) {
                           Fonts.textFont.drawString(g, levelText, x + cellSize / 2, cellSize - 20, 2);
                        } else {
                           Fonts.warningFont.drawString(g, levelText, x + cellSize / 2, cellSize - 20, 2);
                        }
                     }

                     if(mode == 100) {
                        if(item.daysLeft != -1) {
                           Fonts.textFont.drawString(g,
                                 item.daysLeft == 0?"H\u1ebft h\u1ea1n"
                                 :item.daysLeft == -2?"V\u0129nh vi\u1ec5n"
                                 :new StringBuffer(String.valueOf(item.daysLeft)).append(" ng\u00e0y").toString(),
                                 x + cellSize / 2, cellSize - 12 - Fonts.textFont.getHeight(), 2);
                        } else {
                           g.drawImage(GameImages.khoaTocImage, x + cellSize / 2, cellSize - 20, 3);
                        }
                     }
                  } else if(item.caption != null) {
                     Fonts.textFont.drawString(g, item.caption, x + cellSize / 2, cellSize / 2 - 8 + 23, 2);
                  }
               }
            } else if(i > MapScreen.unlockedSlots + 1 && this.tab == 1) {
               g.drawImage(unlockImage, x + 1 + cellSize / 2, 3 + cellSize / 2, 3);
            }

            x += cellSize;
         }
      }
   }

   /**
    * Draws the full detail area for the focused item. List 5 lists the dismantle rewards. Other
    * lists draw up to three bars per column with label and value; list 3 adds the upgrade bonus
    * and list 4 adds bars for new attributes.
    */
   private void paintStats(ScaledGraphics g) {
      byte currentTab = this.focusSecond?this.secondTab:this.tab;
      if(selectedIndex[currentTab] != -1 && currentTab != 7 && selectedIndex[currentTab] < this.itemLists[currentTab].size()) {
         ItemData item = (ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]);
         ItemStats stats = this.findStats(item);
         ItemStats template = MapScreen.findItemStats((short)item.id);
         int lineStep = BaseScreen.rowSpacing - 5;
         short columnX = this.firstColumnX;
         int line = 0;
         int top = lineStep - 10;
         if(currentTab == 5) {
            if(stats != null && stats.primaryValues != null) {
               Fonts.textFont.drawString(g, "Anh c\u00f3 th\u1ec5 nh\u1eadn 1 trong 4 c\u01a1 h\u1ed9i sau:", GameScreen.screenWidth / 2, top, 2);
               String rewards = "";

               // One entry per reward count in requirements, each naming the item found for
               // primaryValues[0], joined with commas and ended with a full stop.
               for(int i = 0; i < stats.requirements.length; ++i) {
                  ItemStats reward;
                  if((reward = MapScreen.findItemStats(stats.primaryValues[0])) != null) {
                     String entry = new StringBuffer(String.valueOf(rewards)).append(stats.requirements[i]).append(" ").append(reward.title).toString();
                     if(i < stats.requirements.length - 1) {
                        rewards = new StringBuffer(String.valueOf(entry)).append(", ").toString();
                     } else {
                        rewards = new StringBuffer(String.valueOf(entry)).append(".").toString();
                     }
                  }
               }

               Fonts.textFont.drawString(g, rewards, GameScreen.screenWidth / 2, top + lineStep, 2);
            }
         } else if(stats != null && stats.primaryKeys != null) {
            for(int i = 0; i < stats.primaryKeys.length; ++i) {
               if(stats.primaryKeys[i] != 8 && stats.primaryKeys[i] != 12 && !ItemStats.attributeNames[stats.primaryKeys[i]].equals("")) {
                  int max = ItemStats.maxAttributeValue(template.category, stats.primaryKeys[i]);
                  int value = stats.primaryValues[i];
                  Fonts.textFont.stringWidth(new StringBuffer(String.valueOf(ItemStats.attributeNames[stats.primaryKeys[i]])).append(value).toString());
                  String valueText = new StringBuffer(String.valueOf(value)).toString();
                  // With barLength 38, value 50 of max 100 fills 19 pixels, and values over max
                  // fill the whole bar.
                  int fill = value * this.barLength / max;
                  if(value > max) {
                     fill = this.barLength;
                  }

                  int bonusFill = 0;
                  g.setColor(-11330551);
                  g.fillRect(columnX - this.barLength - 2 - 2, top + line * lineStep + Fonts.textFont.getHeight() / 2 - 3 - 2, this.barLength + 4, 12);
                  g.setColor(-16777216);
                  g.fillRect(columnX - this.barLength - 3, top + line * lineStep + Fonts.textFont.getHeight() / 2 - 4, this.barLength + 2, 10);
                  // On list 3 the bonus is the upgraded value minus the current one; for key 1 it
                  // is reversed, so a lower upgraded value counts as a gain. manaImage is clipped
                  // to fill plus bonus first, and the base image is drawn over it clipped to fill
                  // alone.
                  if(currentTab == 3 && stats.secondaryValues != null && this.wobbleOffsets != null) {
                     int bonus = stats.findSecondaryValue(stats.primaryKeys[i]) - stats.primaryValues[i];
                     if(stats.primaryKeys[i] == 1) {
                        bonus = stats.primaryValues[i] - stats.findSecondaryValue(stats.primaryKeys[i]);
                     }

                     if(bonus > 0) {
                        bonusFill = bonus * this.barLength / max;
                        Fonts.bonusFont.drawString(g, new StringBuffer("+").append(bonus).toString(), columnX + Fonts.textFont.stringWidth(valueText) + this.wobbleOffsets[i] + 1,
                              top + line * lineStep, 0);
                     }

                     if(bonusFill <= 0) {
                        bonusFill = 2;
                     }

                     g.setClip(columnX - this.barLength - 2, top + line * lineStep, bonusFill + fill, 20);
                     g.drawImage(manaImage, columnX - this.barLength - 2, top + line * lineStep + Fonts.textFont.getHeight() / 2 - 3, 0);
                     g.setClip(columnX - this.barLength - 50, top + line * lineStep - 10, 150, 40);
                  }

                  Fonts.textFont.drawString(g, stats.primaryKeys[i] == 1 && template.category == 6?"T.\u0110\u1ed9 n\u00e9m":ItemStats.attributeNames[stats.primaryKeys[i]],
                        columnX - this.barLength - 2 - 2 - 2, top + line * lineStep, 1);
                  Fonts.textFont.drawString(g, valueText, columnX + 1, top + line * lineStep, 0);
                  if(fill <= 0 && bonusFill == 0) {
                     fill = 1;
                  }

                  g.setClip(columnX - this.barLength - 2, top + line * lineStep, fill, 20);
                  g.drawImage(GameImages.manaPerImage, columnX - this.barLength - 2, top + line * lineStep + Fonts.textFont.getHeight() / 2 - 3, 0);
                  g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                  // After three bars the next ones go to the second column.
                  if(++line == 3) {
                     line = 0;
                     columnX = this.secondColumnX;
                  }
               }
            }

            // On list 4 new attributes follow the existing bars in the same three-per-column flow,
            // shifted by their wobble. Their fill uses a fixed 38-pixel scale, and key 1 is shown
            // as max minus value.
            if(currentTab == 4 && this.wobbleOffsets != null && stats.secondaryKeys != null) {
               for(int i = 0; i < stats.secondaryKeys.length; ++i) {
                  if(stats.findPrimaryValue(stats.secondaryKeys[i]) == 0 && !ItemStats.attributeNames[stats.secondaryKeys[i]].equals("")) {
                     Fonts.bonusFont.drawString(g, ItemStats.attributeNames[stats.secondaryKeys[i]], columnX - this.barLength - 1 - this.labelWidth + this.wobbleOffsets[i], top + line * lineStep, 0);
                     g.setColor(-11330551);
                     g.fillRect(columnX - this.barLength - 2 - 2 + this.wobbleOffsets[i], top + line * lineStep + Fonts.textFont.getHeight() / 2 - 3 - 2, this.barLength + 4, 12);
                     g.setColor(-16777216);
                     g.fillRect(columnX - this.barLength - 3 + this.wobbleOffsets[i], top + line * lineStep + Fonts.textFont.getHeight() / 2 - 4, this.barLength + 1, 10);
                     int max = ItemStats.maxAttributeValue(stats.category, stats.secondaryKeys[i]);
                     String valueText = new StringBuffer(String.valueOf(stats.secondaryValues[i])).toString();
                     int value = stats.secondaryValues[i];
                     if(stats.secondaryKeys[i] == 1) {
                        value = (short)(max - value);
                     }

                     Fonts.bonusFont.drawString(g, valueText, columnX + 2 + this.wobbleOffsets[i] + 1, top + line * lineStep, 0);
                     int fill;
                     if((fill = value * 38 / max) <= 0) {
                        fill = 1;
                     }

                     g.setClip(columnX - this.barLength - 2 + this.wobbleOffsets[i], top + line * lineStep, fill, 20);
                     g.drawImage(GameImages.manaPerImage, columnX - this.barLength - 2 + this.wobbleOffsets[i], top + line * lineStep + Fonts.textFont.getHeight() / 2 - 3, 0);
                     g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                     if(++line == 3) {
                        line = 0;
                        columnX = this.secondColumnX;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Shop lists 2 and 7 look items up in the catalogue by id. Every other list looks up the owned
    * record by slot and group, which is where detail data from the server is stored.
    */
   private ItemStats findStats(ItemData item) {
      byte currentTab;
      if((currentTab = this.focusSecond?this.secondTab:this.tab) != 2 && currentTab != 7) {
         return MapScreen.findOwnedItem(item.slot, item.group);
      }

      return MapScreen.findItemStats((short)item.id);
   }

   /**
    * Draws the first row like paintSecondRow, using tab and scrollPos. It adds the bag image for
    * -4, the current mount for -3, the quarter-cell gap in list 0, and an empty-list message for
    * lists 3 to 5. Spark effects are drawn last so they sit over the cells.
    */
   private void paintFirstRow(ScaledGraphics g) {
      g.translate(this.firstRowX, 0);
      if(this.tab < this.itemLists.length && this.itemLists[this.tab] != null) {
         if(this.itemLists[this.tab].size() == 0) {
            GameScreen.applyCamera(g);
            g.translate(0, this.firstRowY);
            if(this.tab == 5 || this.tab == 3 || this.tab == 4) {
               Fonts.textFont.drawString(g, Labels.emptyText, GameScreen.screenWidth / 2, 30, 2);
            }

            return;
         }

         g.translate(-scrollPos, 0);
         int first;
         if((first = scrollPos / cellSize) < 0) {
            first = 0;
         }

         int last;
         if((last = GameScreen.screenWidth / cellSize + first + 2) > this.itemLists[this.tab].size()) {
            last = this.itemLists[this.tab].size();
         }

         int x = first * cellSize;
         int gapAdded = 0;

         for(int i = first; i < last; ++i) {
            if(this.itemLists[this.tab] == null) {
               return;
            }

            if(i >= this.itemLists[this.tab].size()) {
               return;
            }

            ItemData item = (ItemData)this.itemLists[this.tab].elementAt(i);
            ItemStats owned = null;
            ItemStats template = null;
            if(item != null) {
               if(this.tab != 2 && this.tab != 7 && this.tab != 10) {
                  owned = MapScreen.findOwnedItem(item.slot, item.group);
               }

               template = MapScreen.findItemStats((short)item.id);
            }

            // The gap is added once, before the first drawn cell past splitIndex.
            if(gapAdded == 0 && this.tab == 0 && i > splitIndex) {
               x += cellSize / 4;
               gapAdded = 1;
            }

            g.drawImage(popupImage, x + cellSize / 2, 39, 3);
            if(selectedIndex[this.tab] != i && i < MapScreen.unlockedSlots && item.id >= 0 && item.frameType >= 0) {
               g.drawImage(focusImages[item.frameType], x + cellSize / 2, 39, 3);
            }

            if(selectedIndex[this.tab] == i && !this.focusSecond) {
               g.drawImage(focusImages[0], x + cellSize / 2, 39, 3);
            }

            if(item.id == -4) {
               g.drawImage(bagImage, x + cellSize / 2, cellSize / 2, 3);
            } else if(item.id == -3) {
               if(MapScreen.currentMount != null && MapScreen.currentMount.mobKind == 2) {
                  ((Mob)MapScreen.currentMount).paint(g, x + cellSize / 2, cellSize / 2 + 15);
               }
            } else if(item.id >= 0 && template != null) {
               if(selectedIndex[this.tab] == i) {
                  if(!GameScreen.lowMemory) {
                     g.drawFilteredImage(domImage, x + cellSize / 2, cellSize / 2, animTick, 3);
                  }
               } else if((item.highlighted || owned != null && owned.duration > 0) && !GameScreen.lowMemory) {
                  g.drawImage(domImage, x + cellSize / 2, cellSize / 2, 3);
               }

               if(!GameScreen.lowMemory) {
                  g.drawImage(GameImages.bongImages[0][0], x + cellSize / 2 - 2, cellSize / 2 + (item.nameLines.length > 1?4:0) + BigImageCache.spriteRegions[template.iconId][4] / 2, 3);
               }

               BigImageCache.drawRegion(g, template.iconId, x + cellSize / 2, cellSize / 2 + (item.nameLines.length > 1?4:0), 2, 3);

               for(int j = 0; j < item.nameLines.length; ++j) {
                  if(owned != null && owned.daysLeft < 0) {
                     Fonts.textFont.drawString(g, item.nameLines[j], x + cellSize / 2, (item.nameLines.length > 1?6:10) + j * Fonts.textFont.getHeight() + 1, 2);
                  } else {
                     Fonts.textFont.drawString(g, item.nameLines[j], x + cellSize / 2, (item.nameLines.length > 1?6:10) + j * Fonts.textFont.getHeight() + 1, 2);
                  }
               }

               if(MapScreen.current != MapScreen.eventMode) {
                  if(this.tab == 2) {
                     int level;
                     if((level = template.findPrimaryValue(8)) != 0) {
                        String levelText = new StringBuffer(String.valueOf(level)).append(Fonts.pointsSuffix).toString();
                        if(level <= PlayerActor.getLocalPlayer().points) {
                           Fonts.textFont.drawString(g, levelText, x + cellSize / 2, cellSize - 18, 2);
                        } else {
                           Fonts.warningFont.drawString(g, levelText, x + cellSize / 2, cellSize - 18, 2);
                        }
                     }

                     if(mode == 100) {
                        if(item.daysLeft != -1) {
                           Fonts.textFont.drawString(g,
                                 item.daysLeft == 0?"H\u1ebft h\u1ea1n"
                                 :item.daysLeft == -2?"V\u0129nh vi\u1ec5n"
                                 :new StringBuffer(String.valueOf(item.daysLeft)).append(" ng\u00e0y").toString(),
                                 x + cellSize / 2, cellSize - 12 - Fonts.textFont.getHeight(), 2);
                        } else {
                           g.drawImage(GameImages.khoaTocImage, x + cellSize / 2, cellSize - 20, 3);
                        }
                     }
                  } else if(item.caption != null) {
                     Fonts.textFont.drawString(g, item.caption, x + cellSize / 2, cellSize / 2 - 8 + 23, 2);
                  }
               }
            } else if(i >= MapScreen.shopUnlockedSlots + 1 && this.tab == 10) {
               g.drawImage(unlockImage, x + 1 + cellSize / 2, 3 + cellSize / 2, 3);
            }

            x += cellSize;
         }

         if(this.effects.size() > 0) {
            for(int i = this.effects.size() - 1; i >= 0; --i) {
               ((Spark)this.effects.elementAt(i)).render(g);
            }
         }
      }
   }

   /**
    * Tiles 44-by-46 images from (x, y). The +1 covers a partial last tile, so a width of 100 draws
    * three columns.
    */
   public static void paintBackground(int x, int y, int width, int height, ScaledGraphics g) {
      for(int i = 0; i < width / 44 + 1; ++i) {
         for(int j = 0; j < height / 46 + 1; ++j) {
            g.drawImage(GameImages.tileImages[0], x + i * 44, y + j * 46, 0);
         }
      }
   }

   /**
    * Outside event mode, if the item's key 8 level exceeds the player's points, the points
    * indicator blinks and nothing opens.
    */
   private void showBuyOptions(ItemData item) {
      ItemStats template = MapScreen.findItemStats((short)item.id);
      int level;
      if(MapScreen.current != MapScreen.eventMode && (level = template.findPrimaryValue(8)) > PlayerActor.getLocalPlayer().points) {
         TileScreen.pointsBlinkTimer = 20;
         return;
      }

      // Called first for its effect: it sets priceKind and priceIndex for the current price row
      // before the buy action may run.
      this.countPriceOptions();
      Vector list = new Vector();
      MenuButton buyButton;
      // Shop lists confirm through ConfirmAction, and lists 0 and 1 through RenewItemAction. Both
      // are handed the item.
      if(this.tab != 1 && this.tab != 0) {
         buyButton = new MenuButton(Labels.chooseText, new ConfirmAction(this, item));
      } else {
         buyButton = new MenuButton(Labels.chooseText, new RenewItemAction(this, item));
      }

      // a single price needs no choice
      if(this.countPriceOptions() == 1) {
         buyButton.activate();
         return;
      }

      // Cancel (1009) rebuilds the menu, which also closes the chooser.
      MenuButton cancelButton = new MenuButton(Labels.closeText, this, 1009);
      list.addElement(buyButton);
      list.addElement(cancelButton);
      DialogScreen.getInstance().showOptions(list, "Anh c\u00f3 th\u1ec3 mua v\u1eadt ph\u1ea9m \u1edf \u0111\u00e2y", false);
      this.fireCommand = buyButton;
      this.rightSoftCommand = cancelButton;
      // The chooser always opens on the first money row.
      this.selectedPriceRow = 0;
      this.priceKind = 0;
      this.choosingPrice = true;
   }

   /**
    * Builds a yes/no prompt. Yes fires the given action through onButton and is bound to both fire
    * and left soft; no maps to 1009, which rebuilds the menu.
    */
   private void showConfirm(String message, int action, int cancelAction) {
      Vector list = new Vector();
      this.fireCommand = new MenuButton(Labels.yesText, this, action);
      list.addElement(this.fireCommand);
      this.rightSoftCommand = new MenuButton(Labels.noText, this, 1009);
      list.addElement(this.rightSoftCommand);
      this.leftSoftCommand = this.fireCommand;
      DialogScreen.getInstance().showOptions(list, message, false);
   }

   /**
    * Handles a button's action code for the focused item. item and stats stay null when the
    * focused list is empty or nothing is selected.
    */
   public final void onButton(int action) {
      byte currentTab = this.focusSecond?this.secondTab:this.tab;
      ItemStats stats = null;
      ItemData item = null;
      if(this.itemLists[currentTab].size() > 0 && selectedIndex[currentTab] != -1) {
         item = (ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]);
         stats = this.findStats(item);
      }

      switch(action) {
         case 1001:
            // If a shop return is pending, close reopens the stored shop. Otherwise it clears the
            // overlay, the sub scene and the shop state, leaving the screen.
            if(this.returnShopId != -1 && this.shopItems != null) {
               this.openShop(mode, this.shopItems, this.shopHighlightIds);
               this.shopItems = null;
               return;
            }

            this.shopItems = null;
            GameScreen.overlay = null;
            GameScreen.subScene = null;
            MapScreen.openShopId = -1;
            mode = -1;
            return;
         case 1002:
            // In mode 100 an item still valid (days left or -2) is bought at once with the current
            // price choice, after canBuy checks level and balance. Otherwise the price chooser
            // opens.
            if(this.selectedPriceRow != -1 && mode == 100 && (item.daysLeft > 0 || item.daysLeft == -2)) {
               if(this.canBuy(item)) {
                  PacketSender.getInstance().sendBuyItem(item.id, this.priceKind, this.priceIndex);
                  DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
                  return;
               }
               break;
            }

            this.showBuyOptions(item);
            return;
         case 1003:
            if(this.canAfford(stats)) {
               PacketSender.getInstance().sendBuyItem(item.id, this.priceKind, this.priceIndex);
               DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            }

            this.choosingPrice = false;
            this.buyingAmmo = false;
            return;
         case 1007:
            // Both lists confirm the move with the same 1010 action, differing only in the prompt
            // text.
            if(stats != null) {
               if(currentTab == 0) {
                  this.showConfirm("Anh mu\u1ed1n b\u1ecf v\u00e0o r\u01b0\u01a1ng kh\u00f4ng ?", 1010, 1009);
                  return;
               }

               this.showConfirm("Anh mu\u1ed1n l\u1ea5y ra kh\u00f4ng ?", 1010, 1009);
               return;
            }
            break;
         case 1008:
            this.showConfirm("Anh mu\u1ed1n x\u00f3a kh\u00f4ng ?", 1011, 1009);
            return;
         case 1009:
            this.rebuildMenu();
            return;
         case 1010:
            // The move request depends on the list: from list 6 it sends the tab and closes the
            // screen; list 1 outside classic mode sends kind 2. Otherwise it sends kind 0 or 1 and
            // asks for both lists again.
            if(currentTab == 6) {
               PacketSender.getInstance().sendMoveItem(this.tab, item.slot);
               this.onButton(1001);
               return;
            }

            if(currentTab == 1 && MapScreen.current != MapScreen.classicMode) {
               PacketSender.getInstance().sendMoveItem((byte)2, item.slot);
               return;
            }

            PacketSender.getInstance().sendMoveItem((byte)(currentTab == 0?0:1), item.slot);
            PacketSender.getInstance().requestInventory(0);
            PacketSender.getInstance().requestInventory(1);
            return;
         case 1011:
            PacketSender.getInstance().sendDeleteItem((byte)(currentTab == 0?0:1), item.slot);
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            return;
         case 1013:
            PacketSender.getInstance().requestInventory(1);
            this.returnShopId = MapScreen.openShopId;
            return;
         case 1014:
            // Improve and upgrade check costs first; canAfford blinks the short indicator and
            // nothing opens if it fails.
            if(this.canAfford(stats)) {
               this.showConfirm("Anh c\u00f3 mu\u1ed1n c\u1ea3i ti\u1ebfn kh\u00f4ng?", 1018, 1009);
            }
            return;
         case 1018:
            // Sends the focused list, slot, group and price kind; the result returns through
            // onUpgradeResult.
            PacketSender.getInstance().sendUpgradeItem(currentTab, item.slot, item.group, this.priceKind);
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            return;
         case 1020:
            if(this.canAfford(stats)) {
               // The timed variant is sent with list 6, which onUpgradeResult maps back to list 4
               // when it asks for details again.
               PacketSender.getInstance().sendUpgradeItem((byte)6, item.slot, item.group, this.priceKind);
               DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
               return;
            }
            break;
         case 1021:
            this.showConfirm("Anh c\u00f3 mu\u1ed1n r\u00e3 kh\u00f4ng ?", 1022, 1009);
            return;
         case 1022:
            PacketSender.getInstance().sendDismantleItem(stats.slot);
            PacketSender.getInstance().requestInventory(1);
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            return;
         case 1023:
            // Expansion is two steps. Kind 0 asks first, onExpandInfo with step 0 then offers a
            // button for 1024, and 1024 sends kind 1.
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            PacketSender.getInstance().sendExpandSlots(0, (byte)1);
            return;
         case 1024:
            PacketSender.getInstance().sendExpandSlots(1, (byte)1);
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            return;
         case 1025:
            PacketSender.getInstance().sendIntCommandB((short)item.id);
            this.onButton(1001);
            return;
         case 1026:
            this.showConfirm("Anh mu\u1ed1n d\u00f9ng kh\u00f4ng ?", 1027, 1009);
            return;
         case 1027:
            PacketSender.getInstance().sendUseItem(item.slot);
            this.onButton(1001);
            return;
         case 1028: {
            // Buying ammo opens the price chooser on the matching ammo; buyingAmmo makes the price
            // code read its arrays.
            ItemData ammo = this.findMatchingItem(item);
            this.buyingAmmo = true;
            this.showBuyOptions(ammo);
            return;
         }
         case 1029:
            this.showBuyOptions(item);
            return;
         case 1030: {
            ItemData ammo = this.findMatchingItem(item);
            PacketSender.getInstance().sendIntCommandB((short)ammo.id);
            this.onButton(1001);
            return;
         }
         case 1031:
            // Renewal is two steps as well. Kind 0 is answered by onRenewResponse step 0, whose
            // yes button sends kind 1 (1032).
            PacketSender.getInstance().sendRenewItem((byte)0, item.slot);
            showWaiting();
            return;
         case 1032:
            PacketSender.getInstance().sendRenewItem((byte)1, item.slot);
            showWaiting();
            return;
         case 1033:
            // List 10 uses the same expand request with a second argument of 10 instead of 1.
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            PacketSender.getInstance().sendExpandSlots(0, (byte)10);
            return;
         case 1034:
            this.showConfirm("Anh mu\u1ed1n chuy\u1ec3n v\u00e0o r\u01b0\u01a1ng kh\u00f4ng ?", 1035, 1009);
            return;
         case 1035:
            // The transfer into list 10 uses move kind 20 and the move from list 1 uses kind 10;
            // list 1 is then requested again.
            PacketSender.getInstance().sendMoveItem((byte)20, item.slot);
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            PacketSender.getInstance().requestInventory(1);
            return;
         case 1036:
            PacketSender.getInstance().sendMoveItem((byte)10, item.slot);
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            PacketSender.getInstance().requestInventory(1);
            break;
         default:
            break;
      }
   }

   /**
    * Checks in order and stops at the first shortfall, setting a 20-frame blink on the matching
    * indicator. It checks extra currencies, then the key 8 level (secondary values on lists 3 and
    * 4, primary elsewhere). Last, the cost is checked against money on list 3, and on list 4
    * against gold while a timer runs and money otherwise.
    */
   private boolean canAfford(ItemStats stats) {
      for(int i = 0; i < stats.requirements.length; ++i) {
         if(stats.requirements[i] > 0 && PlayerActor.getLocalPlayer().extraCurrencies[i] < stats.requirements[i]) {
            TileScreen.ticketBlinkTimers[i] = 20;
            return false;
         }
      }

      if(this.tab != 3 && this.tab != 4) {
         int level;
         if(MapScreen.current != MapScreen.eventMode && (level = stats.findPrimaryValue(8)) > 0 && PlayerActor.getLocalPlayer().points < level) {
            TileScreen.pointsBlinkTimer = 20;
            return false;
         }
      } else {
         int level;
         if((level = stats.findSecondaryValue(8)) > 0 && PlayerActor.getLocalPlayer().points < level) {
            TileScreen.pointsBlinkTimer = 20;
            return false;
         }
      }

      if(this.tab == 3 && stats.cost > PlayerActor.getLocalPlayer().money) {
         TileScreen.moneyBlinkTimer = 20;
         return false;
      }

      if(this.tab == 4) {
         if(stats.duration > 0) {
            if(stats.cost > PlayerActor.getLocalPlayer().gold) {
               TileScreen.goldBlinkTimer = 20;
               return false;
            }
         } else if(stats.cost > PlayerActor.getLocalPlayer().money) {
            TileScreen.moneyBlinkTimer = 20;
            return false;
         }
      }

      return true;
   }

   /**
    * Checks the level requirement outside event mode, then the price on the selected row against
    * money (or PlayerActor.counter on list 7) for priceKind 0 and against gold for 1.
    */
   public final boolean canBuy(ItemData item) {
      ItemStats template = MapScreen.findItemStats((short)item.id);
      int level;
      if(MapScreen.current != MapScreen.eventMode && (level = template.findPrimaryValue(8)) > 0 && PlayerActor.getLocalPlayer().points < level) {
         TileScreen.pointsBlinkTimer = 20;
         return false;
      }

      int[] prices;
      if(this.tab != 2 && this.tab != 7) {
         prices = template.prices;
      } else {
         prices = item.prices;
      }

      int[] coinPrices;
      byte[] rentDays;
      if(this.tab != 2 && this.tab != 7) {
         coinPrices = template.coinPrices;
         rentDays = template.rentDays;
      } else {
         coinPrices = item.coinPrices;
         rentDays = item.rentDays;
      }

      if(this.priceKind == 0) {
         int money = PlayerActor.getLocalPlayer().money;
         if(this.tab == 7) {
            money = PlayerActor.counter;
         }

         // priceAt numbers rows exactly as countPriceOptions does, so the selected row gives the
         // price that will be sent.
         if(priceAt(prices, coinPrices, rentDays, this.selectedPriceRow) > money) {
            TileScreen.moneyBlinkTimer = 20;
            return false;
         }
      } else if(priceAt(prices, coinPrices, rentDays, this.selectedPriceRow) > PlayerActor.getLocalPlayer().gold) {
         TileScreen.goldBlinkTimer = 20;
         return false;
      }

      return true;
   }

   /**
    * Returns the price of the option-th shown row, money rows first. With the arrays from the
    * countPriceOptions example, option 2 returns 50. It gives 0 when there is no such row or an
    * array is missing.
    */
   private static int priceAt(int[] prices, int[] coinPrices, byte[] rentDays, int option) {
      int index = -1;
      if(prices != null && coinPrices != null && prices.length > 0) {
         for(int i = 0; i < prices.length; ++i) {
            if(prices[i] > 0 && rentDays[i] >= 0 && ++index == option) {
               return prices[i];
            }
         }

         for(int i = 0; i < coinPrices.length; ++i) {
            if(coinPrices[i] > 0 && rentDays[i] >= 0 && ++index == option) {
               return coinPrices[i];
            }
         }

         return 0;
      }

      return 0;
   }

   /**
    * Stores the shop, builds cell entries for the visible items and sorts them. It installs them
    * as list 2, or 7 when refreshPending is set, chooses the title and activates the screen.
    */
   public final void openShop(byte shopMode, Vector items, short[] highlightIds) {
      mode = shopMode;
      // mode keeps the value passed in; in event mode only the title choice follows the current
      // filter.
      if(MapScreen.current == MapScreen.eventMode) {
         shopMode = filterModes[filterIndex];
      }

      for(int i = 0; i < items.size(); ++i) {
         ItemData item;
         ItemStats template = MapScreen.findItemStats((short)(item = (ItemData)items.elementAt(i)).id);
         // In event mode each item's group is set from its category: 1, 2 and 4 give 1, 3 and 5
         // give 2, and the rest give 7. The filter below matches against these groups.
         if(MapScreen.current == MapScreen.eventMode) {
            if(template.category != 2 && template.category != 1 && template.category != 4) {
               if(template.category != 3 && template.category != 5) {
                  item.group = 7;
               } else {
                  item.group = 2;
               }
            } else {
               item.group = 1;
            }
         }
      }

      this.shopItems = items;
      this.shopHighlightIds = highlightIds;
      Vector shown = new Vector();

      for(int i = 0; i < items.size(); ++i) {
         ItemData item = (ItemData)items.elementAt(i);
         ItemStats template;
         // Ammo (category 5) never gets its own cell; it is bought through the gun's ammo button.
         if((MapScreen.current != MapScreen.eventMode || item.group == filterModes[filterIndex] || item.group == filterModes[filterIndex]) && (template = MapScreen.findItemStats((short)item.id)).category != 5) {
            ItemData entry;
            (entry = new ItemData()).nameLines = Fonts.textFont.wrap(template.title, cellSize - 20);
            entry.id = template.id;
            entry.prices = item.prices;
            entry.coinPrices = item.coinPrices;
            entry.rentDays = item.rentDays;

            for(int j = 0; j < highlightIds.length; ++j) {
               if(entry.id == highlightIds[j]) {
                  entry.highlighted = true;
                  break;
               }
            }

            entry.daysLeft = item.daysLeft;
            shown.addElement(entry);
         }
      }

      Vector vector = shown;

      // levelRequired comes from key 8 and category from the template, both used by the sorts
      // below.
      for(int i = 0; i < vector.size(); ++i) {
         ItemData entry;
         ItemStats template = MapScreen.findItemStats((short)(entry = (ItemData)vector.elementAt(i)).id);
         entry.levelRequired = template.findPrimaryValue(8);
         entry.category = template.category;
      }

      // Except in mode 3, entries are reordered so a higher categoryOrder comes first, and entries
      // with id -1 are pushed back.
      if(mode != 3) {
         for(int i = 0; i < vector.size() - 1; ++i) {
            ItemData first = (ItemData)vector.elementAt(i);

            for(int j = i + 1; j < vector.size(); ++j) {
               ItemData second;
               if((second = (ItemData)vector.elementAt(j)).id != -1 && (first.id == -1 || ItemStats.categoryOrder[first.category] < ItemStats.categoryOrder[second.category])) {
                  ItemData previous = first;
                  first = second;
                  vector.setElementAt(first, i);
                  vector.setElementAt(previous, j);
               }
            }
         }
      }

      // Then, among entries with equal categoryOrder (or among all entries in mode 3), a lower
      // levelRequired moves forward.
      for(int i = 0; i < vector.size() - 1; ++i) {
         ItemData first = (ItemData)vector.elementAt(i);

         for(int j = i + 1; j < vector.size(); ++j) {
            ItemData second = (ItemData)vector.elementAt(j);
            if(first.id != -1 && (ItemStats.categoryOrder[first.category] == ItemStats.categoryOrder[second.category] || mode == 3) && second.levelRequired < first.levelRequired) {
               ItemData previous = first;
               first = second;
               vector.setElementAt(first, i);
               vector.setElementAt(previous, j);
            }
         }
      }

      if(refreshPending) {
         this.setItems(shown, (byte)7);
         refreshPending = false;
      } else {
         this.setItems(shown, (byte)2);
      }

      switch(shopMode) {
         case 1:
            title = "QU\u1ea6N \u00c1O";
            break;
         case 2:
            title = "S\u00daNG";
            break;
         case 3:
            title = "V\u1eacT PH\u1ea8M";
            break;
         case 7:
            title = "BINH CH\u1ee6NG";
            break;
         case 8:
            title = "TH\u1edcI TRANG";
            break;
         case 100:
            title = "T\u00d3C";
            // Mode 100 loads the stand image drawn under the preview.
            butImage = GameScreen.loadImage("/shop/but.png");
            PlayerActor.getLocalPlayer().previewMode = -1;
            break;
         default:
            break;
      }

      this.setActive();
   }

   /**
    * Sets refreshPending before asking for shop 7, so the next openShop fills list 7.
    */
   public static void requestUnitShop() {
      refreshPending = true;
      PacketSender.getInstance().requestShop(7);
   }

   /**
    * In event mode a successful buy (id not -1) only shows a message. Elsewhere a buy in mode 100
    * closes the screen, while other shops rebuild the menu, and the chooser is closed either way.
    */
   public final void onBuyResult(short itemId) {
      if(MapScreen.current == MapScreen.eventMode) {
         if(itemId != -1) {
            GameScreen.addMessage("Mua v\u1eadt ph\u1ea9m th\u00e0nh c\u00f4ng");
            return;
         }
      } else {
         if(mode == 100 && GameScreen.subScene == this) {
            this.shopItems = null;
            GameScreen.overlay = null;
            GameScreen.subScene = null;
            MapScreen.openShopId = -1;
            mode = -1;
         } else {
            this.rebuildMenu();
         }

         this.choosingPrice = false;
         this.buyingAmmo = false;
      }
   }

   // places the stat columns from the widest label, value and bonus
   private void updateLabelPositions() {
      ItemStats stats = null;
      byte currentTab = this.focusSecond?this.secondTab:this.tab;
      if(this.itemLists[currentTab].size() > 0) {
         if(selectedIndex[currentTab] >= this.itemLists[currentTab].size()) {
            selectedIndex[currentTab] = 0;
         }

         stats = this.findStats((ItemData)this.itemLists[currentTab].elementAt(selectedIndex[currentTab]));
      }

      // Counts the bars as paintStats will draw them; more than three need two columns.
      if(stats != null && stats.primaryKeys != null) {
         int count = 0;

         for(int i = 0; i < stats.primaryKeys.length; ++i) {
            if(stats.primaryKeys[i] != 8 && stats.primaryKeys[i] != 12 && !ItemStats.attributeNames[stats.primaryKeys[i]].equals("")) {
               ++count;
            }
         }

         if(currentTab == 4 && stats.secondaryKeys != null) {
            for(int i = 0; i < stats.secondaryKeys.length; ++i) {
               if(stats.findPrimaryValue(stats.secondaryKeys[i]) == 0 && !ItemStats.attributeNames[stats.secondaryKeys[i]].equals("")) {
                  ++count;
               }
            }
         }

         byte nameWidth = 0;
         byte bonusWidth = 0;
         byte valueWidth = 0;
         this.labelWidth = 0;

         for(int i = 0; i < stats.primaryKeys.length; ++i) {
            if(stats.primaryKeys[i] != 8 && !ItemStats.attributeNames[stats.primaryKeys[i]].equals("")) {
               nameWidth = (byte)(Fonts.textFont.stringWidth(ItemStats.attributeNames[stats.primaryKeys[i]]) + 2);
               if(this.labelWidth < nameWidth) {
                  this.labelWidth = nameWidth;
               }
            }
         }

         if(currentTab == 4 && stats.secondaryKeys != null) {
            for(int i = 0; i < stats.secondaryKeys.length; ++i) {
               if(stats.findPrimaryValue(stats.secondaryKeys[i]) == 0 && !ItemStats.attributeNames[stats.secondaryKeys[i]].equals("")) {
                  nameWidth = (byte)(Fonts.textFont.stringWidth(ItemStats.attributeNames[stats.secondaryKeys[i]]) + 2);
                  if(this.labelWidth < nameWidth) {
                     this.labelWidth = nameWidth;
                  }
               }
            }
         }

         for(int i = 0; i < stats.primaryKeys.length; ++i) {
            byte width;
            if(stats.primaryKeys[i] != 8 && stats.primaryKeys[i] != 12 && !ItemStats.attributeNames[stats.primaryKeys[i]].equals("")
                  && (width = (byte)Fonts.textFont.stringWidth(new StringBuffer(String.valueOf(stats.primaryValues[i])).toString())) > valueWidth) {
               valueWidth = width;
            }
         }

         if(currentTab == 3 && stats.secondaryValues != null) {
            for(int i = 0; i < stats.primaryKeys.length; ++i) {
               int bonus = stats.findSecondaryValue(stats.primaryKeys[i]) - stats.primaryValues[i];
               if(stats.primaryKeys[i] == 1) {
                  bonus = stats.primaryValues[i] - stats.findSecondaryValue(stats.primaryKeys[i]);
               }

               if(bonus > 0 && Fonts.textFont.stringWidth(new StringBuffer("+").append(bonus).toString()) > bonusWidth) {
                  bonusWidth = (byte)Fonts.textFont.stringWidth(new StringBuffer("+").append(bonus).toString());
               }
            }
         }

         // The first column is placed from the widest value plus the widest list 3 bonus.
         byte totalWidth = (byte)(valueWidth + bonusWidth);
         // Two-column placement. In the two-row layout the columns sit around the middle of the
         // space right of the dialog; otherwise they sit around the screen centre, with 20-pixel
         // margins on screens 320 or wider and 3 below.
         if(count > 3) {
            if(mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
               this.firstColumnX = (short)(DialogScreen.leftX + (GameScreen.screenWidth - DialogScreen.leftX) / 2 + this.barLength / 2 - this.barLength / 2 - totalWidth - 10);
               this.secondColumnX = (short)(DialogScreen.leftX + (GameScreen.screenWidth - DialogScreen.leftX) / 2 + this.barLength / 2 + this.barLength / 2 + nameWidth + 10);
               return;
            }

            if(GameScreen.screenWidth >= 320) {
               this.firstColumnX = (short)(GameScreen.screenWidth / 2 - totalWidth - 20);
               this.secondColumnX = (short)(GameScreen.screenWidth / 2 + this.barLength + this.labelWidth + 20);
               return;
            }

            this.firstColumnX = (short)(GameScreen.screenWidth / 2 - totalWidth - 3);
            this.secondColumnX = (short)(GameScreen.screenWidth / 2 + this.barLength + this.labelWidth + 3);
            return;
         }

         // With three bars or fewer a single column is used, centred right of the dialog in the
         // two-row layout or on screens 240 or less tall.
         if(mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5 || GameScreen.screenHeight <= 240) {
            this.firstColumnX = (short)(DialogScreen.leftX + (GameScreen.screenWidth - DialogScreen.leftX) / 2 + this.barLength / 2);
            return;
         }

         this.firstColumnX = (short)(GameScreen.screenWidth / 2 + this.barLength / 2 + this.labelWidth / 2 - 10);
      }
   }

   /**
    * Stores detail data for the owned item at (group, slot) when its list is shown. It clears
    * detailsRequested, then refreshes the menu, bar pages and column positions.
    */
   public final void onItemDetails(byte listTab, byte group, byte slot, byte[] primaryKeys, int[] primaryValues, byte[] secondaryKeys, int[] secondaryValues, int cost, byte rarity, byte upgradeLevel,
         int duration, int requirement, String rank, String name) {
      if(listTab == this.tab || listTab == this.secondTab) {
         ItemStats stats;
         (stats = MapScreen.findOwnedItem(slot, group)).primaryKeys = primaryKeys;
         stats.detailsRequested = false;
         stats.primaryValues = primaryValues;
         stats.rarity = rarity;
         stats.upgradeLevel = upgradeLevel;
         // Cost and requirements are reset on every reply; only lists 3 and 4 fill them in again
         // below.
         stats.cost = 0;
         stats.requirements = new short[2];
         stats.duration = duration;
         // Other lists rebuild the menu only when a timer is running.
         if(this.tab != 4 && this.tab != 3) {
            if(duration > 0) {
               this.rebuildMenu();
            }
         } else {
            stats.secondaryKeys = secondaryKeys;
            stats.secondaryValues = secondaryValues;
            stats.cost = cost;
            stats.caption = rank;
            if(this.tab == 4) {
               if(name != null) {
                  stats.title = name;
               }

               // On list 4 the cell name is rewrapped with the rarity appended: a title X with
               // rarity 2 becomes X +2.
               ItemData entry;
               (entry = this.findBySlot(slot, this.tab)).nameLines = Fonts.textFont.wrap(new StringBuffer(String.valueOf(stats.title))
                     .append(stats.rarity > 0?new StringBuffer(" +").append(stats.rarity).toString():"").toString(),
                     cellSize - 20);
            }

            ItemStats template;
            if((template = MapScreen.findItemStats(stats.id)) != null) {
               // The single requirement goes into slot 0 for category 3 items and slot 1
               // otherwise, matching the currency indices canAfford checks.
               stats.requirements[template.category != 3?1:0] = (short)requirement;
            }

            this.rebuildMenu();
         }

         this.prepareBarArrays();
         this.updateLabelPositions();
      }
   }

   /**
    * On list 5 only, stores the dismantle preview: reward ids in primaryValues, their counts in
    * requirements, the chance in breakChance, and the cost.
    */
   public final void onDismantleInfo(byte group, byte slot, byte rarity, byte upgradeLevel, short[] rewardIds, short[] rewardCounts, int chance, int cost) {
      if(this.tab == 5) {
         ItemStats stats;
         (stats = MapScreen.findOwnedItem(slot, group)).primaryValues = new int[rewardIds.length];

         for(int i = 0; i < rewardIds.length; ++i) {
            stats.primaryValues[i] = rewardIds[i];
         }

         stats.rarity = rarity;
         stats.upgradeLevel = upgradeLevel;
         stats.cost = cost;
         stats.breakChance = chance;
         stats.requirements = rewardCounts;
         this.rebuildMenu();
      }
   }

   /**
    * On success, 30 sparks with random speed, angle and colour start within 5 pixels of the centre
    * of the cell holding the slot. Their positions are in unscrolled row coordinates, which
    * paintFirstRow's translate accounts for. Details are then requested again, with lists 5 and 6
    * asking as list 4.
    */
   public final void onUpgradeResult(int listTab, int group, int success, int slot) {
      if(listTab == this.tab || listTab == 5) {
         if(success == 1) {
            int[] colors = new int[]{16711680, 16776960, 65280, 16777215, 255, 65535, 15790320, 12632256};
            Random random = new Random();

            for(int i = 0; i < this.itemLists[this.tab].size(); ++i) {
               ItemData item;
               if((item = (ItemData)this.itemLists[this.tab].elementAt(i)).slot == slot) {
                  for(int j = 0; j < 30; ++j) {
                     Spark particle = new Spark(i * cellSize + cellSize / 2 - 5 + MathUtil.nextRandom(10), cellSize / 2 - 5 + MathUtil.nextRandom(10),
                           Math.abs(random.nextInt() % 8) + 3, MathUtil.nextRandom(180), colors[MathUtil.nextRandom(colors.length)]);
                     this.effects.addElement(particle);
                  }
                  break;
               }
            }
         }

         PacketSender.getInstance().sendItemInfoRequest(listTab != 5 && listTab != 6?listTab:4, group, slot);
         this.rebuildMenu();
      }
   }

   public final void onDismantleResult(byte slot, String message) {
      GameScreen.addMessage(message);
      if(slot != -1) {
         // The dismantled item is removed from list 5, and the selection is pulled back if it now
         // points past the end.
         ItemData item = this.findBySlot(slot, 5);
         this.itemLists[5].removeElement(item);
         if(selectedIndex[this.tab] >= this.itemLists[this.tab].size()) {
            selectedIndex[this.tab] = this.itemLists[this.tab].size() - 1;
         }
      }

      this.rebuildMenu();
      this.changeSelection(0);
   }

   /**
    * Returns the first cell in the list whose slot matches, or null.
    */
   private ItemData findBySlot(int slot, int listIndex) {
      for(int i = 0; i < this.itemLists[listIndex].size(); ++i) {
         ItemData item;
         if((item = (ItemData)this.itemLists[listIndex].elementAt(i)).slot == slot) {
            return item;
         }
      }

      return null;
   }

   /**
    * Step 0 is the quote: it shows the price with a confirm button (1024) and a no button. Any
    * other step stores the new unlocked slot count and requests list 1 again.
    */
   public final void onExpandInfo(byte step, String message, byte slots, int price) {
      if(step == 0) {
         Vector list = new Vector();
         this.fireCommand = new MenuButton(new StringBuffer("N\u00e2ng c\u1ea5p \n").append(price).append(Fonts.goldSuffix).toString(), this, 1024);
         list.addElement(this.fireCommand);
         this.rightSoftCommand = new MenuButton(Labels.noText, this, 1009);
         list.addElement(this.rightSoftCommand);
         DialogScreen.getInstance().showOptions(list, message, false);
         return;
      }

      MapScreen.unlockedSlots = slots;
      PacketSender.getInstance().requestInventory(1);
   }

   /**
    * Rebuilds the menu and closes the price chooser.
    */
   public final void resetMenu() {
      this.rebuildMenu();
      this.choosingPrice = false;
      this.buyingAmmo = false;
   }

   public final void refreshMenu() {
      this.rebuildMenu();
   }

   private static void showWaiting() {
      Vector list = new Vector();
      DialogScreen.getInstance().showOptions(list, "Xin ch\u1edd...", false);
   }

   /**
    * Step 0 asks the question with yes (1032, the second renew step) and no (1009). Steps 1 and 2
    * show the result and request list 1 again.
    */
   public final void onRenewResponse(byte step, String question, String result) {
      switch(step) {
         case 0: {
            Vector list = new Vector();
            this.fireCommand = new MenuButton("C\u00f3", this, 1032);
            list.addElement(this.fireCommand);
            this.rightSoftCommand = new MenuButton("Kh\u00f4ng", this, 1009);
            list.addElement(this.rightSoftCommand);
            DialogScreen.getInstance().showOptions(list, question, false);
            return;
         }
         case 1:
         case 2:
            GameScreen.addMessage(result);
            PacketSender.getInstance().requestInventory(1);
            this.rebuildMenu();
            break;
         default:
            break;
      }
   }

   /**
    * Package-private static accessors that expose private state and helpers to other classes in
    * the package.
    */
   static ItemStats getStats(InventoryScreen screen, ItemData item) {
      return screen.findStats(item);
   }

   static void refreshFrom(InventoryScreen screen, int reason) {
      screen.changeSelection(0);
   }

   static boolean isSecondFocus(InventoryScreen screen) {
      return screen.focusSecond;
   }

   static int getPriceKind(InventoryScreen screen) {
      return screen.priceKind;
   }

   static int getPriceIndex(InventoryScreen screen) {
      return screen.priceIndex;
   }

   static void clearBuyingAmmo(InventoryScreen screen, boolean value) {
      screen.buyingAmmo = false;
   }

   static void clearChoosingPrice(InventoryScreen screen, boolean value) {
      screen.choosingPrice = false;
   }

   static int getSelectedPriceRow(InventoryScreen screen) {
      return screen.selectedPriceRow;
   }
}
