// Stand-in for Google Play's in-app review: the review manager factory, under the shortened name the code
// calls (StoreReviewHelper: bdj.a(activity)).
package unnamed;

import android.content.Context;

public class bdj {
    public static bdi a(Context context) {
        return new bdi();
    }
}
