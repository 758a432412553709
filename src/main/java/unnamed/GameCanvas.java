package unnamed;

import javax.microedition.lcdui.Canvas;

import javax.microedition.lcdui.Display;

import main.GameMidlet;
import main.GameScreen;

// Core game canvas - handles rendering loop, input, and screen scaling
public abstract class GameCanvas extends Canvas implements Runnable {
	/**
	 * Static, so it is shared by every canvas. It is set when run starts and the loop continues
	 * while it stays true.
	 */
	private static boolean running;

	// Show the game canvas on the given midlet
	// ----------------------------------------
	// - midlet: The GameMidlet instance to show the canvas on
	public static void showCanvas(GameMidlet midlet) {
		Display.getDisplay(midlet).setCurrent(GameScreen.instance);
	}

	public GameCanvas() {
		// Use full screen mode
		setFullScreenMode(true);
		
		// Calculate zoom level based on screen pixel count
		int screenWidth = super.getWidth();
		int screenHeight = super.getHeight();
		
		// 1920x1080 pixels or more: use 4x zoom
		if (screenWidth * screenHeight >= 2073600) {
			ScaledGraphics.scale = 4;
		} else if (screenWidth * screenHeight >= 691200) {
			// 960x720 pixels or more: use 3x zoom
			ScaledGraphics.scale = 3;
		} else if (screenWidth * screenHeight > 153600) {
			// More than 480x320 pixels: use 2x zoom
			ScaledGraphics.scale = 2;
		} else {
			// Default: no zoom
			ScaledGraphics.scale = 1;
		}
		
		// Zoom is always forced back to 1
		ScaledGraphics.scale = 1;
		
		// This always logs 1, because the scale was forced to 1 just above.
		Log.log(new StringBuffer("zoomLevel: ").append(ScaledGraphics.scale).toString());
		Fonts.init();
	}

	// Start the main game loop thread
	public void start() {
		// Every call starts another thread running the same loop, so two calls give two loops.
		new Thread(this).start();
	}

	// Get the logical width (scaled display width)
	public final int getLogicalWidth() {
		int actualWidth = super.getWidth();
		// Ceiling division, so the last partial pixel column still counts. With width 481 and
		// scale 2 the result is 240 + 1 = 241. With scale 1 it equals the real width.
		return actualWidth / ScaledGraphics.scale + (actualWidth % ScaledGraphics.scale == 0 ? 0 : 1);
	}

	// Get the logical height (scaled display height)
	public final int getLogicalHeight() {
		int actualHeight = super.getHeight();
		return actualHeight / ScaledGraphics.scale + (actualHeight % ScaledGraphics.scale == 0 ? 0 : 1);
	}

	// Handle pointer drag event
	// ----------------------------------------
	// - x: X coordinate of the drag position
	// - y: Y coordinate of the drag position
	protected final void pointerDragged(int x, int y) {
		// Integer division truncates, so with scale 2 the raw x = 5 becomes logical 2. This
		// matches the logical size above.
		this.onDrag(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
	}

	// Handle pointer press event
	// ----------------------------------------
	// - x: X coordinate of the press position
	// - y: Y coordinate of the press position
	protected final void pointerPressed(int x, int y) {
		this.onPress(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
	}

	// Handle pointer release event
	// ----------------------------------------
	// - x: X coordinate of the release position
	// - y: Y coordinate of the release position
	protected final void pointerReleased(int x, int y) {
		this.onRelease(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
	}

	// ============================================================
	// Abstract Methods
	// ============================================================

	// Called when pointer is dragged
	// ----------------------------------------
	// - x: X coordinate of the drag position
	// - y: Y coordinate of the drag position
	protected abstract void onDrag(int x, int y);

	// Called when pointer is pressed
	// ----------------------------------------
	// - x: X coordinate of the press position
	// - y: Y coordinate of the press position
	protected abstract void onPress(int x, int y);

	// Called when pointer is released
	// ----------------------------------------
	// - x: X coordinate of the release position
	// - y: Y coordinate of the release position
	protected abstract void onRelease(int x, int y);

	// Called each frame of the game loop
	// Override this method to implement game logic
	protected abstract void onFrame();

	// Main game loop
	// Runs continuously while the running flag is set
	public void run() {
		running = true;
		while (running) {
			// Record frame start time
			long frameStart = System.currentTimeMillis();

			// Process game logic and update
			try {
				// An exception is printed and the loop carries on, so one failing frame does not
				// stop the game.
				this.onFrame();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Trigger screen repaint
			this.repaint();
			// serviceRepaints waits for the pending paint, so the measured frame time includes
			// drawing.
			this.serviceRepaints();

			// Sleep out the rest of a 50 ms frame
			long frameTime = System.currentTimeMillis() - frameStart;
			try {
				// This caps the loop at 20 frames per second. A 70 ms frame starts the next one at
				// once, with no catch-up.
				if (frameTime < 50L) {
					Thread.sleep(50L - frameTime);
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
