package unnamed;

import android.graphics.Paint;

/**
 * A fixed pool of 10 shared Paints. Calls must nest and stay on one thread. An eleventh obtain
 * without a release throws ArrayIndexOutOfBoundsException.
 */
public class PaintPool {

    private static final int NUM_LOCALS = 10;
    private static Paint [] pool;
    private static int poolIndex;

    static {
        pool = new Paint[ NUM_LOCALS ];
        for( int i = 0; i < NUM_LOCALS; i++ ) {
            pool[i] = new Paint();
        }
        poolIndex = 0;
    }

    /**
     * Obtain a reference to a locally stored paint object.
     * All calls to this method should have a corresponding call to
     * @see PaintPool#release() when the method completes.
     * @return A locally stored {@link Paint} object.
     */
    public static Paint obtain() {
        Paint paint = pool[ poolIndex++ ];
        // The reset means callers never see settings left by the previous user.
        paint.reset();
        return paint;
    }

    public static void release() {
        poolIndex--;
    }
}
