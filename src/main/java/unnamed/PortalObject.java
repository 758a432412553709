package unnamed;

// map object of kind 8 (its behaviour is in Mob and Unit: mobKind == 8)
public final class PortalObject extends Mob {
}
