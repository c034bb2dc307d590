package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One FAQ entry as read by FaqParser; passed between the activities as an extra.
 */
public class FaqItem implements Serializable {
    public String id;
    public String question;
    public String context;
    public String name;
    public String priority;
    public ArrayList<String> answers = new ArrayList<>();
}
