/*
 * Frame-based visual effect that the static spawn factories queue into sharedPool, either fixed at
 * a map point or following a GameActor. Each update call advances frameIndex through the
 * template's sequence. Until the template's image exists, update loads the template by effectId
 * instead of advancing. The effect ends through finish when its repeats run out, its lifetime in
 * seconds passes, or its owner enters certain action states or leaves the player list. paint draws
 * every part of the current frame, mirroring x offsets by direction.
 */
package unnamed;

import main.GameScreen;

public class AnimatedEffect extends Effect {
	public byte yOffset;
	public short repeats;
	public short drawAnchor;
	public short effectId;
	private short transform;
	private GameActor owner;
	public int frameIndex;
	public int lifetime;
	private byte direction;
	public int startTime;
	public EffectTemplate animation;
	public boolean hidden2;
	/**
	 * Sentinel repeats values: -2 keeps the last frame shown and -1 loops forever; any other count
	 * drops by one per full pass.
	 */
	public static byte holdLastFrame = -2;
	public static byte loopForever = -1;
	private boolean ownerLinked;

	public static void spawn(int effectId, GameActor target, byte direction, boolean flag) {
		AnimatedEffect instance = new AnimatedEffect();
		instance.owner = target;
		instance.effectId = (short)effectId;
		instance.direction = direction;
		// Direction 1 draws untransformed; any other value uses transform 2 and a different anchor
		// bit, and paint multiplies part x offsets by direction.
		instance.transform = (short)(instance.direction != 1 ? 2 : 0);
		instance.drawAnchor = (short)(16 | (direction != 1 ? 8 : 4));
		instance.ownerLinked = false;
		sharedPool.addElement(instance);
	}

	public static void spawn(int effectId, GameActor target, byte dir, boolean flag, int j) {
		AnimatedEffect instance = new AnimatedEffect();
		instance.owner = target;
		instance.effectId = (short)effectId;
		instance.direction = 1;
		instance.transform = 0;
		instance.drawAnchor = 0;
		instance.ownerLinked = false;
		sharedPool.addElement(instance);
	}

	public static void spawn(int effectId, int x, int y, int repeats, int direction) {
		AnimatedEffect instance = new AnimatedEffect();
		instance.effectId = (short)effectId;
		instance.x = x;
		instance.y = y;
		instance.direction = (byte)direction;
		instance.transform = (short)(instance.direction != 1 ? 2 : 0);
		instance.drawAnchor = (short)(16 | (instance.direction != 1 ? 8 : 4));
		instance.repeats = (short)repeats;
		sharedPool.addElement(instance);
	}

	public static void spawn(int effectId, PlayerActor player, int repeats, int unused) {
		AnimatedEffect instance = new AnimatedEffect();
		instance.effectId = (short)effectId;
		instance.owner = player;
		instance.repeats = (short)repeats;
		instance.direction = 1;
		instance.transform = (short)(instance.direction != 1 ? 2 : 0);
		instance.drawAnchor = (short)(16 | (instance.direction != 1 ? 8 : 4));
		sharedPool.addElement(instance);
	}

	public AnimatedEffect(int id, int effectX, int effectY) {
		this.direction = 1;
		lifetime = -1;
		repeats = 0;
		effectId = (short)id;
		x = effectX;
		y = effectY;
		drawAnchor = 20;
		kind = 5;
		startTime = (int)(GameScreen.now() / 1000L);
	}

	public AnimatedEffect() {
		direction = 1;
		lifetime = -1;
		repeats = 0;
		kind = 5;
	}

	public AnimatedEffect(int id, GameActor target, int repeatCount) {
		direction = 1;
		lifetime = -1;
		repeats = 0;
		effectId = (short)id;
		owner = target;
		repeats = (short)repeatCount;
		kind = 5;
		startTime = (int)(GameScreen.now() / 1000L);
	}

	public final void paint(ScaledGraphics g) {
		if(!GameScreen.isOnScreen(x, y) || hidden2)
			return;
		if(animation != null && animation.image != null) {
			FrameData frame;
			// sequence maps frameIndex to a frame, and each part's flags byte picks the image
			// region to draw.
			byte partIds[] = (frame = animation.frames[animation.sequence[frameIndex]]).flags;
			for(int i = 0; i < frame.xCoords.length; i++) {
				ShortRect rect = animation.getRegion(partIds[i]);
				animation.drawRegion(g, rect, transform, x + direction * frame.xCoords[i], y + frame.yCoords[i] + 1, drawAnchor);
			}

			return;
		}
	}

	public final byte getDirection() {
		return direction;
	}

	/**
	 * Besides marking the effect finished, this makes the owner visible again when ownerLinked is
	 * set.
	 */
	private void finish() {
		finished = true;
		if(ownerLinked)
			owner.visible = true;
	}

	public void update() {
		if(owner != null) {
			x = owner.x2;
			y = owner.y2 + yOffset;
			if((owner.kind == 3 || owner.kind == 0) && (((Unit)owner).actionState == 3 || ((Unit)owner).actionState == 9)) {
				finish();
				return;
			}
		}
		// Both sides are whole seconds from now()/1000, and -1 disables the limit.
		if(lifetime > 0 && GameScreen.now() / 1000L - (long)startTime >= (long)lifetime) {
			finish();
			return;
		}
		if(animation != null && animation.image != null) {
			frameIndex++;
			if(frameIndex >= animation.sequence.length) {
				// With repeats 2, the first pass leaves 1 and restarts; the second pass reaches 0
				// and finishes. When lifetime is set, this counting is skipped and the sequence
				// loops until time runs out.
				if(repeats != loopForever && repeats != holdLastFrame && lifetime == -1) {
					repeats--;
					if(repeats <= 0)
						finish();
					else
						frameIndex = 0;
				}
				if(repeats == holdLastFrame)
					frameIndex = animation.sequence.length - 1;
				else
					frameIndex = 0;
			}
			// Every eleventh frame, an effect whose owner is neither the local player nor in
			// MapScreen.players ends, unless it holds its last frame.
			if(GameScreen.frameCount % 11 == 0 && owner != null && owner != PlayerActor.getLocalPlayer() && repeats != holdLastFrame && !MapScreen.players.contains(owner))
				finish();
		} else
			animation = EffectTemplate.load(effectId);
	}
}
