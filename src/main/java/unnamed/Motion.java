/*
 * Holds one public, mutable phase value, stored as a signed byte ranging from -128 to 127.
 */
package unnamed;

public final class Motion {
    public byte phase;
}
