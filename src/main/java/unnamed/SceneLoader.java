/*
 * Offers a static prepare method with an empty body, so calling it does nothing.
 */
package unnamed;

final class SceneLoader {
    static void prepare() {
    }
}
