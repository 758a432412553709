/*
 * Holds nothing; the constructor ignores its screen and flag arguments.
 */
package unnamed;

final class Marker {
  public Marker(MapScreen screen, boolean flag) {
  }
}
