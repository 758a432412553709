package unnamed;

public final class Motion {
}
