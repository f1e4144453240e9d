package lib.common.events;

/**
 * A place an ad provider can fill; SlotProvider lists them.
 */
public interface Slot {
}
