package unnamed;

import main.GameScreen;

public class Effect2 extends Effect {
	public byte anchor;
	public short offsetX;
	public short offsetY;
	public short kind4;
	private short layer;
	private GameActor owner;
	public int frameIndex;
	public int lifetime;
	private byte mode;
	public int startTime;
	public ImageLoader animation;
	public boolean hidden2;
	public static byte noFrame = -2;
	public static byte ATTACHED = -1;
	private boolean ownerLinked;

	public static void spawn(int i, GameActor target, byte dir, boolean flag) {
		Effect2 instance = new Effect2();
		instance.owner = target;
		instance.kind4 = (short)i;
		instance.mode = dir;
		instance.layer = (short)(instance.mode != 1 ? 2 : 0);
		instance.offsetY = (short)(16 | (dir != 1 ? 8 : 4));
		instance.ownerLinked = false;
		sharedPool.addElement(instance);
	}

	public static void spawn(int i, GameActor target, byte dir, boolean flag, int j) {
		Effect2 instance = new Effect2();
		instance.owner = target;
		instance.kind4 = (short)i;
		instance.mode = 1;
		instance.layer = 0;
		instance.offsetY = 0;
		instance.ownerLinked = false;
		sharedPool.addElement(instance);
	}

	public static void spawn(int i, int j, int k, int l, int i1) {
		Effect2 instance = new Effect2();
		instance.kind4 = (short)i;
		instance.x = j;
		instance.y = k;
		instance.mode = (byte)i1;
		instance.layer = (short)(instance.mode != 1 ? 2 : 0);
		instance.offsetY = (short)(16 | (instance.mode != 1 ? 8 : 4));
		instance.offsetX = (short)l;
		sharedPool.addElement(instance);
	}

	public static void spawn(int i, PlayerActor player, int j, int k) {
		Effect2 instance = new Effect2();
		instance.kind4 = (short)i;
		instance.owner = player;
		instance.offsetX = (short)j;
		instance.mode = 1;
		instance.layer = (short)(instance.mode != 1 ? 2 : 0);
		instance.offsetY = (short)(16 | (instance.mode != 1 ? 8 : 4));
		sharedPool.addElement(instance);
	}

	public Effect2(int i, int j, int k) {
		this.mode = 1;
		lifetime = -1;
		offsetX = 0;
		kind4 = (short)i;
		x = j;
		y = k;
		offsetY = 20;
		kind = 5;
		startTime = (int)(GameScreen.now() / 1000L);
	}

	public Effect2() {
		mode = 1;
		lifetime = -1;
		offsetX = 0;
		kind = 5;
	}

	public Effect2(int i, GameActor target, int j) {
		mode = 1;
		lifetime = -1;
		offsetX = 0;
		kind4 = (short)i;
		owner = target;
		offsetX = (short)j;
		kind = 5;
		startTime = (int)(GameScreen.now() / 1000L);
	}

	public final void paint(ScaledGraphics g) {
		if(!GameScreen.isOnScreen(x, y) || hidden2)
			return;
		if(animation != null && animation.image != null) {
			FrameData bean;
			byte partIds[] = (bean = animation.frames[animation.sequence[frameIndex]]).flags;
			for(int i = 0; i < bean.xCoords.length; i++) {
				ShortRect rect = animation.getRegion(partIds[i]);
				animation.drawRegion(g, rect, layer, x + mode * bean.xCoords[i], y + bean.yCoords[i] + 1, offsetY);
			}

			return;
		}
	}

	public final byte getDirection() {
		return mode;
	}

	private void finish() {
		finished = true;
		if(ownerLinked)
			owner.visible = true;
	}

	public void update() {
		if(owner != null) {
			x = owner.x2;
			y = owner.y2 + anchor;
			if((owner.kind == 3 || owner.kind == 0) && (((Unit)owner).state2 == 3 || ((Unit)owner).state2 == 9)) {
				finish();
				return;
			}
		}
		if(lifetime > 0 && GameScreen.now() / 1000L - (long)startTime >= (long)lifetime) {
			finish();
			return;
		}
		if(animation != null && animation.image != null) {
			frameIndex++;
			if(frameIndex >= animation.sequence.length) {
				if(offsetX != -1 && offsetX != noFrame && lifetime == -1) {
					offsetX--;
					if(offsetX <= 0)
						finish();
					else
						frameIndex = 0;
				}
				if(offsetX == noFrame)
					frameIndex = animation.sequence.length - 1;
				else
					frameIndex = 0;
			}
			if(GameScreen.idleTicks % 11 == 0 && owner != null && owner != PlayerActor.getLocalPlayer() && offsetX != noFrame && !GameScreen2.players.contains(owner))
				finish();
		} else
			animation = ImageLoader.load(kind4);
	}
}
