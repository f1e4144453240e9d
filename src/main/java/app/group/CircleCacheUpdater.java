package app.group;

public class CircleCacheUpdater {
}
