package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQs in server order.
 */
public class FaqList {
    public final List<FaqItem> items = new ArrayList<>();
}
