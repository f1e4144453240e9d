package app.stats;

public class StatsReporter {
}
