/*
 * Maps integer option ids from wheel, popup, shop, VIP and other screens to raw sound resources:
 * playSound loads the matching resource into the given SoundPool and returns its sound id, and
 * getResourceId returns the lobby background music resource id without loading. Both return -1 for
 * an unknown option.
 */
package unnamed;

import android.content.Context;
import android.media.SoundPool;

import com.ixledor.gta.app.states.StateBoosterActivated;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StateLobby;
import com.ixledor.gta.app.states.StateRacesScore;
import com.ixledor.gta.app.states.StateVIPAdvantages;
import com.ixledor.gta.app.states.StateVIPLevelUp;
import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;
import com.rennonex.app.mvc.components.coin_shop.states.StateStampCollected;
import com.rennonex.app.mvc.components.promotion.states.StatePopupPromotions;

import java.lang.ref.WeakReference;

import resources.R;

public class SoundResourceLoader implements SoundResolver {

  /**
   * Held weakly so this loader does not keep the Context alive; if it has been collected, get()
   * yields null and that null is what load receives.
   */
  private final WeakReference<Context> contextRef;

  public SoundResourceLoader(Context context) {
    contextRef = new WeakReference<Context>(context);
  }

  @Override
  public int playSound(SoundPool soundPool, int option) {
    // Options are compared in this order and the first equal constant wins, so if two constants
    // share a value the earlier sound is loaded.
    if (option == WheelScreen.Sound.CLICK) {
      // Nothing is played here: SoundPool.load loads asynchronously and returns a sound id, which
      // the caller passes to play once loading completes; every load uses priority 1.
      return soundPool.load(contextRef.get(), R.raw.wof_click, 1);
    }
    if (option == WheelScreen.Sound.COLLECT) {
      return soundPool.load(contextRef.get(), R.raw.wof_collect, 1);
    }
    if (option == WheelScreen.Sound.DOWN) {
      return soundPool.load(contextRef.get(), R.raw.wof_down, 1);
    }
    if (option == WheelScreen.Sound.SPINNING) {
      return soundPool.load(contextRef.get(), R.raw.wof_music, 1);
    }
    if (option == WheelScreen.Sound.UP) {
      return soundPool.load(contextRef.get(), R.raw.wof_up, 1);
    }
    if (option == ButtonClickEvents.BUTTON_CLICK) {
      return soundPool.load(contextRef.get(), R.raw.button_click, 1);
    }
    if (option == BigWinAnimation.WinType.BIG_WIN) {
      return soundPool.load(contextRef.get(), R.raw.big_win, 1);
    }
    if (option == BigWinAnimation.WinType.MEGA_WIN) {
      return soundPool.load(contextRef.get(), R.raw.mega_win, 1);
    }
    if (option == StateBoosterActivated.Phases.BOOSTING) {
      return soundPool.load(contextRef.get(), R.raw.booster_popup, 1);
    }
    if (option == StatePopupPromotions.PromoVariant.PROMO_VOICE) {
      return soundPool.load(contextRef.get(), R.raw.promo_popup_voice, 1);
    }
    if (option == StatePopupPromotions.PromoVariant.PROMO_A) {
      return soundPool.load(contextRef.get(), R.raw.promo_popup_a, 1);
    }
    if (option == StatePopupPromotions.PromoVariant.PROMO_B) {
      return soundPool.load(contextRef.get(), R.raw.promo_popup_b, 1);
    }
    // The three bonus popup sounds match the first three entries of the variants array, index 0 to
    // bonus_popup_01 and so on.
    if (option == StateGenericBonus.Variants.variants[0]) {
      return soundPool.load(contextRef.get(), R.raw.bonus_popup_01, 1);
    }
    if (option == StateGenericBonus.Variants.variants[1]) {
      return soundPool.load(contextRef.get(), R.raw.bonus_popup_02, 1);
    }
    if (option == StateGenericBonus.Variants.variants[2]) {
      return soundPool.load(contextRef.get(), R.raw.bonus_popup_03, 1);
    }
    if (option == StatePurchaseSuccess.StateConstants.PURCHASE_SUCCESS) {
      return soundPool.load(contextRef.get(), R.raw.purchase_success, 1);
    }
    if (option == StateStampCollected.StateIds.STAMP_COLLECTED) {
      return soundPool.load(contextRef.get(), R.raw.stamp_collected, 1);
    }
    if (option == GameDownloadComponent.DownloadState.DOWNLOADING) {
      return soundPool.load(contextRef.get(), R.raw.game_download, 1);
    }
    if (option == TimeBonusCoinAnim.AnimIds.id) {
      return soundPool.load(contextRef.get(), R.raw.timebonus_collect, 1);
    }
    if (option == ShopBonusComponent.ShopBonusActions.SHOP_BONUS_COLLECT) {
      return soundPool.load(contextRef.get(), R.raw.shop_bonus_collect, 1);
    }
    if (option == StateRacesScore.CheersIds.CHEERS) {
      return soundPool.load(contextRef.get(), R.raw.races_bonus_voices, 1);
    }
    if (option == AnimatedPopupBase.PopupTypes.NOTIFICATION) {
      return soundPool.load(contextRef.get(), R.raw.notification, 1);
    }
    if (option == StateVIPAdvantages.PageIds.VIP_ADVANTAGES) {
      return soundPool.load(contextRef.get(), R.raw.vip_benefits, 1);
    }
    if (option == StateVIPLevelUp.LevelUpIds.VIP_UPGRADE) {
      return soundPool.load(contextRef.get(), R.raw.vip_upgrade, 1);
    }
    // -1 marks an option with no sound, so callers can tell it from a loaded sound id.
    return -1;

  }

  @Override
  public int getResourceId(int option) {
    // Only the lobby background option has a resource; the raw id is returned as is, for the
    // caller to load or play.
    if (option == StateLobby.BackgroundLayer.BACKGROUND) {
      return R.raw.music_lobby;
    }
    return -1;
  }

}
