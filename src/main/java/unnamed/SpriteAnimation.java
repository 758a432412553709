/*
 * A frame-strip effect drawn from one image split into equal-height rows. It either loops until
 * its lifeTicks countdown ends or plays once and finishes. It follows a target actor or sits at a
 * fixed point, and drifts when angle is set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteAnimation extends Effect {
	public static byte kind5 = 1;
	private Image image;
	private byte frameHeight;
	private byte frameCount;
	private byte driftSpeed;
	private byte transform;
	public byte frame;
	/**
	 * A value of -1 selects play-once mode. A positive value loops until updateTimers counts it to
	 * 0. A value of 0 loops and is never ended by updateTimers.
	 */
	public byte lifeTicks = -1;
	private byte tickCounter;
	public byte frameDelay = 0;
	private int angle = -1;
	private int repeatCount;
	private GameActor target;

	public SpriteAnimation() {
	}

	public SpriteAnimation(GameActor target, Image image, int frames, byte lifeTicks) {
		this.target = target;
		this.image = image;
		this.frameCount = (byte)frames;
		this.frameHeight = (byte)(ScaledGraphics.getScaledHeight(image) / frames);
		this.driftSpeed = 50;
		this.lifeTicks = lifeTicks;
		this.repeatCount = 1;
	}

	/**
	 * Ignores frames and variant: it always uses five rows, each shown for two frame steps, in
	 * play-once mode.
	 */
	public SpriteAnimation(GameActor target, Image image, int frames, int variant) {
		this.target = target;
		this.image = image;
		this.frameCount = 5;
		this.frameHeight = (byte)(ScaledGraphics.getScaledHeight(image) / 5);
		this.repeatCount = 2;
		this.driftSpeed = 50;
	}

	public SpriteAnimation(int x, int y, Image image, int frames, int variant, int repeatCount) {
		this.x = x;
		this.y = y;
		this.image = image;
		this.frameCount = (byte)frames;
		this.frameHeight = (byte)(ScaledGraphics.getScaledHeight(image) / frames);
		this.angle = -1;
		this.repeatCount = repeatCount;
		this.driftSpeed = 50;
	}

	public SpriteAnimation(int x, int y, Image image, int frames, int variant, int repeatCount, int transform) {
		this.x = x;
		this.y = y;
		this.image = image;
		this.frameCount = (byte)frames;
		// A null image is allowed here; frameHeight stays 0 and paint skips it.
		if(image != null) {
			this.frameHeight = (byte)(ScaledGraphics.getScaledHeight(image) / frames);
		}

		this.angle = -1;
		this.repeatCount = repeatCount;
		this.driftSpeed = 50;
		this.transform = (byte)transform;
	}

	public final void paint(ScaledGraphics g) {
		if(!this.finished && main.GameScreen.isOnScreen(this.x, this.y) && this.image != null) {
			// frame / repeatCount picks the row, so with five rows and repeatCount 2, frames 0 to
			// 9 show rows 0 to 4.
			g.drawRegion(this.image, 0, this.frameHeight * (this.frame / this.repeatCount), ScaledGraphics.getScaledWidth(this.image), this.frameHeight, this.transform, this.x, this.y, 3);
		}
	}

	public final void updateTimers() {
		if(this.lifeTicks > 0) {
			--this.lifeTicks;
			if(this.lifeTicks == 0) {
				this.finished = true;
			}
		}

	}

	public final void update() {
		if(!this.finished) {
			if(this.lifeTicks != -1) {
				// While looping, the effect sits above the target's head; in play-once mode it
				// centres on the target's middle.
				if(this.target != null) {
					this.x = this.target.x2;
					this.y = this.target.y2 - this.target.height - this.frameHeight / 2 - 2;
				}

				++this.tickCounter;
				// With the default frameDelay of 0, the frame advances every update.
				if(this.tickCounter >= this.frameDelay) {
					this.tickCounter = 0;
					++this.frame;
				}

				if(this.frame >= this.frameCount) {
					this.frame = 0;
				}
			} else {
				if(this.target != null) {
					this.x = this.target.x2;
					this.y = this.target.y2 - this.target.height / 2;
				}

				if(this.frame < this.frameCount * this.repeatCount) {
					++this.tickCounter;
					if(this.tickCounter >= this.frameDelay) {
						++this.frame;
						this.tickCounter = 0;
					}

					// Finishes once frame reaches frameCount * repeatCount, for example 10 for
					// five rows with repeatCount 2.
					if(this.frame >= this.frameCount * this.repeatCount) {
						this.finished = true;
					}
				}
			}

			if(this.angle != -1) {
				// Steps against the angle by driftSpeed / 10 units, and driftSpeed falls by 5 each
				// update. The steps shrink from 5 to 0 and reverse once driftSpeed reaches -10.
				int stepX = -(this.driftSpeed / 10) * MathUtil.cosine(this.angle) >> 10;
				int stepY = -(this.driftSpeed / 10) * MathUtil.sine(this.angle) >> 10;
				this.x += stepX;
				this.y += stepY;
				this.driftSpeed = (byte)(this.driftSpeed - 5);
			}

		}
	}
}
