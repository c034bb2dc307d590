// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Past impressions per placement, ad unit and network, for the frequency limits. */
public class ImpressionsStore {
    public final SQLiteOpenHelper databaseHelper;

    public ImpressionsStore(Context context) {
        databaseHelper = new SQLiteOpenHelper(context, "fairbid_impressions.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE past_impressions (placement_id INTEGER, ad_unit_id INTEGER, network_id INTEGER, timestamp INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
