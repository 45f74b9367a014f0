package app.health;

/**
 * Per-day values; a null field means nothing was set for that day.
 */
public final class DailyMetrics {
    public Integer steps;
    public Integer heartRateBpm;
    public Integer exerciseMinutes;
    public Integer sleepMinutes;
    public Integer hydrationMl;
    public Double totalEnergy;
    public Double activeEnergy;
    public Double distance;
}
