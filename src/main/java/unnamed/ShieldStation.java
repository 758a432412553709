/*
 * A fixed mob that owns up to four shield mobs, one per row, plus a pointer mob that it updates
 * and paints itself. init() builds the shields from pathPoints (hp) and lastDamage (max hp) and
 * adds them to MapScreen.mobs, so those fields must be set first. Each update() pins the shields
 * to their row positions, repositions players near them, moves the pointer to the current frame's
 * flag-1 anchor, and copies the station's states 1 and 2 to idle shields. onEvent() changes shield
 * hp.
 */
package unnamed;

public final class ShieldStation extends Mob {
	private Mob pointer;
	/**
	 * Indexed by row; an entry becomes null when its shield reaches action state 9.
	 */
	private Mob[] slots = new Mob[4];
	// frame counter, effects spawn every third tick
	private byte frameTick = 0;

	public ShieldStation() {
		this.kind = 3;
		GameImages.loadXeui();
	}

	public final void init() {
		int i;
		// Only rows with a positive pathPoints value get a shield. Ids run 101 to 104 by row, and
		// x moves 12 right per lower row: row 0 sits at x2+106, row 3 at x2+70.
		for (i = this.pathPoints.length - 1; i >= 0; --i) {
			if (this.pathPoints[i] > 0) {
				this.slots[i] = new StationShield();
				this.slots[i].team = 0;
				this.slots[i].mobKind = 1;
				this.slots[i].hp = this.pathPoints[i];
				this.slots[i].maxHp = this.lastDamage;
				this.slots[i].typeId = 36;
				this.slots[i].id = i + 101;
				this.slots[i].x = this.x2 + 70 + (3 - i) * 12;
				this.slots[i].y = MapLoader.originY + (MapLoader.tileSize / 2)
						+ MapLoader.tileSize * i + 10;
				MapScreen.mobs.addElement(this.slots[i]);
			}
		}

		this.team = 1;
		this.state = 0;
		// The pointer is not added to MapScreen.mobs, so it is only updated and painted through
		// this station.
		this.pointer = new Mob();
		this.pointer.id = 100;
		this.pointer.typeId = 10;
		this.pointer.x = this.x - 35 * this.facing;
		this.pointer.y = this.y - 75;
		this.pointer.state = this.state;
		this.pointer.facing = this.facing;
		this.pointer.team = this.team;
		this.pointer.actionState = 0;
		this.pointer.hp = this.pathPoints[0];
		this.pointer.maxHp = this.lastDamage;
		this.pointer.actionState = 0;
	}

	public final void update() {
		int slotX;
		int slotY;
		int i;
		int i2;
		if (this.pointer != null) {
			this.pointer.update();
		}

		if (this.pointer != null && this.pointer.actionState == 9) {
			this.pointer = null;
		}

		for (i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] != null) {
				// Recomputed every tick so each shield stays fixed relative to the station's x2
				// and the map origin.
				slotX = this.x2 + 70 + (3 - i) * 12;
				slotY = MapLoader.originY + (MapLoader.tileSize / 2)
						+ MapLoader.tileSize * i + 10;
				this.slots[i].x2 = slotX;
				this.slots[i].x = slotX;
				this.slots[i].y2 = slotY;
				this.slots[i].y = slotY;

				// push players of the same type back behind the slot
				for (i2 = 0; i2 < MapScreen.players.size(); ++i2) {
					PlayerActor player;
					// Same-row players not in state 9 or 3 whose x is below slotX+100 are set to
					// slotX+20.
					if ((player = (PlayerActor) MapScreen.players.elementAt(i2)) != null
							&& player.actionState != 9 && player != null
							&& player.actionState != 3 && this.slots[i].getRow() == player.getRow()
							&& slotX + 100 > player.x) {
						player.x = slotX + 20;
					}
				}

				// The local player is handled separately: it is also stopped, re-synced and loses
				// MapScreen.targetPlayer.
				if (this.slots[i].getRow() == PlayerActor.getLocalPlayer()
						.getRow() && (PlayerActor.getLocalPlayer().actionState != 3)
						&& slotX + 20 > PlayerActor.getLocalPlayer().x) {
					PlayerActor.getLocalPlayer().x =
							slotX + 20;
					PlayerActor.getLocalPlayer().syncX();
					PlayerActor.getLocalPlayer().stopMoving();
					PlayerActor.getLocalPlayer().syncX();
					PlayerActor.getLocalPlayer().syncY();

					MapScreen.targetPlayer = null;
				}

				// This check ignores rows, so the local player never stays left of any live
				// shield's x.
				if (PlayerActor.getLocalPlayer().x < slotX) {
					PlayerActor.getLocalPlayer().x =
							slotX;
					PlayerActor.getLocalPlayer().syncX();
					PlayerActor.getLocalPlayer().stopMoving();
					PlayerActor.getLocalPlayer().syncX();
					PlayerActor.getLocalPlayer().syncY();
				}

				if (this.slots[i].actionState == 9) {
					this.slots[i] = null;
				}
			}
		}

		// Runs after the shields are placed; the pointer step below reads the frame that
		// super.update() leaves.
		super.update();

		// keep the pointer on the anchor point of the current frame
		if (this.pointer != null && this.sheet != null
				&& this.sheet.moves2 != null && this.sheet.moves2[1] != null) {
			// Each flag-1 point moves the pointer. x2 adds half of the pointer's height below the
			// map origin, taken before y is updated: 40 below gives x2 = x + 20.
			FrameData f = this.sheet.frames[this.frame];
			for (i = 0; i < f.xCoords.length; ++i) {
				if (f.flags[i] == 1) {
					this.pointer.x = this.x2 + 15 + f.xCoords[i]
							* -getFacing();
					this.pointer.x2 = this.pointer.x + ((this.pointer.y
							- MapLoader.originY >> 1));
					this.pointer.y = this.y2 + f.yCoords[i] + 56;
				}
			}
		}

		// Shield states 1 and 2 are cleared every tick and reapplied only while the station itself
		// is in state 1 or 2.
		for (i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] != null) {
				if (this.slots[i].actionState == 2 || this.slots[i].actionState == 1) {
					this.slots[i].actionState = 0;
				}
			}
		}

		if (this.actionState == 2 || this.actionState == 1) {
			for (i = 0; i < this.slots.length; ++i) {
				if (this.slots[i] != null && this.slots[i].actionState == 0) {
					this.slots[i].actionState = this.actionState;
				}
			}
		}

	}

	/**
	 * The pointer is painted before the station sprite, so the sprite covers it.
	 */
	public final void paint(ScaledGraphics g) {
		if (this.isVisibleOnScreen() && this.visible) {
			this.drawShadow(g);

			if (this.pointer != null) {
				this.pointer.paint(g);
			}

			super.drawSprite(g);
			this.draw(g);
		}
	}

	public final byte currentDirection() {
		return 1;
	}

	/**
	 * Adds amount to the row's stored hp and clamps it at 0, for example 30 and -50 giving 0. The
	 * shield in that slot must exist, since its position and hp are used.
	 */
	public final void onEvent(int amount, byte slot) {

		Log.log("setShield: "+amount+"   "+slot);

		this.pathPoints[slot] += amount;

		this.floatingTexts.addElement(new FloatingText(this.slots[slot].x,
				this.slots[slot].y - 30, MathUtil.randomChoice(1, -1),
				MathUtil.randomChoice(-1, -2), amount, 8));
		this.slots[slot].hp = this.pathPoints[slot];

		if (this.pathPoints[slot] <= 0) {
			this.pathPoints[slot] = 0;
			this.slots[slot].hp = 0;

		}

	}

	public final void setProfile(byte index, byte speed, short range) {
		// Index 0 leaves all three values unchanged.
		if (index != 0) {

			this.animIndex = index;

			this.weaponKind = speed;

			this.sightRange = range;
		}
	}

	public final void setActionState(int s) {
		super.setActionState(s);
	}

	public final void updateAction() {
		int i;
		// Steps through sheet.moves[animIndex]. For a length-3 move, three calls show frames and
		// the fourth resets the step, returns to idle and, for animation 2, releases every
		// passenger.
		if (this.animStep >= this.sheet.moves[this.animIndex].length) {

		    this.animStep = 0;
		    this.actionState = 0;
			if (this.animIndex == 2) {
				// release all passengers
				if (this.passengers.size() > 0) {
					for (i = 0; i < this.passengers.size(); ++i) {
						Mob p = (Mob) this.passengers.elementAt(i);
						// Released passengers get state 6, face -1, join MapScreen.mobs and have a
						// sync requested.
						p.actionState = 6;
						p.facing = -1;
						MapScreen.mobs.addElement(p);
						PacketSender.getInstance().requestMobSync(p.id);
					}
				}

				this.passengers.removeAllElements();
			}
			return;
		} else {
			this.frame = this.sheet.moves[this.animIndex][this.animStep];
			this.animStep++;
		}

	}

	public final void updateWalk() {}

	public final void updateDead() {
		// Every third tick spawns an effect within 70 pixels either side of x2 and up to 100 above
		// y2.
		if (this.frameTick % 3 == 0) {
			AnimatedEffect.spawn(5, this.x2 - 70 + MathUtil
					.nextRandom(140),
					this.y2 - MathUtil.nextRandom(100), 0, 1);
		}

		// Only on the first dead tick, and only with passengers aboard, are all live shields put
		// into state 3.
		if (this.frameTick == 0 && this.passengers.size() > 0) {
			for (int i = 0; i < this.slots.length; ++i) {
				if (this.slots[i] != null) {
					this.slots[i].actionState = 3;
					this.slots[i].rescueState = 0;
					this.slots[i].animStep = 0;
				}
			}
		}

		++this.frameTick;

	}

}
