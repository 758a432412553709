package unnamed;

public final class TimedBar extends Passenger {

    public byte remaining;
    public byte total;

    public TimedBar() {
        this.remaining = -1;
        this.groupId = GameActor.kindC;
    }

    public final void paint(ScaledGraphics s1) {
        if (this.remaining > 0) {
            s1.setColor(0);
            s1.fillRect(this.x2 - 2 - 10 + this.offsetX, this.y2 + this.offsetY - this.height - 10, 20, 5);

            int fillWidth = 30;
            if (this.remaining > 0) {
                fillWidth = this.remaining * 100 / this.total * 20 / 100;
            }
            s1.setColor(-16170027);
            s1.fillRect(this.x2 + this.offsetX - 2 - 10 + 1, this.y2 + this.offsetY - this.height - 10 + 1, fillWidth, 3);

            if (this.remaining > 0) {
                Fonts.numberFont.drawText(s1, new StringBuffer(String.valueOf(this.remaining / 10)).toString(), this.x2 + this.offsetX - 2 - 10 + 1 + 21, this.y2 + this.offsetY - this.height - 10 + 1 + 1 - Fonts.numberFont.getHeight() / 2, 0);
            }
        }

        super.paint(s1);
    }

    public final void onUpdate() {
        if (this.remaining != -1) {
            this.remaining--;

            if (this.remaining == 0) {
                Effect2.spawn(38, (Passenger)this, this.getFacing(), false);
            }
        }
    }
}
