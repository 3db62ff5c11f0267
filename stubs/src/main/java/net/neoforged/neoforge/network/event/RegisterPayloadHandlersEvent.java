// Stand-in for NeoForge's RegisterPayloadHandlersEvent (mod bus): hands out registrars; each posting starts the
// payload registry afresh, as a newly started game would.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /**
     * Unlike NeoForge's, this event wipes every registration.
     */
    public RegisterPayloadHandlersEvent() { PayloadRegistrar.clear(); }

    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version); }
}
