/*
 * Holds flake coordinates; the constructor sets posX to zero and posY to index.
 */
package unnamed;

final class Snowflake {
	public int size;
	public int y;
	public int posX;
	public int posY;
	
	public Snowflake(final Snow snow, final int row, final int index) {
		this.posX = 0;
		this.posY = index;
	}
}
