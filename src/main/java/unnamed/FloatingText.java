/*
 * Shows a short label that drifts by a fixed velocity on each move() call and is flagged finished
 * once its frame counter reaches 4. The counter advances only on game frames that are multiples of
 * 8. The class also carries static helpers that don't depend on any label: opening a bundled
 * resource as a data stream, integer absolute value, reading a length-prefixed byte block from a
 * packet, and drawing the local player's counters from right to left along one baseline.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import main.GameScreen;

public class FloatingText {

    /**
     * Set by move() once frame reaches 4; nothing here clears it again.
     */
    public boolean finished;
    public int posX, posY;
    private int velX, velY;
    public String label;
    public byte frame;
    public byte style;

    /**
     * Positive values get an explicit plus sign, while zero and negatives use String.valueOf, so 5
     * becomes "+5", 0 becomes "0" and -3 becomes "-3"; textStyle is narrowed to a byte.
     */
    public FloatingText(int x, int y, int dx, int dy, int value, int textStyle) {
        if (value > 0) {
            label = "+" + value;
        } else {
            label = String.valueOf(value);
        }
        posX = x;
        posY = y;
        velX = dx;
        velY = dy;
        style = (byte) textStyle;
    }

    public FloatingText(int x, int y, int dx, int dy, String text, int textStyle) {
        label = text;
        posX = x;
        posY = y;
        velX = dx;
        velY = dy;
        style = (byte) textStyle;
    }

    public final void move() {
        posX += velX;
        posY += velY;
        // Position changes on every call, but frame advances only when the global frame count is a
        // multiple of 8, so a label moved once per game frame finishes after 25 to 32 calls.
        if (GameScreen.frameCount % 8 == 0) {
            frame++;
            if (frame >= 4) {
                finished = true;
            }
        }
    }

    public FloatingText() {
    }

    public static DataInputStream openResource(String path) {
        return new DataInputStream(main.GameMidlet.midlet.getClass().getResourceAsStream(path));
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart, so negating it yields MIN_VALUE again.
     */
    public static int absolute(int value) {
        if (value >= 0) {
            return value;
        } else {
            return -value;
        }
    }

    /**
     * Reads a 4-byte length, then exactly that many bytes in chunks of up to 512, looping because
     * read may return fewer bytes than asked. A negative length or an early end of stream throws
     * inside the try, and any exception is printed and becomes a null return; a zero length gives
     * an empty array.
     */
    public static byte[] readBytes(DataPacket packet) {
        try {
            int length = packet.getDataIn().readInt();
            if (length < 0) {
                throw new IOException("Invalid length: " + length);
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int remaining = length;
            while (remaining > 0) {
                int n = packet.getDataIn().read(chunk, 0, Math.min(remaining, chunk.length));
                if (n < 0) {
                    throw new EOFException();
                }
                result.write(chunk, 0, n);
                remaining -= n;
            }
            return result.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Each item is drawn with anchor 1 at the current posX, then posX moves left by that item's
     * width plus a 5-pixel gap; all text is raised by half the font height.
     */
    public static void drawStats(ScaledGraphics g, int posX, int posY,
                                 boolean stats, boolean skills, boolean money) {
        byte yOffset = (byte) (Fonts.textFont.getHeight() / 2);
        if (money) {
            // Gold is hidden only while its blink timer is a nonzero multiple of 3 (6 hides it, 5
            // or 0 shows it), and its width is subtracted even when hidden, so later items keep
            // their place.
            if (TileScreen.goldBlinkTimer == 0 || TileScreen.goldBlinkTimer % 3 != 0) {
                Fonts.textFont.drawString(g, PlayerActor.getLocalPlayer().goldText,
                        posX, posY - yOffset, 1);
            }
            posX -= Fonts.textFont.stringWidth(PlayerActor.getLocalPlayer().goldText) + 5;
        }
        String counter = PlayerActor.getLocalPlayer().moneyText;
        // On the ice map type the counter shows PlayerActor.counter with a suffix instead of
        // moneyText.
        if (MapLoader.mapId == MapLoader.typeIce) {
            counter = PlayerActor.counter + Fonts.timesSuffix;
        }
        // This counter is drawn only when its timer is a multiple of 3, including 0.
        if (TileScreen.moneyBlinkTimer % 3 == 0) {
            Fonts.textFont.drawString(g, counter, posX, posY - yOffset,
                    1);
        }
        if (stats) {
            posX -= Fonts.textFont.stringWidth(counter) + 5;
            if (TileScreen.pointsBlinkTimer % 3 == 0) {
                Fonts.textFont.drawString(g, PlayerActor.getLocalPlayer().pointsText,
                        posX, posY - yOffset, 1);
            }
        }
        if (skills) {
            // When stats is on, posX already sits past the counter, so only the points width is
            // taken off; otherwise the counter width is.
            posX -= Fonts.textFont.stringWidth(stats ? PlayerActor.getLocalPlayer().pointsText : counter) + 5;
            if (TileScreen.ticketBlinkTimers[0] == 0
                    || TileScreen.ticketBlinkTimers[0] % 3 != 0) {
                Fonts.textFont.drawString(g, PlayerActor.getLocalPlayer().extraCurrencies[0]
                        + Fonts.extraCurrencySuffixes[0], posX, posY - yOffset,
                        1);
            }
            posX -= Fonts.textFont.stringWidth(PlayerActor.getLocalPlayer().extraCurrencies[0]
                    + Fonts.extraCurrencySuffixes[0]) + 5;
            if (TileScreen.ticketBlinkTimers[1] % 3 == 0) {
                Fonts.textFont.drawString(g, PlayerActor.getLocalPlayer().extraCurrencies[1]
                        + Fonts.extraCurrencySuffixes[1], posX, posY - yOffset,
                        1);
            }
        }
    }
}
