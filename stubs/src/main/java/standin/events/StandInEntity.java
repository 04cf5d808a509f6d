// Stand-in for the Paper server's entities: the kinds the console can hit, use or place.
package standin.events;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Boat;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.minecart.StorageMinecart;

class StandInEntity implements Entity {

    private final Location location;
    private final UUID uuid = UUID.randomUUID();

    StandInEntity(Location location) {
        this.location = location.clone();
    }

    /** A new entity of the kind (COW, ZOMBIE, HORSE, MINECART, CHEST_MINECART, BOAT, CHEST_BOAT, ARMOR_STAND, ITEM_FRAME). */
    static StandInEntity spawn(String kind, Location location) {
        return switch (kind) {
            // A cow here is a plain entity and not a LivingEntity, unlike Paper, where a cow is a
            // living animal.
            case "COW" -> new StandInEntity(location);
            case "ZOMBIE" -> new Zombie(location);
            case "HORSE" -> new Horse(location);
            case "MINECART" -> new Cart(location);
            case "CHEST_MINECART" -> new ChestCart(location);
            case "BOAT" -> new PlainBoat(location);
            case "CHEST_BOAT" -> new BoatWithChest(location);
            case "ARMOR_STAND" -> new Stand(location);
            case "ITEM_FRAME" -> new Frame(location);
            default -> throw new IllegalArgumentException("unknown entity kind " + kind);
        };
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    static final class Zombie extends StandInEntity implements Monster {
        Zombie(Location location) {
            super(location);
        }
    }

    /** A rideable animal (horse, donkey, llama, pig): a vehicle that is alive. */
    static final class Horse extends StandInEntity implements Vehicle, LivingEntity {
        Horse(Location location) {
            super(location);
        }
    }

    static final class Cart extends StandInEntity implements Minecart {
        Cart(Location location) {
            super(location);
        }
    }

    static final class ChestCart extends StandInEntity implements StorageMinecart {
        ChestCart(Location location) {
            super(location);
        }
    }

    static final class PlainBoat extends StandInEntity implements Boat {
        PlainBoat(Location location) {
            super(location);
        }
    }

    static final class BoatWithChest extends StandInEntity implements ChestBoat {
        BoatWithChest(Location location) {
            super(location);
        }
    }

    static final class Stand extends StandInEntity implements ArmorStand {
        Stand(Location location) {
            super(location);
        }
    }

    static final class Frame extends StandInEntity implements ItemFrame {
        Frame(Location location) {
            super(location);
        }
    }
}
