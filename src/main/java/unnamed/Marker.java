package unnamed;

final class Marker {
  public Marker(GameScreen2 screen, boolean flag) {
  }
}
