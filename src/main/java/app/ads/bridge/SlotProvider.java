package app.ads.bridge;

import lib.common.events.Slot;

/**
 * Provides a slot type, its slots and a parent provider.
 */
public interface SlotProvider {

    // the slot class type
    Class<?> getType();

    // the slots under the provider
    Slot[] getSlots();

    SlotProvider getParent();
}
