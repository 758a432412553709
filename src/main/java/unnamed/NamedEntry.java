/*
 * Holds a label, a value string and a type byte.
 */
package unnamed;

public final class NamedEntry {
	public String label;
	public String value;
	public byte type;
}
