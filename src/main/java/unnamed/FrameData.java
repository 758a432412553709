/*
 * Holds one frame's coordinate, flag and index arrays, each null until assigned.
 */
package unnamed;

public final class FrameData {
	public short[] xCoords;

	public short[] yCoords;

	public byte[] flags;

	public short[] indices;
}
