/*
 * Plain pair of a code string and a message string, both nullable.
 */
package unnamed;

public class CodeAndMessage {
    public String code;
    public String message;
}
