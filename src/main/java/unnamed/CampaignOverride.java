package unnamed;

import java.util.Hashtable;

/**
 * Canned reply fed to CrmCallContext.onResponse in place of a network response.
 */
public class CampaignOverride {
    /** the content of this {@link CampaignOverride} */
    public final String content;
    /** the response headers of this {@link CampaignOverride} */
    public final Hashtable headers;
    /** the response status of this {@link CampaignOverride} */
    public final int statusCode;

    public CampaignOverride(String content, Hashtable headers, int statusCode) {
        this.content = content;
        this.statusCode = statusCode;
        this.headers = headers;
    }
}
