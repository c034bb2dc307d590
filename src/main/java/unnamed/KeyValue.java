/*
 * Plain pair of a string key and a string value, both nullable.
 */
package unnamed;

public class KeyValue {
    public String key;
    public String value;
}
