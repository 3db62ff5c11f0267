// Stand-in for NeoForge's RegisterKeyMappingsEvent (mod bus, client only): adds key mappings to the game's
// options; each posting starts the list afresh, as a newly started client would.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** The key mappings the game's options know. */
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public RegisterKeyMappingsEvent() { REGISTERED.clear(); }

    public void register(KeyMapping mapping) {
        if (REGISTERED.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice: " + mapping);
        REGISTERED.add(mapping);
    }
}
