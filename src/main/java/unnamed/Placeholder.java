/*
 * Its constructor takes a login screen and a flag, storing neither.
 */
package unnamed;

final class Placeholder {
    public Placeholder(LoginScreen screen, boolean flag) {}
}
