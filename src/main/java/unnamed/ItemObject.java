package unnamed;

// map object of kind 7 (its behaviour is in Passenger and Unit: kind2 == 7)
public final class ItemObject extends Mob {
}
