package unnamed;

import java.util.Vector;

// Dynamic list of entries (menu buttons, members, requests)
public final class MenuList extends Vector
{
}
