package unnamed;

/**
 * Exposes the coin shop, stamp card and shop bonus models.
 */
public interface Providers {
    CoinShopModel getWallet();

    StampCardModel getStore();

    ShopBonusModel getInventory();
}
