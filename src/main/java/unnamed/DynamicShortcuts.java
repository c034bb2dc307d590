/*
 * Publishes launcher shortcuts on API 25 (N_MR1) and later: a coin shop shortcut followed by one
 * launch shortcut per named game. Both kinds open PermissionsActivity with a "shortcut" extra
 * naming the action or screen, and game shortcuts also carry the game id. Each publish replaces
 * the whole dynamic set through ShortcutManager.setDynamicShortcuts, and finish cuts it back to
 * the coin shop shortcut alone. Game icons are read as .webp files from the storage directory and
 * left out when the file is missing or does not decode.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.ixledor.gta.PermissionsActivity;
import com.ixledor.gta.app.usecases.CrmActionUseCases;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import resources.R;

public class DynamicShortcuts extends ShortcutPublisherBase {

    private ActivityProvider activityHost;

    public DynamicShortcuts(ActivityProvider activityHost) {
        this.activityHost = activityHost;
    }

    @Override
    protected boolean isShortcutEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    @Override
    protected void showShortcuts(Vector gameIds, Vector gameIcons, Vector gameNames) {
        if (!isShortcutEnabled()) {
            return;
        }

        // Without an activity there is no ShortcutManager to publish through, so the update is
        // dropped and the previous shortcuts stay.
        if (activityHost == null || activityHost.getActivity() == null) {
            return;
        }
        final ShortcutManager shortcutManager = activityHost.getActivity().getSystemService(ShortcutManager.class);
        final ArrayList<ShortcutInfo> shortcuts = new ArrayList<>(5);

        // The coin shop shortcut always comes first
        addCoinShopShortcut(shortcuts);
        // The three vectors are read as parallel lists; gameNames and gameIcons must hold at least
        // as many entries as gameIds.
        for (int i = 0; i < gameIds.size(); i++) {
            final String gameName = (String) gameNames.get(i);
            final String iconName = (String) gameIcons.get(i);
            // Entries with a null name are skipped, but i still advances, so launch ids keep the
            // game's index and can have gaps, e.g. indexes 0 and 2.
            if (gameName != null) {
                // Names over 10 characters are cut to their first 9 and names over 20 to their
                // first 19, e.g. a 12-character name gets a 9-character short label and its full
                // long label.
                String shortLabel = (gameName.length() <= 10) ? gameName : gameName.substring(0,9);
                String longLabel = (gameName.length() <= 20) ? gameName : gameName.substring(0,19);
                final String launchGameIconPath;
                final Intent launchGame = new Intent(Intent.ACTION_VIEW, null, activityHost.getActivity(), PermissionsActivity.class);
                launchGame.putExtra("shortcut", CrmActionUseCases.ActionType.LAUNCH.toString());
                launchGame.putExtra("shortcutGameId", (String) gameIds.get(i));
                if (iconName != null) {
                    launchGameIconPath = StorageManager.getStorageDir().getAbsolutePath() + "/" + iconName + ".webp";
                } else {
                    launchGameIconPath = null;
                }
                // The id is the LAUNCH action's string, "_" and the index, so the same slot reuses
                // its id across updates.
                final String launchId = CrmActionUseCases.ActionType.LAUNCH + "_" + String.valueOf(i);
                final ShortcutInfo.Builder launchGameShortcut = new ShortcutInfo.Builder(activityHost.getActivity(), launchId).setShortLabel(shortLabel).setLongLabel(longLabel).setIntent(launchGame);
                if (launchGameIconPath != null) {
                    final File file = new File(launchGameIconPath);
                    if (file.exists()) {
                        final Bitmap launchGameBitmap = BitmapFactory.decodeFile(launchGameIconPath);
                        if (launchGameBitmap != null) {
                            launchGameShortcut.setIcon(Icon.createWithBitmap(launchGameBitmap));
                        }
                    }
                }
                shortcuts.add(launchGameShortcut.build());
            }
        }
        // Replaces all earlier dynamic shortcuts with this list, coin shop first.
        shortcutManager.setDynamicShortcuts(shortcuts);
    }

    @Override
    public void finish() {
        if (!isShortcutEnabled()) {
            return;
        }
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<>(1);
        addCoinShopShortcut(shortcuts);
        // Leaves only the coin shop shortcut published.
        activityHost.getActivity().getSystemService(ShortcutManager.class).setDynamicShortcuts(shortcuts);
    }

    /**
     * Adds nothing below N_MR1; the shortcut id is the COINSHOP screen's string, and its labels
     * and icon come from app resources.
     */
    private void addCoinShopShortcut(ArrayList<ShortcutInfo> shortcuts) {
        if (!isShortcutEnabled()) {
            return;
        }
        final Intent coinShop = new Intent(Intent.ACTION_VIEW, null, activityHost.getActivity(), PermissionsActivity.class);
        coinShop.putExtra("shortcut", CrmActionUseCases.Screen.COINSHOP.toString());
        final Context context = activityHost.getActivity().getApplicationContext();
        shortcuts.add(new ShortcutInfo.Builder(activityHost.getActivity(), CrmActionUseCases.Screen.COINSHOP.toString())
                .setShortLabel(context.getString(R.string.loc_lobby_buy))
                .setLongLabel(context.getString(R.string.loc_coin_title))
                .setIcon(Icon.createWithResource(context, R.drawable.twist))
                .setIntent(coinShop)
                .build()
        );
    }
}
