/*
 * Single-method interface through which a DataPacket is handed to its implementer.
 */
package unnamed;

public interface Callback {
    void process(DataPacket packet);
}
