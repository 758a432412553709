package unnamed;

import main.GameScreen;

/**
 * Walks right to currentCommand (state 2), idles under a countdown (state 0), then walks off the
 * left edge (state 1) and sets finished.
 */
public final class Medic extends Mob {

    public short countdown;   // Countdown shown above the medic (decreasing)
    public short countdownMax; // Starting value of the countdown, used for the bar width
    public int requestId;     // Id sent to the server when the countdown ends
    public PlayerActor patient;      // Player this medic comes to treat
    public boolean notifyServer; // Enables the arrival effect and the end-of-countdown action
    public Action onFinish;     // Callback executed when the medic reaches its target
    public boolean finished; // Set once the medic has moved off the left edge
    public byte arrivalFacing;    // Facing restored when the medic reaches its target

    public Medic() {
        arrivalFacing = 1;
        id = -1;
        // Template 28 is requested here and then polled in update through MobTemplate.find(28).
        // Until its image, moves and sprites2 all exist, update only runs updateEffect.
        PacketSender.getInstance().requestMobTemplate(28);
    }

    public final void update() {
    	
        this.updateEffect();
		// Ensure medic template is loaded
        if (sheet == null) {
            sheet = MobTemplate.find(28);
            // Returns even when find succeeds, so the image and arrays are checked on the next
            // frame before anything indexes them.
            return;
        }
        if (sheet.image == null || sheet.moves == null || sheet.sprites2 == null) {
            return;
        }
        measureHeight();
        
        switch (state) {
        	//For idling
            case 0:
                if (animStep >= sheet.moves[0].length) {
                    animStep = 0;
                }
                frame = sheet.moves[0][animStep];
                animStep++;
                break;
            
            // Moving to the left, off the screen
            case 1:
            	this.facing = -1;
                if (animStep >= sheet.sprites2.length) {
                    animStep = 0;
                }
                frame = sheet.sprites2[animStep];
                animStep++;
                // The walk stops 50 pixels left of the camera, which is off screen. After that the
                // block is skipped and finished stays true.
                if (x > (MapScreen.cameraX - 50)) {
                    x -= sheet.flags;
                    if (x <= (MapScreen.cameraX - 50)) {
                    	// Reached the left edge
                        finished = true;
                    }
                    updateWalk();
                    spawnTrail();
                }
                break;
                
            // Moving to the right, towards the current command's target
            case 2:
                if (animStep >= sheet.sprites2.length) {
                    animStep = 0;
                }
                frame = sheet.sprites2[animStep];
                animStep++;
                if (currentCommand != null && x < currentCommand.x) {
                    x += sheet.flags;
                    // Snaps to the target because x moves sheet.flags pixels per frame and can
                    // pass it. State 0 then shows the countdown bar.
                    if (x >= currentCommand.x) {
                        x = currentCommand.x;
                        state = 0;
                        facing = arrivalFacing;
                        animStep = 0;
                        if (onFinish != null) {
                            onFinish.run();
                            // Cleared after running, so the callback fires once per arrival.
                            onFinish = null;
                        }
						// Spawn an effect on the owner
                        if (notifyServer) {
                            AnimatedEffect hitEffect;
                            (hitEffect = new AnimatedEffect(17, this.patient.x2, this.patient.y2)).lifetime = 3;
                            hitEffect.drawAnchor = 0;
                            hitEffect.startTime = (int)(GameScreen.now() / 1000L);
                            Effect.sharedPool.addElement(hitEffect);
                        }
                    }
                    updateWalk();
                    spawnTrail();
                }
                break;
            default:
                break;
        }
        // Sync position
        this.syncPosition();
    }

    public final void onUpdate() {
        // Ticks once per call. At 100 the camera focus is released for the local patient. At 0 the
        // medic leaves (state 1) whether or not a request was sent.
        if (countdown > 0) {
            countdown = (short)(countdown - 1);
            if (countdown == 100 && patient.id == PlayerActor.getLocalPlayer().id) {
                MapScreen.cameraFocus = null;
                MapScreen.updateCamera();
            }
            if (countdown == 0 && notifyServer) {
                // Only the patient's own client acts. It shows a bubble at full hp, otherwise it
                // sends requestMedic, so there is at most one request per countdown.
                if (patient == PlayerActor.getLocalPlayer()) {
                    if (patient.hp == patient.maxHp) {
                        this.bubble = new SpeechBubble(100, "B\u00e2y gi\u1edd, anh ch\u01b0a c\u1ea7n c\u1ee9u th\u01b0\u01a1ng.");
                    } else {
                        PacketSender.getInstance().requestMedic(this.requestId);
                    }
                }
                state = 1;
            }
            if (countdown < 0) {
                countdown = 0;
            }
        }
    }

    public final void paint(ScaledGraphics g) {
        super.paint(g);
        draw(g);
        
        if (sheet == null) return;
        // The bar is drawn only while idling at the target.
        if (state == 2 || state == 1) return;
        if (countdown > 0) {
            g.setColor(0);
            g.fillRect(x2 - 2 - 15, y2 - height - 15, 30, 5);
            int l = 30;
            // countdownMax must be nonzero here. Example: countdown 50 of 200 gives 25 percent,
            // which is 7 of 30 pixels because each step truncates.
            if (countdown > 0) l = (countdown * 100 / countdownMax) * 30 / 100;
            g.setColor(-6447339);
            
            g.fillRect(x2 - 2 - 15 + 1, y2 - height - 15 + 1, l, 3);
            Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(countdown)).toString(), x2 - 2 - 15 + 1 + 31, y2 - height - 15 + 1 + 1 - Fonts.textFont.getHeight() / 2, 0);
        }
    }
}
