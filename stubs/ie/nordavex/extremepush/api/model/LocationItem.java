package ie.nordavex.extremepush.api.model;

/** Stand-in for the push SDK's geo location item. */
public class LocationItem {
    public String id;
    public String title;
    public double latitude;
    public double longitude;
    public float radius;
}
