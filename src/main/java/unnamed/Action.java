package unnamed;

// One-method callback run by buttons, progress bars and deferred hooks
public interface Action {
    public void run();
}
