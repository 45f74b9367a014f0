/*
 * Holds one day's values; a null field means no value was found for that metric.
 */
package app.health;

public final class DailyMetrics {
    public Integer steps;
    public Integer restingHeartRate;
    public Integer exerciseMinutes;
    public Integer sleepMinutes;
    public Double floorsClimbed;
    public Double totalEnergy;
    public Double activeEnergy;
    public Double distance;
}
