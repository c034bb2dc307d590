package unnamed;

/**
 * Plain holder; every field is boxed, so any may be null.
 */
public class Promotion {
    public Long startTime;
    public Long endTime;
    public String title;
    public String description;
    public Integer minLevel;
    public Integer maxLevel;
}
