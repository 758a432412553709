package unnamed;

final class NoOpTask implements Action {
    public NoOpTask(GameScreen2 screen) {
    }

    public final void run() {
    }
}
