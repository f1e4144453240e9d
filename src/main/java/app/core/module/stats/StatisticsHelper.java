package app.core.module.stats;

public class StatisticsHelper {
}
