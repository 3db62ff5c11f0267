// Stand-in for FML's ModConfigEvent: a mod's config was loaded or reloaded.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;

public class ModConfigEvent extends Event {
}
