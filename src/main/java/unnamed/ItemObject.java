package unnamed;

// map object of kind 7 (its behaviour is in Mob and Unit: mobKind == 7)
public final class ItemObject extends Mob {
}
