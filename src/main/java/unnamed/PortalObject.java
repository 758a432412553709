package unnamed;

// map object of kind 8 (its behaviour is in Passenger and Unit: kind2 == 8)
public final class PortalObject extends Passenger {
}
