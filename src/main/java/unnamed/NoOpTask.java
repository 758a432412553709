/*
 * An Action that does nothing when run and ignores its MapScreen argument.
 */
package unnamed;

final class NoOpTask implements Action {
    public NoOpTask(MapScreen screen) {
    }

    public final void run() {
    }
}
