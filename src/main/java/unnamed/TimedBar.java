/*
 * A mob that counts remaining down once per onUpdate and spawns effect 38 as it reaches 0; -1
 * means it is idle. While remaining is positive, paint draws a 20-px bar filled in proportion to
 * remaining/total, with remaining/10 printed beside it.
 */
package unnamed;

public final class TimedBar extends Mob {

    public byte remaining;
    public byte total;

    public TimedBar() {
        this.remaining = -1;
        this.groupId = GameActor.timedBarGroup;
    }

    public final void paint(ScaledGraphics g) {
        if (this.remaining > 0) {
            g.setColor(0);
            g.fillRect(this.x2 - 2 - 10 + this.offsetX, this.y2 + this.offsetY - this.height - 10, 20, 5);

            int fillWidth = 30;
            if (this.remaining > 0) {
                // Example: remaining 50 of total 100 gives 5000/100 = 50, then 50*20/100 = 10 px
                // of the 20-px bar.
                fillWidth = this.remaining * 100 / this.total * 20 / 100;
            }
            g.setColor(-16170027);
            g.fillRect(this.x2 + this.offsetX - 2 - 10 + 1, this.y2 + this.offsetY - this.height - 10 + 1, fillWidth, 3);

            if (this.remaining > 0) {
                Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(this.remaining / 10)).toString(), this.x2 + this.offsetX - 2 - 10 + 1 + 21, this.y2 + this.offsetY - this.height - 10 + 1 + 1 - Fonts.textFont.getHeight() / 2, 0);
            }
        }

        super.paint(g);
    }

    public final void onUpdate() {
        // After reaching 0 the next call takes it to -1, where it stays, so the effect spawns once
        // per countdown.
        if (this.remaining != -1) {
            this.remaining--;

            if (this.remaining == 0) {
                AnimatedEffect.spawn(38, this, this.getFacing(), false);
            }
        }
    }
}
