package unnamed;

final class Placeholder {
    public Placeholder(LoginScreen2 screen, boolean flag) {}
}
