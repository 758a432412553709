/*
 * Shows a squad screen with two horizontal strips of cards: the members on top, and below them a
 * mixed list of join requests and chat lines. Each strip moves by keys, by touch drag with fling
 * and overscroll, and by a spring that eases the shown offset toward a target. show() sets layout,
 * data and menu and tells the server the room opened; handleInput reads keys and pointer, update
 * advances fling and spring, and render draws both strips. showMembers picks which strip gets the
 * arrows, the highlight and the menu buttons. onButton sends squad and chat packets and edits the
 * lists locally, while the listener callbacks and onJoinRequests add server entries below.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

// *** ROOM CHAT - Team Chat Screen ***
// Renders team member list + request/chat list with fling scrolling, chat input.
// Static instance: RoomChatScreen.getInstance()
public final class RoomChatScreen extends BaseScreen implements IntListener
{
    // Button IDs:
    // 1001="Rời đội", 1002="Đóng", 1003="Đuổi", 1004="Chat",
    // 1005=send chat text, 1006="Từ chối", 1007="Chấp nhận"

    private static RoomChatScreen instance;
    /**
     * Created each time Chat is chosen and handed to the input field, so that submitting the text
     * comes back to onButton with id 1005.
     */
    private MenuButton actionButton;

    // Team member list
    private Vector members;
    // Pending requests + chat items
    private Vector pendingRequests = new Vector();

    // Title text
    private String title;

    // --- Member list scroll state (top section) ---
    private int targetScroll;      // scroll target
    /**
     * The offset actually used for drawing; it may go below 0 or above scrollMax by up to half of
     * viewWidth while overscrolled.
     */
    private int scroll;            // current scroll position
    /**
     * Spring velocity in sixteenths of a pixel; update moves scroll by velocity >> 4 and keeps the
     * low four bits as a carried fraction.
     */
    private int scrollVelocity;
    /**
     * Four times the distance still to go, added to scrollVelocity each frame the spring runs.
     */
    private int scrollForce;
    private int scrollMax;

    // --- Pending list scroll state (bottom section) ---
    private int pendingTargetScroll;
    private int pendingScroll;
    private int pendingScrollVelocity;
    private int pendingScrollForce;
    private int pendingScrollMax;

    // Panel Y positions
    private int listY;             // members panel Y
    private int pendingListY;      // pending panel Y
    /**
     * Assigned only in the constructor, so both strips keep the screen width from when the single
     * instance was built.
     */
    private int viewWidth;        // panel viewport width

    // Layout
    private int rowHeight;                // per-row height
    private int selectedIndex;            // selected member
    private int pendingSelectedIndex;     // selected pending item
    private boolean showMembers;          // true=members, false=pending
    private short teamId;                // the squad's id, matched with the player's badge (for kick/leave)
    private int leaderId;                 // the squad leader's id, compared with the local player's id (kick vs. leave)

    // --- Touch/drag state: members ---
    private int scrollAtPress = 0;       // scroll snapshot at touch
    private int dragStartPos;
    /**
     * Set to 5 by a short tap and counted down in update; for the members strip the count has no
     * other use.
     */
    private int flingCooldown;
    /**
     * Fling speed in tenths of a pixel per frame: a value of 200 moves scroll by 20 pixels on the
     * next frame.
     */
    private int flingVelocity;
    private boolean dragging = false;
    private boolean flingActive;
    private boolean snapToSelected;
    private long pressFrame;             // frame counter at members press
    private long frameCount;            // per-frame counter
    private long dragFrame;             // frame counter at drag start

    // --- Touch/drag state: pending ---
    private int pendingScrollAtPress = 0;
    private int pendingDragStartPos;
    private int pendingFlingCooldown;
    private int pendingFlingVelocity;
    private boolean pendingDragging = false;
    private boolean pendingFlingActive;
    private boolean pendingSnapToSelected;
    private long pendingPressFrame;      // frame counter at pending press
    private long pendingDragFrame;      // drag start frame (pending)

    /**
     * Lazily creates one shared instance, which keeps its lists and selection between shows.
     */
    public static RoomChatScreen getInstance()
    {
        if (instance == null)
        {
            instance = new RoomChatScreen();
            return instance;
        }
        return instance;
    }

    public RoomChatScreen()
    {
        // Cards are laid out along x, so the screen width is the length of the visible window for
        // both strips.
        this.viewWidth = GameScreen.screenWidth;
    }

    // --- show() ---
    // Display the room chat screen with given team members.
    // name: the squad's name, shown as the title
    // leaderId/teamId/members: the squad leader, the squad and its member list
    public final void show(String name, int leaderId, short teamId, Vector members)
    {
        // Images are loaded first because rowHeight is read from popupImage's scaled width on the
        // next line.
        InventoryScreen.loadImages();
        // This one value is the width of every card in both strips and also the height of each
        // strip's touch area.
        this.rowHeight = ScaledGraphics.getScaledWidth(InventoryScreen.popupImage);

        // Calculate panel positions
        if (GameScreen.screenHeight < 300)
            this.listY = (short)(SoftKeyScreen.headerHeight - 6);
        else
            this.listY = (short)SoftKeyScreen.headerHeight;

        // The lower strip starts one card size plus a 6-pixel gap below the members strip.
        this.pendingListY = this.listY + this.rowHeight + 6;

        // Store data
        this.members = members;
        // name must not be null here, since toUpperCase is called on it directly.
        this.title = name.toUpperCase();
        this.teamId = teamId;
        this.leaderId = leaderId;

        // Init member scroll range
        this.scrollMax = this.members.size() * this.rowHeight - this.viewWidth;
        // Example with cards 80 wide on a 240-wide view: 5 members give 400 - 240 = 160, while 2
        // members give -80, which is clamped to 0 so a short list never scrolls.
        if (this.scrollMax < 0) this.scrollMax = 0;
        this.targetScroll = 0;
        this.scroll = 0;
        // The previous selection is kept when it still points inside the new member list;
        // otherwise it falls back to the first card.
        if (this.selectedIndex >= this.members.size())
            this.selectedIndex = 0;

        // Default: show members panel
        this.showMembers = true;

        // Set up dialog overlay
        if (GameScreen.overlay == null)
            GameScreen.overlay = DialogScreen.getInstance();

        // Build menu and activate
        this.rebuildMenu();
        // The menu is built before activation, so the options are already in place when the screen
        // first shows.
        this.setActive();

        // Only a squad leader with no entries waiting asks for the join-request list; the reply
        // arrives through onJoinRequests.
        PacketSender.getInstance().sendRoomOpened();

        // If the local player's id is the room id and no items are pending, send a further request
        if (PlayerActor.getLocalPlayer().id == leaderId && this.pendingRequests.size() == 0)
            PacketSender.getInstance().requestJoinRequests();
    }

    // --- Build menu based on current panel mode ---
    private void rebuildMenu()
    {
        // The button list is rebuilt from scratch on each call and always ends with the close
        // button.
        Vector btns = new Vector();
        MenuButton stateBtn;

        // With the members strip focused, Chat is always offered, plus one squad action for a
        // player whose badge matches this squad.
        if (this.showMembers)
        {
            btns.addElement(new MenuButton("Chat", this, 1004));  // 1004=Chat

            // Show Kick/Leave if the badge is this squad's
            if (PlayerActor.getLocalPlayer().badgeId != -1
                    && PlayerActor.getLocalPlayer().badgeId == this.teamId)
            {
                // The leader gets kick, and any other member gets leave.
                if (PlayerActor.getLocalPlayer().id != this.leaderId)
                    stateBtn = new MenuButton("Rời đội", this, 1001);  // 1001=Rời đội
                else
                    stateBtn = new MenuButton("Đuổi", this, 1003);  // 1003=Đuổi (kick)
                btns.addElement(stateBtn);
            }
        }
        else
        {
            // Pending request selected item
            RoomChatEntry itemInfo = null;
            // The bound check guards an empty list or a stale index, and either case falls through
            // to the Chat button.
            if (this.pendingSelectedIndex < this.pendingRequests.size())
                itemInfo = (RoomChatEntry)this.pendingRequests.elementAt(this.pendingSelectedIndex);
            // Accept and reject appear only for a join request; a chat line, or no entry at all,
            // offers Chat instead.
            if (itemInfo != null && !itemInfo.isMessage)
            {
                btns.addElement(new MenuButton("Từ chối", this, 1006));  // 1006=Từ chối
                btns.addElement(new MenuButton("Chấp nhận", this, 1007));  // 1007=Chấp nhận
            }
            else
            {
                btns.addElement(new MenuButton("Chat", this, 1004));
            }
        }

        btns.addElement(new MenuButton("Đóng", this, 1002));  // 1002=Đóng
        // The list is handed to the shared dialog overlay, which show() created if it was missing.
        DialogScreen.getInstance().showOptions(btns, "", false);
    }

    // --- handleInput() ---
    public final void handleInput()
    {
        // The base handling runs before this screen reads or clears any key or pointer flag.
        super.handleInput();

        // Counts handleInput calls; drag timing is measured in these frames, and the counter is
        // reset to 0 if it ever wraps negative.
        this.frameCount++;
        // Overflow guard
        if (this.frameCount < 0L)
            this.frameCount = 0L;

        // Snap requests last one frame only and are set again below by a tab switch or an arrow
        // key.
        this.pendingSnapToSelected = false;
        this.snapToSelected = false;

        // Tab toggle (key 2 or 8): switch between members/pending panels
        if (GameScreen.keyDown[2] || GameScreen.keyDown[8])
        {
            // Both key flags are cleared so that one press toggles the focus only once.
            GameScreen.keyDown[2] = false;
            GameScreen.keyDown[8] = false;
            this.showMembers = !this.showMembers;
            if (this.showMembers)
                this.snapToSelected = true;
            else
                this.pendingSnapToSelected = true;
            // The menu follows the focused strip: members get Chat and kick/leave, while the lower
            // strip gets accept/reject or Chat for the selected entry.
            this.rebuildMenu();
        }

        // --- Members panel keyboard ---
        if (this.showMembers)
        {
            // Arrow keys wrap around: left from the first member goes to the last, and right from
            // the last goes to the first.
            if (GameScreen.keyDown[4])
            {
                GameScreen.keyDown[4] = false;
                this.selectedIndex--;
                if (this.selectedIndex < 0)
                    this.selectedIndex = this.members.size() - 1;
                this.snapToSelected = true;
            }
            else if (GameScreen.keyDown[6])
            {
                GameScreen.keyDown[6] = false;
                this.selectedIndex++;
                if (this.selectedIndex >= this.members.size())
                    this.selectedIndex = 0;
                this.snapToSelected = true;
            }
        }

        // --- Members panel touch/drag ---
        if (GameScreen.pointerClick[0]  // pressed
                && GameScreen.isPointerInRect(0, this.listY, this.viewWidth, this.rowHeight))
        {
            // Clearing the click stops the lower strip's hit test later this frame from also
            // taking the same press.
            GameScreen.pointerClick[0] = false;  // consumed
            // The drag is measured against this offset; while dragging, the target is this value
            // plus the pointer's X delta.
            this.scrollAtPress = this.scroll;
            this.pressFrame = this.frameCount;
            this.dragging = true;
            // Touching a strip also focuses it, and the menu is rebuilt only when focus actually
            // moves.
            boolean wasPending = false;
            if (!this.showMembers) wasPending = true;
            this.showMembers = true;
            if (wasPending) this.rebuildMenu();
        }

        // The drag state persists across frames until a pointer-up ends it.
        if (this.dragging)
        {
            // Touch drag handling
            int dragDelta = GameScreen.getPointerDeltaX();
            // Number of frames since the press, used to tell taps from drags.
            long frameDelta = this.frameCount - this.pressFrame;

            // While the pointer is held, the fling is cancelled and the strip follows the finger
            // directly.
            if (GameScreen.pointerDown[0])  // still pressing
            {
                // Snapshot position every 3rd frame
                if (GameScreen.frameCount % 3 == 0)
                {
                    // Every third frame the pointer X and frame are recorded, so the release
                    // velocity is measured over at most the last few frames.
                    this.dragStartPos = GameScreen.pointerX[0];
                    this.dragFrame = this.frameCount;
                }
                this.flingVelocity = 0;

                // Select item under touch
                if (Math.abs(dragDelta) < 20)
                {
                    // Maps touch X to a card: with targetScroll 100, pointer X 50 and cards 80
                    // wide, (100 + 50) / 80 selects card 1.
                    int idx = (this.targetScroll + GameScreen.pointerX[0]) / this.rowHeight;
                    if (idx >= 0 && idx < this.members.size())
                        this.selectedIndex = idx;
                }

                // Activate fling if significant drag
                if (MathUtil.absValue(dragDelta) >= 20)
                    this.flingActive = true;
                else if (frameDelta > 3L && frameDelta < 8L)
                    this.flingActive = false;

                // Inside the range the strip tracks the drag one to one; past either end only a
                // third of the delta applies, as resistance.
                this.targetScroll = this.scrollAtPress + dragDelta;

                // Overscroll resistance
                if (this.targetScroll < 0 || this.targetScroll > this.scrollMax)
                    this.targetScroll = this.scrollAtPress + dragDelta / 3;

                // scroll is set to the target directly, so the spring has nothing to ease while
                // the finger is down.
                this.scroll = this.targetScroll;
            }

            // The release takes the fling speed from the distance and frame count since the last
            // 3-frame snapshot.
            if (GameScreen.pointerUp[0])  // released
            {
                this.dragging = false;
                int dragFrames = (int)(this.frameCount - this.dragFrame);
                // Distance since the last snapshot: a snapshot at x 200 and a release at x 140
                // give 60.
                int totalDrag = this.dragStartPos - GameScreen.pointerX[0];

                // Calculate fling velocity from the recent drag
                if (MathUtil.absValue(totalDrag) > 40
                        && dragFrames < 10
                        && dragFrames > 0
                        && this.targetScroll > 0
                        && this.targetScroll < this.scrollMax)
                {
                    // Example: 60 pixels over 3 frames gives 20, times 10 is 200, which update
                    // turns into a first step of 20 pixels.
                    this.flingVelocity = totalDrag / dragFrames;
                    this.flingVelocity *= 10;
                }

                // -1 marks no snapshot taken for the next drag; the "> 0" frame check then rejects
                // a fling if no snapshot is taken again.
                this.dragFrame = -1L;

                // Short tap
                if (Math.abs(dragDelta) < 20 && frameDelta <= 4L)
                {
                    // A press that moved under 20 pixels and lasted at most 4 frames counts as a
                    // tap and starts the short cooldown.
                    this.flingActive = false;
                    this.flingCooldown = 5;
                }

                // The pointer flags are cleared so the lower strip's handling does not see this
                // same release.
                GameScreen.pointerDown[0] = false;
                GameScreen.pointerUp[0] = false;
            }
        }

        // Snap to selected member
        if (this.snapToSelected)
        {
            // Centres the selected card: with cards 80 wide, a 240-wide view and index 5, 400 -
            // 120 + 40 gives 320, then it is clamped to 0..scrollMax.
            int rh = this.rowHeight;
            this.targetScroll = rh * this.selectedIndex - this.viewWidth / 2 + rh / 2;
            if (this.targetScroll > this.scrollMax)
                this.targetScroll = this.scrollMax;
            else if (this.targetScroll < 0)
                this.targetScroll = 0;
        }

        // --- Pending panel keyboard ---
        if (!this.showMembers)
        {
            if (GameScreen.keyDown[4])
            {
                GameScreen.keyDown[4] = false;
                this.pendingSelectedIndex--;
                // Left from the first entry goes to the last one, or stays at 0 when the list is
                // empty.
                if (this.pendingSelectedIndex < 0)
                    this.pendingSelectedIndex = this.pendingRequests.size() > 0 ? this.pendingRequests.size() - 1 : 0;
                this.pendingSnapToSelected = true;
            }
            else if (GameScreen.keyDown[6])
            {
                GameScreen.keyDown[6] = false;
                this.pendingSelectedIndex++;
                if (this.pendingSelectedIndex >= this.pendingRequests.size())
                    this.pendingSelectedIndex = 0;
                this.pendingSnapToSelected = true;
            }
        }

        // --- Pending panel touch/drag ---
        if (GameScreen.pointerClick[0]
                && GameScreen.isPointerInRect(0, this.pendingListY, this.viewWidth, this.rowHeight))
        {
            // The lower strip repeats the members strip's press, drag, fling and tap rules using
            // its own fields.
            GameScreen.pointerClick[0] = false;
            this.pendingScrollAtPress = this.pendingScroll;
            this.pendingPressFrame = this.frameCount;
            this.pendingDragging = true;
            boolean wasMembers = false;
            if (this.showMembers) wasMembers = true;
            // Focus moves to the lower strip, and the menu changes only when the focus came from
            // the members strip.
            this.showMembers = false;
            if (wasMembers) this.rebuildMenu();
        }

        // As with members, the drag runs from press to pointer-up, with no fling while the pointer
        // is held.
        if (this.pendingDragging)
        {
            int pDragDelta = GameScreen.getPointerDeltaX();
            long pFrameDelta = this.frameCount - this.pendingPressFrame;

            if (GameScreen.pointerDown[0])
            {
                if (GameScreen.frameCount % 3 == 0)
                {
                    this.pendingDragStartPos = GameScreen.pointerX[0];
                    this.pendingDragFrame = this.frameCount;
                }
                this.pendingFlingVelocity = 0;

                if (Math.abs(pDragDelta) < 20)
                {
                    // Uses the same X-to-card mapping as the members strip, limited to existing
                    // entries.
                    int idx = (this.pendingTargetScroll + GameScreen.pointerX[0]) / this.rowHeight;
                    if (idx >= 0 && idx < this.pendingRequests.size())
                        this.pendingSelectedIndex = idx;
                }

                if (MathUtil.absValue(pDragDelta) >= 20)
                    this.pendingFlingActive = true;
                else if (pFrameDelta > 3L && pFrameDelta < 8L)
                    this.pendingFlingActive = false;

                // Overscroll past either end takes only a third of the drag delta.
                this.pendingTargetScroll = this.pendingScrollAtPress + pDragDelta;
                if (this.pendingTargetScroll < 0 || this.pendingTargetScroll > this.pendingScrollMax)
                    this.pendingTargetScroll = this.pendingScrollAtPress + pDragDelta / 3;
                this.pendingScroll = this.pendingTargetScroll;
            }

            if (GameScreen.pointerUp[0])
            {
                this.pendingDragging = false;
                // Frames between the last 3-frame snapshot and the release.
                int pDragFrames = (int)(this.frameCount - this.pendingDragFrame);
                int pTotalDrag = this.pendingDragStartPos - GameScreen.pointerX[0];

                // A fling needs over 40 pixels within 1 to 9 frames, with the target strictly
                // inside the range.
                if (MathUtil.absValue(pTotalDrag) > 40
                        && pDragFrames < 10
                        && pDragFrames > 0
                        && this.pendingTargetScroll > 0
                        && this.pendingTargetScroll < this.pendingScrollMax)
                {
                    this.pendingFlingVelocity = pTotalDrag / pDragFrames;
                    this.pendingFlingVelocity *= 10;
                }

                this.pendingDragFrame = -1L;

                // A tap starts the 5-frame cooldown; when it runs out, update rebuilds the menu
                // for the entry the tap selected.
                if (Math.abs(pDragDelta) < 20 && pFrameDelta <= 4L)
                {
                    this.pendingFlingActive = false;
                    this.pendingFlingCooldown = 5;
                }

                // The release is consumed here so it is handled only once.
                GameScreen.pointerDown[0] = false;
                GameScreen.pointerUp[0] = false;
            }
        }

        // Snap to selected pending item
        if (this.pendingSnapToSelected)
        {
            // Same centring formula as the members strip, applied to the selected entry.
            int rh = this.rowHeight;
            this.pendingTargetScroll = rh * this.pendingSelectedIndex - this.viewWidth / 2 + rh / 2;
            if (this.pendingTargetScroll > this.pendingScrollMax)
            {
                this.pendingTargetScroll = this.pendingScrollMax;
                // Leaving early skips the lower clamp, which cannot apply because pendingScrollMax
                // is never below 0.
                return;
            }
            if (this.pendingTargetScroll < 0)
                this.pendingTargetScroll = 0;
        }
    }

    // --- update(): per-frame scroll update ---
    public final void update()
    {
        // Member list fling scroll update
        if (this.flingCooldown > 0) this.flingCooldown--;

        // A fling moves scroll directly, and targetScroll is kept equal to it so the spring does
        // not pull against the fling.
        if (this.flingVelocity != 0)
        {
            // Bounce spring at boundaries
            if (this.scroll < 0 || this.scroll > this.scrollMax)
            {
                // Past an end the fling loses a quarter of its speed and moves only v/20 each
                // frame, and it stops once v/10 is at most 1.
                this.flingVelocity -= this.flingVelocity / 4;
                this.scroll += this.flingVelocity / 20;
                // Stopping here leaves scroll overscrolled, so the no-fling branch below pulls the
                // target back to the edge.
                if (this.flingVelocity / 10 <= 1)
                    this.flingVelocity = 0;
            }

            // Stop at boundaries
            if (this.scroll < 0)
            {
                // Overscroll is capped at half the view width; reaching the cap ends the fling and
                // targets the edge for the spring.
                if (this.scroll < -this.viewWidth / 2)
                {
                    this.scroll = -this.viewWidth / 2;
                    this.targetScroll = 0;
                    this.flingVelocity = 0;
                }
            }
            else if (this.scroll > this.scrollMax)
            {
                // Same half-view cap past the far end, with the target set back to scrollMax.
                if (this.scroll > this.scrollMax + this.viewWidth / 2)
                {
                    this.scroll = this.scrollMax + this.viewWidth / 2;
                    this.targetScroll = this.scrollMax;
                    this.flingVelocity = 0;
                }
            }
            else
                this.scroll += this.flingVelocity / 10;

            // The target follows the fling, so after it ends the spring starts with no gap unless
            // scroll lies out of range.
            this.targetScroll = this.scroll;
            // Each frame the fling loses a tenth of its speed, and it stops once |v| is under 10,
            // where v/10 would move nothing.
            this.flingVelocity -= this.flingVelocity / 10;
            if (this.flingVelocity / 10 == 0)
                this.flingVelocity = 0;
        }
        else if (this.scroll < 0)
            this.targetScroll = 0;
        else if (this.scroll > this.scrollMax)
            this.targetScroll = this.scrollMax;

        // Spring scroll (members)
        if (this.scroll != this.targetScroll)
        {
            // Spring step in 1/16-pixel fixed point: the gap times 4 is added to the velocity,
            // whose whole sixteenths move scroll.
            this.scrollForce = this.targetScroll - this.scroll << 2;
            this.scrollVelocity += this.scrollForce;
            // Example: a gap of 10 with no velocity gives 40, so scroll moves 2 and 8 is carried;
            // the next gap of 8 gives 40 again.
            this.scroll += this.scrollVelocity >> 4;
            // Keeping only the low four bits drops the moved whole part but keeps the fraction, so
            // small gaps still close over several frames.
            this.scrollVelocity &= 15;
        }

        // Pending list fling scroll update
        if (this.pendingFlingCooldown > 0 && --this.pendingFlingCooldown == 0) this.rebuildMenu();

        // The lower strip uses the same fling, bounce and cap rules as the members strip.
        if (this.pendingFlingVelocity != 0)
        {
            // Past an end the fling loses a quarter each frame and moves at half speed until v/10
            // is at most 1.
            if (this.pendingScroll < 0 || this.pendingScroll > this.pendingScrollMax)
            {
                this.pendingFlingVelocity -= this.pendingFlingVelocity / 4;
                this.pendingScroll += this.pendingFlingVelocity / 20;
                if (this.pendingFlingVelocity / 10 <= 1)
                    this.pendingFlingVelocity = 0;
            }

            // The overscroll cap is half the view width on each side, as for members.
            if (this.pendingScroll < 0)
            {
                if (this.pendingScroll < -this.viewWidth / 2)
                {
                    this.pendingScroll = -this.viewWidth / 2;
                    this.pendingTargetScroll = 0;
                    this.pendingFlingVelocity = 0;
                }
            }
            else if (this.pendingScroll > this.pendingScrollMax)
            {
                if (this.pendingScroll > this.pendingScrollMax + this.viewWidth / 2)
                {
                    this.pendingScroll = this.pendingScrollMax + this.viewWidth / 2;
                    this.pendingTargetScroll = this.pendingScrollMax;
                    this.pendingFlingVelocity = 0;
                }
            }
            else
                this.pendingScroll += this.pendingFlingVelocity / 10;

            // The target follows the fling so the spring only acts once the fling has ended.
            this.pendingTargetScroll = this.pendingScroll;
            this.pendingFlingVelocity -= this.pendingFlingVelocity / 10;
            if (this.pendingFlingVelocity / 10 == 0)
                this.pendingFlingVelocity = 0;
        }
        else if (this.pendingScroll < 0)
            this.pendingTargetScroll = 0;
        else if (this.pendingScroll > this.pendingScrollMax)
            this.pendingTargetScroll = this.pendingScrollMax;

        // Spring scroll (pending)
        if (this.pendingScroll != this.pendingTargetScroll)
        {
            // Same fixed-point spring as members: the gap is scaled by 4, and 1/16 of the velocity
            // is applied with the fraction carried.
            this.pendingScrollForce = this.pendingTargetScroll - this.pendingScroll << 2;
            this.pendingScrollVelocity += this.pendingScrollForce;
            this.pendingScroll += this.pendingScrollVelocity >> 4;
            this.pendingScrollVelocity &= 15;
        }
    }

    // --- render() ---
    public final void render(ScaledGraphics p)
    {
        // Drawing starts from the camera origin before the header, title and strips are drawn.
        GameScreen.applyCamera(p);

        // Draw background
        TileScreen.drawBackground(p);

        GameImages.drawHeaderBar(p, 0);

        FloatingText.drawStats(p, GameScreen.screenWidth - 5, SoftKeyScreen.headerHeight / 2, true, false, true);

        // Draw title
        Fonts.titleFont.drawString(p, this.title,
                (SoftKeyScreen.headerHeight - Fonts.titleFont.getHeight()) / 2,
                SoftKeyScreen.headerHeight / 2 - Fonts.titleFont.getHeight() / 2,
                0);

        // --- Render members panel (top, fling scroll) ---
        p.translate(0, this.listY);
        // Shifting left by scroll puts card i at screen x i*rowHeight + 1 - scroll within the top
        // strip.
        p.translate(-this.scroll, 0);

        // All members are drawn, including those outside the view.
        for (int i = 0; i < this.members.size(); i++)
        {
            // Each card is centred at i*rowHeight + 1 + rowHeight/2, and the focus frame is drawn
            // over it only if the members strip has focus.
            SquadEntry obj = (SquadEntry)this.members.elementAt(i);
            p.drawImage(InventoryScreen.popupImage,
                    i * this.rowHeight + 1 + this.rowHeight / 2,
                    3 + this.rowHeight / 2, 3);

            // The highlight depends on focus, so the selection stays but is hidden while the lower
            // strip is active.
            if (this.selectedIndex == i && this.showMembers)
                p.drawImage(InventoryScreen.focusImages[0],
                        i * this.rowHeight + 1 + this.rowHeight / 2,
                        3 + this.rowHeight / 2, 3);

            // Draw member info based on iconId
            if (obj.iconId != -1)
            {
                // Draw icon above name
                BigImageCache.drawRegion(p, PlayerActor.partTables[MapScreen.findItemStats(obj.iconId).partIndex].cells[0].imageId,
                        i * this.rowHeight + 1 + this.rowHeight / 2,
                        this.rowHeight / 2, 0, 3);
                // With an icon the name moves up above the centre to leave room; without one it is
                // centred vertically.
                Fonts.textFont.drawString(p, obj.label,
                        i * this.rowHeight + 1 + this.rowHeight / 2,
                        this.rowHeight / 2 - Fonts.textFont.getHeight() - 10, 2);
            }
            else
                Fonts.textFont.drawString(p, obj.label,
                        i * this.rowHeight + 1 + this.rowHeight / 2,
                        this.rowHeight / 2 - Fonts.textFont.getHeight() / 2, 2);

            // Draw level
            Fonts.textFont.drawString(p, "Lv" + obj.level,
                    i * this.rowHeight + 1 + this.rowHeight / 2,
                    this.rowHeight - 7 - (Fonts.textFont.getHeight() << 1), 2);
            // The level sits two text lines above the bottom margin of 7, and the experience sits
            // one line above it.
            Fonts.textFont.drawString(p, obj.exp + Fonts.expSuffix,
                    i * this.rowHeight + 1 + this.rowHeight / 2,
                    this.rowHeight - 7 - Fonts.textFont.getHeight(), 2);
        }

        // --- Render pending panel (bottom, fling scroll) ---
        GameScreen.applyCamera(p);
        // The lower strip starts from a new applyCamera call, not from the members strip's shifted
        // origin.
        p.translate(0, this.pendingListY);
        p.translate(-this.pendingScroll, 0);
        this.renderPendingList(p);
        // The camera is applied once more after the lower strip is drawn.
        GameScreen.applyCamera(p);
    }

    // Render pending list items
    private void renderPendingList(ScaledGraphics p)
    {
        // Chat lines and join requests share this list and are drawn in different layouts
        // depending on isMessage.
        for (int i = 0; i < this.pendingRequests.size(); i++)
        {
            RoomChatEntry itemInfo = (RoomChatEntry)this.pendingRequests.elementAt(i);
            p.drawImage(InventoryScreen.popupImage,
                    i * this.rowHeight + 1 + this.rowHeight / 2,
                    3 + this.rowHeight / 2, 3);

            if (this.pendingSelectedIndex == i && !this.showMembers)
                p.drawImage(InventoryScreen.focusImages[0],
                        i * this.rowHeight + 1 + this.rowHeight / 2,
                        3 + this.rowHeight / 2, 3);

            // A chat card shows the sender near the top and the wrapped text packed at the bottom.
            if (itemInfo.isMessage)
            {
                // Chat message display
                Fonts.textFont.drawString(p, itemInfo.name,
                        i * this.rowHeight + 1 + this.rowHeight / 2, 10, 2);
                for (int j = itemInfo.lines.length - 1; j >= 0; j--)
                    Fonts.textFont.drawString(p, itemInfo.lines[j],
                            i * this.rowHeight + 1 + this.rowHeight / 2,
                            this.rowHeight - 8 - Fonts.textFont.getHeight() * (itemInfo.lines.length - j), 2);
            }
            else
            {
                // Pending request display
                Fonts.textFont.drawString(p, itemInfo.name,
                        i * this.rowHeight + 1 + this.rowHeight / 2,
                        this.rowHeight / 2 - Fonts.textFont.getHeight() + 1, 2);
                // A join request shows the name just above the centre and the request text just
                // below it.
                Fonts.textFont.drawString(p, "Xin vào đội",
                        i * this.rowHeight + 1 + this.rowHeight / 2,
                        this.rowHeight / 2 + 1, 2);
                Fonts.textFont.drawString(p, "Lv" + itemInfo.level + " - " + itemInfo.exp + Fonts.expSuffix,
                        i * this.rowHeight + 1 + this.rowHeight / 2,
                        this.rowHeight - 8 - Fonts.textFont.getHeight(), 2);
            }
        }
    }

    // --- onButton(btnId) ---
    public final void onButton(int btnId)
    {
        // Every button press is printed to standard output before it is handled.
        System.out.println("perform: " + btnId);
        switch (btnId)
        {
            // Leaving only sends the request and closes the room; the member list is not changed
            // here.
            case 1001:  // Rời đội (leave team)
                PacketSender.getInstance().sendLeaveTeam();
                GameScreen.addMessage("Đã gửi yêu cầu");
                // reset clears the screen and overlay and tells the server the room closed.
                RoomChatScreen.reset();
                break;

            case 1002:  // Đóng (close)
                RoomChatScreen.reset();
                break;

            case 1003:  // Đuổi (kick)
                // Kick acts on the selected member; the leader's own card is skipped, so the
                // leader cannot kick itself.
                SquadEntry obj = (SquadEntry)this.members.elementAt(this.selectedIndex);
                if (obj.playerId != this.leaderId)
                {
                    PacketSender.getInstance().sendKickMember(obj.playerId);
                    // The member is removed locally right away, without waiting for the server.
                    this.members.removeElement(obj);
                    // The selection is pulled back onto the new last card, and the scroll range
                    // shrinks by one card.
                    if (this.selectedIndex >= this.members.size())
                        this.selectedIndex = this.members.size() - 1;
                    this.scrollMax = this.members.size() * this.rowHeight - this.viewWidth;
                    if (this.scrollMax < 0) this.scrollMax = 0;
                    GameScreen.addMessage("Đã gửi yêu cầu");
                }
                break;

            case 1004:  // Chat
                // Button id 1005 sends the entered text
                this.actionButton = new MenuButton("", this, 1005);
                DialogScreen.getInstance().openInputField(this.actionButton);
                DialogScreen.getInstance().setHints(null);
                if (GameScreen.touchEnabled)
                    DialogScreen.inputField.focusRequested = true;
                // The new object is built with this screen and is not kept here.
                new OpenRoomChatMenuAction(this);
                break;

            case 1005:  // Send chat text
                // Empty input is ignored: nothing is sent or added.
                if (!DialogScreen.inputField.getText().equals(""))
                {
                    RoomChatEntry chatItem = new RoomChatEntry(this);
                    // The text is wrapped and sent before the field is cleared, because after
                    // setText("") both would see an empty string.
                    chatItem.lines = Fonts.textFont.wrap(DialogScreen.inputField.getText(), this.rowHeight - 10);
                    PacketSender.getInstance().sendChatClan(DialogScreen.inputField.getText());
                    DialogScreen.inputField.setText("");
                    chatItem.name = PlayerActor.getLocalPlayer().name;
                    chatItem.isMessage = true;
                    // Own messages are added locally here, which is why onChatMessage skips lines
                    // from the local player.
                    this.pendingRequests.addElement(chatItem);
                    this.updateScrollMax();
                    // Targeting the end makes the spring scroll to the newly added line.
                    this.pendingTargetScroll = this.pendingScrollMax;
                    this.rebuildMenu();
                }
                break;

            case 1006:  // Từ chối (reject)
                // Reject and accept act on the selected lower entry, which rebuildMenu offers only
                // when that entry is a join request.
                RoomChatEntry reqItem = (RoomChatEntry)this.pendingRequests.elementAt(this.pendingSelectedIndex);
                PacketSender.getInstance().sendRejectJoinRequest(reqItem.playerId);
                // The entry is dropped locally after the packet is sent, and the menu is rebuilt
                // for whatever entry the index now points to.
                this.pendingRequests.removeElement(reqItem);
                this.updateScrollMax();
                this.rebuildMenu();
                break;

            case 1007:  // Chấp nhận (accept)
                // Accept has the same flow as reject, but sends the accept packet for the entry's
                // player.
                RoomChatEntry acceptItem = (RoomChatEntry)this.pendingRequests.elementAt(this.pendingSelectedIndex);
                PacketSender.getInstance().sendAcceptJoinRequest(acceptItem.playerId);
                this.pendingRequests.removeElement(acceptItem);
                this.updateScrollMax();
                this.rebuildMenu();
                break;
        }
    }

    // --- Update pending scroll max after add/remove ---
    private void updateScrollMax()
    {
        // The same clamp as the members range: a list shorter than the view gets 0.
        this.pendingScrollMax = this.pendingRequests.size() * this.rowHeight - this.viewWidth;
        if (this.pendingScrollMax < 0)
            this.pendingScrollMax = 0;
    }

    // --- Add pending chat item ---
    private void addPendingItem(String name, String msg)
    {
        // Builds a notice line (used for join and leave) and, unlike a chat message, scrolls the
        // lower strip back to its start.
        RoomChatEntry item = new RoomChatEntry(this);
        item.lines = Fonts.textFont.wrap(msg, this.rowHeight - 10);
        item.name = name;
        item.isMessage = true;
        this.pendingRequests.addElement(item);
        this.pendingScrollMax = this.pendingRequests.size() * this.rowHeight - this.viewWidth;
        if (this.pendingScrollMax < 0)
            this.pendingScrollMax = 0;
        // Both target and shown offset are reset, so the strip jumps to the start without easing.
        this.pendingTargetScroll = 0;
        this.pendingScroll = 0;
    }

    // --- IntListener callbacks: player join/leave/chat ---
    public final void onUserJoined(int memberId)
    {
        // Notices are added only while this screen is the active sub-scene; other callbacks are
        // ignored.
        Log.log("idUserChat: " + memberId);
        if (GameScreen.subScene != instance)
            return;
        // If not self
        if (memberId != PlayerActor.getLocalPlayer().id)
        {
            // Only players in the member list get a notice; unknown ids and the local player are
            // skipped.
            SquadEntry obj = this.findMember(memberId);
            if (obj != null)
                this.addPendingItem(obj.label, "Đã vào phòng");
        }
    }

    public final void onUserLeft(int memberId)
    {
        Log.log("onLeaveChat: " + memberId);
        if (GameScreen.subScene != instance)
            return;
        // A leave notice is shown for members other than the local player, and only while the
        // screen is active.
        if (memberId != PlayerActor.getLocalPlayer().id)
        {
            SquadEntry obj = this.findMember(memberId);
            if (obj != null)
                this.addPendingItem(obj.label, "Đã rời phòng");
        }
    }

    public final void onChatMessage(int memberId, String text)
    {
        Log.log("onChat: " + memberId + "   " + text);
        // The sender must be a known member; messages from the local player are dropped, since the
        // send path already added them.
        SquadEntry msgSender = this.findMember(memberId);
        if (GameScreen.subScene != instance)
            return;
        if (msgSender == null)
            return;
        if (msgSender.playerId == PlayerActor.getLocalPlayer().id)
            return;

        // An incoming message is wrapped to the card width less 10 and appended at the end of the
        // lower strip.
        RoomChatEntry item = new RoomChatEntry(this);
        item.lines = Fonts.textFont.wrap(text, this.rowHeight - 10);
        item.name = msgSender.label;
        item.isMessage = true;
        this.pendingRequests.addElement(item);
        this.updateScrollMax();
        // The view scrolls to the end so the new message comes into view, and the menu is rebuilt
        // for the current selection.
        this.pendingTargetScroll = this.pendingScrollMax;
        this.rebuildMenu();
    }

    // --- Find member by ID ---
    private SquadEntry findMember(int memberId)
    {
        // Linear search that returns the first member with that player id, or null if none
        // matches.
        for (int i = 0; i < this.members.size(); i++)
        {
            SquadEntry obj = (SquadEntry)this.members.elementAt(i);
            if (obj.playerId == memberId)
                return obj;
        }
        return null;
    }

    // --- Static reset (clears GameScreen.subScene and overlay) ---
    private static void reset()
    {
        // Clearing subScene makes the listener callbacks ignore later events until the screen is
        // shown again.
        GameScreen.subScene = null;
        GameScreen.overlay = null;
        PacketSender.getInstance().sendRoomClosed();
    }

    // --- Populate pending requests from server response ---
    public final void onJoinRequests(Vector requests)
    {
        // Old requests are removed from the back so the loop's lower indices stay valid, and chat
        // lines are kept.
        Log.log("onListRequest: " + requests.size());
        // the list is all the requests there are: the ones shown before go (chat lines stay)
        for (int i = this.pendingRequests.size() - 1; i >= 0; i--)
            if (!((RoomChatEntry)this.pendingRequests.elementAt(i)).isMessage)
                this.pendingRequests.removeElementAt(i);
        // The range is recomputed after the removals, even when the new list is empty.
        this.updateScrollMax();
        // Each request becomes a non-message entry that carries the player id, level and
        // experience used by accept/reject and by rendering.
        for (int i = 0; i < requests.size(); i++)
        {
            SquadEntry obj = (SquadEntry)requests.elementAt(i);
            RoomChatEntry item = new RoomChatEntry(this);
            item.lines = Fonts.textFont.wrap("Xin gia nhập tiểu đội", this.rowHeight - 10);
            item.name = obj.label;
            item.playerId = obj.playerId;
            item.level = obj.level;
            item.exp = obj.exp;
            item.isMessage = false;
            this.pendingRequests.addElement(item);
            // The range is recomputed and the strip reset to its start after each added request.
            this.pendingScrollMax = this.pendingRequests.size() * this.rowHeight - this.viewWidth;
            if (this.pendingScrollMax < 0)
                this.pendingScrollMax = 0;
            this.pendingTargetScroll = 0;
            this.pendingScroll = 0;
        }
        // The menu is rebuilt only while this screen is active, since it writes the shared
        // dialog's options.
        if (GameScreen.subScene == instance)
            this.rebuildMenu();
    }
}
