/*
 * Plain holder for a text string with a one-byte style value.
 */
package unnamed;

public final class QueuedMessage
{
    public byte style;
    public String text;
}
