/*
 * Steers a point toward a target actor each update, turning harder and speeding up over time. It
 * stops when close, after 60 steps, or without a target. Speed and velocity are fixed point scaled
 * by 1024. Each move picks one of 20 heading sectors that sets frameRow and frameTransform.
 */
package unnamed;

public final class HomingPath {
	public int angle;
	private int velX;
	private int velY;
	private short speed;
	public int x;
	public int y;
	private int sector = 0;
	private byte ticks = 0;
	private byte turnRate;
	private static byte maxTurnRate = 15;
	private GameActor target;
	private int stepCount;
	public int frameRow;
	public int frameTransform;
	/**
	 * Only index 1 is read here, giving a start speed of 256 * 20 = 5120.
	 */
	private static short[] presets = new short[]{1, 20, 8, 1, 1, 16, 60, 18, 60};
	public boolean done = false;
	/**
	 * These are twenty sectors of 18 degrees each; the range from 351 round to 9 has no bound pair
	 * and is index 19.
	 */
	private static int[] sectorBounds = new int[]{9, 27, 45, 63, 81, 99, 117, 135, 153, 171, 189, 207, 225, 243, 261, 279, 297, 315, 333, 351};
	public static int[] sectorRows = new int[]{3, 2, 1, 0, 4, 0, 1, 2, 3, 4, 3, 2, 1, 0, 4, 0, 1, 2, 3, 4};
	public static int[] sectorTransforms = new int[]{0, 0, 0, 0, 7, 2, 2, 2, 2, 2, 3, 3, 3, 3, 5, 1, 1, 1, 1, 0};

	public final void setAngle(int angle) {
		this.angle = angle;
		// velocities are fixed-point values scaled by 1024
		this.velX = this.speed * MathUtil.cosine(angle) >> 10;
		this.velY = this.speed * MathUtil.sine(angle) >> 10;
		this.ticks = 0;
	}

	public final void init(int x, int y, int angle, GameActor target) {
		this.x = x;
		this.y = y;
		this.target = target;
		this.angle = angle;
		this.speed = (short)(256 * presets[1]);
		this.stepCount = 0;
		this.turnRate = 0;
		this.velX = this.speed * MathUtil.cosine(this.angle) >> 10;
		this.velY = this.speed * MathUtil.sine(this.angle) >> 10;
	}

	/**
	 * Unlike the int overload, this one leaves turnRate as it was; a short angle argument selects
	 * it.
	 */
	public final void init(int x, int y, short angle, GameActor target) {
		this.x = x;
		this.y = y;
		this.target = target;
		this.speed = (short)(256 * presets[1]);
		this.stepCount = 0;
		this.angle = angle;
		this.velX = this.speed * MathUtil.cosine(angle) >> 10;
		this.velY = this.speed * MathUtil.sine(angle) >> 10;
	}

	public final void update() {
		++this.ticks;
		if(this.target == null) {
			this.done = true;
		} else {
			int dx = this.target.x2 - this.x;
			// Aims at the vertical middle of the target.
			int targetY = this.target.y2 - this.target.height / 2;
			int dy = targetY - this.y;
			++this.stepCount;
			// stepCount is raised before this check, so a path gets at most 60 steering steps.
			if(FloatingText.absolute(dx) < 16 && FloatingText.absolute(dy) < 16 || this.stepCount > 60) {
				this.done = true;
			} else {
				// turn toward the target by at most turnRate degrees per step
				int targetAngle;
				// Steering is skipped while the target is 90 or more degrees off and within 64
				// units (4096 is 64 squared). A difference in [0, 180) or below -180 turns
				// positive: heading 350 toward 10 gives -340, so the angle rises and
				// normalizeAngle wraps it.
				if(Math.abs((targetAngle = MathUtil.angleOf(dx, dy)) - this.angle) < 90 || dx * dx + dy * dy > 4096) {
					if(Math.abs(targetAngle - this.angle) < this.turnRate) {
						this.angle = targetAngle;
					} else if(targetAngle - this.angle >= 0 && targetAngle - this.angle < 180 || targetAngle - this.angle < -180) {
						this.angle = MathUtil.normalizeAngle(this.angle + this.turnRate);
					} else {
						this.angle = MathUtil.normalizeAngle(this.angle - this.turnRate);
					}
				}

				// turnRate climbs 0, 2, ..., 14, 16 and then stays at 16.
				if(this.turnRate < maxTurnRate) {
					this.turnRate += 2;
				}

				// After six ticks, speed grows by 2024 per step until it passes 13312: 5120
				// reaches 13216 after four steps and 15240 after five.
				if(this.ticks > 6 && this.speed < 13312) {
					this.speed += 2024;
				}

				this.velX = this.speed * MathUtil.cosine(this.angle) >> 10;
				this.velY = this.speed * MathUtil.sine(this.angle) >> 10;
				this.x += (dx = dx + this.velX) >> 10;
				this.y += (dy = dy + this.velY) >> 10;
				this.sector = sectorIndex(MathUtil.angleOf(dx >> 10, -(dy >> 10)));
				this.frameRow = sectorRows[this.sector];
				this.frameTransform = sectorTransforms[this.sector];
			}
		}
	}

	public static int sectorIndex(int angle) {
		// Scans adjacent bound pairs and returns the sector whose half-open range holds the angle;
		// 30 gives index 1.
		for(int index = 0; index < sectorBounds.length - 1; ++index) {
			if(angle >= sectorBounds[index] && angle < sectorBounds[index + 1]) {
				return index;
			}
		}

		return 19;
	}
}
