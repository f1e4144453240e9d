package lib.common.events;

public class Slot {
}
