/*
 * Turns the mocked-response cheats into per-request overrides on NrgsClient. populateSessionStore
 * maps each cheat entry to at most one RequestType, asks getMockSessionResponse for a MockResponse
 * at status 400, and registers the entry's enabled flag plus the response name and status.
 * getMockSessionResponse only dispatches: each builder returns MockResponses.responseFor(type,
 * null) when the status is exactly 200 and otherwise a MockResponse with a null first argument, a
 * new empty header table and the given status. Types with no case yield null.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.Hashtable;

import unnamed.AppCheats.MockedResponse;
import unnamed.NrgsClient.RequestType;

/**
 * Apply mock inputs to NrgsClient
 */
public class MockSessionProvider {

  /**
   * Inject the enabled mocked responses into NrgsClient for each matching request type
   *
   * @param network           to store endpoint-API mappings at
   * @param module            cheats holding the mocked network responses
   */
  public static void populateSessionStore(final NrgsClient network, final AppCheats module) {

    // Nothing is registered for a null array, and null elements are skipped one by one.
    final MockedResponse[] mockedNetworkResponses = module.getMockedNetworkResponses();
    if (mockedNetworkResponses != null) {
      for (final MockedResponse MockedResponse : mockedNetworkResponses) {
        if (MockedResponse != null) {

          RequestType endpoint = null;

          // Each cheat maps to one request type, and several names differ between the two sides,
          // e.g. NewsletterGet becomes MARKETING_SETTINGS_GET and FreeSpinsPacks becomes
          // PLAYER_PACKAGES.
          switch (MockedResponse) {

            // @formatter:off
            case Login:                 endpoint = RequestType.LOGIN;                               break;
            // AutoLogin uses device-token login, while AutoLoginGuest and RegisterGuest go to the
            // anonymous login and register requests.
            case AutoLogin:             endpoint = RequestType.DEVICE_TOKEN_LOGIN;                  break;
            case AutoLoginGuest:        endpoint = RequestType.ANONYMOUSLOGIN;                      break;
            case Register:              endpoint = RequestType.REGISTERMOBILE;                      break;
            case RegisterGuest:         endpoint = RequestType.ANONYMOUSREGISTER;                   break;
            // The bonus cheats pair Values with a values request and Claim with a collect request,
            // except ClaimableBonusClaim, which maps to the claim-bonus request.
            case DailyBonusValues:      endpoint = RequestType.DAILY_BONUS_VALUES;                  break;
            case DailyBonusClaim:       endpoint = RequestType.DAILY_BONUS_COLLECT;                 break;
            case ShopBonusValues:       endpoint = RequestType.SHOP_BONUS_VALUES;                   break;
            case ClaimableBonusClaim:   endpoint = RequestType.CLAIMABLE_BONUSES_CLAIM_BONUS;       break;
            case ShopBonusClaim:        endpoint = RequestType.SHOP_BONUS_COLLECT;                  break;
            case TimedBonusValues:      endpoint = RequestType.TIME_BONUS_VALUES;                   break;
            case TimedBonusClaim:       endpoint = RequestType.TIME_BONUS_COLLECT;                  break;
            case Jackpots:              endpoint = RequestType.JACKPOTS;                            break;
            case XpDetails:             endpoint = RequestType.XP_LEVEL_DETAILS;                    break;
            case VipLogin:              endpoint = RequestType.VIP_LOGIN;                           break;
            case VipStatus:             endpoint = RequestType.VIP_STATUS;                          break;
            case ConsentGet:            endpoint = RequestType.CONSENT_GET;                         break;
            case ConsentSet:            endpoint = RequestType.CONSENT_SET;                         break;
            case NewsletterGet:         endpoint = RequestType.MARKETING_SETTINGS_GET;              break;
            case NewsletterSet:         endpoint = RequestType.MARKETING_SETTINGS_SET;              break;
            case PaymentStats:          endpoint = RequestType.PAYMENT_STATISTICS;                  break;
            case Coinpacks:             endpoint = RequestType.COINPACKS;                           break;
            case TimedCoinpacks:        endpoint = RequestType.TIMED_COINPACKS;                     break;
            case FreeSpinsPacks:        endpoint = RequestType.PLAYER_PACKAGES;                     break;
            case PlayerBoosters:        endpoint = RequestType.PLAYERS_BOOSTERS;                    break;
            case ShopBoosters:          endpoint = RequestType.BOOSTERS;                            break;
            case StampCard:             endpoint = RequestType.STAMP_CARD;                          break;
            case VideoBonuses:          endpoint = RequestType.VIDEO_BONUSES;                       break;
            // Entries such as AppNews or RacesGet, which the MobileCoreService side handles, reach
            // this default and register nothing on the client.
            default:                    endpoint = null;                                            break;
            // @formatter:on

          }

          if (endpoint != null) {
            // The status is always 400, so every mapped type gets its non-200 MockResponse,
            // built with a null first argument and an empty header table. PLAYERS_BOOSTERS,
            // BOOSTERS and VIDEO_BONUSES have no case in getMockSessionResponse and get null
            // instead.
            final MockResponse response = getMockSessionResponse(endpoint, 400, null);

            // Registration runs for every mapped type even when the entry is disabled; enabled
            // only decides the flag passed to setCallEnabled.
            network.setCallEnabled(endpoint, MockedResponse.enabled);
            // When getMockSessionResponse returns null the name falls back to "" while the status
            // stays 400.
            network.setCallOverride(endpoint, response != null ? response.name : "", 400);
          }
        }
      }
    }
  }


  /**
   * httpStatus is passed to the builder untouched, so any code other than exactly 200, such as 201
   * or 204, takes the failure branch.
   */
  public static MockResponse getMockSessionResponse(RequestType requestType, int httpStatus, Object params) {

    switch (requestType) {

      // @formatter:off
      case LOGIN:                             return loginResponse(httpStatus);
      case DEVICE_TOKEN_LOGIN:                return deviceTokenLoginResponse(httpStatus);
      case ANONYMOUSLOGIN:                    return anonymousLoginResponse(httpStatus);
      case REGISTERMOBILE:                    return registerMobileResponse(httpStatus);
      case ANONYMOUSREGISTER:                 return anonymousRegisterResponse(httpStatus);
      // The game-list, notification, claimable-values and transactions types in this switch have
      // no cheat mapping in populateSessionStore.
      case LAST_PLAYED_GAMES:                 return lastPlayedGamesResponse(httpStatus);
      case FAVOURITE_GAMES_GET:               return favouriteGamesGetResponse(httpStatus);
      case FAVOURITE_GAMES_SET:               return favouriteGamesSetResponse(httpStatus);
      case FAVOURITE_GAMES_DELETE:            return favouriteGamesDeleteResponse(httpStatus);
      case MOST_PLAYED_GAMES:                 return mostPlayedGamesResponse(httpStatus);
      case NOTIFICATIONS_COUNT:               return notificationsCountResponse(httpStatus);
      case NOTIFICATIONS_GET:                 return notificationsGetResponse(httpStatus);
      case NOTIFICATIONS_SET:                 return notificationsSetResponse(httpStatus);
      case PAYMENT_STATISTICS:                return paymentStatisticsResponse(httpStatus);
      case TIME_BONUS_VALUES:                 return timeBonusValuesResponse(httpStatus);
      case TIME_BONUS_COLLECT:                return timeBonusCollectResponse(httpStatus);
      case JACKPOTS:                          return jackpotsResponse(httpStatus);
      case DAILY_BONUS_COLLECT:               return dailyBonusCollectResponse(httpStatus);
      case DAILY_BONUS_VALUES:                return dailyBonusValuesResponse(httpStatus);
      case SHOP_BONUS_VALUES:                 return shopBonusValuesResponse(httpStatus);
      case SHOP_BONUS_COLLECT:                return shopBonusCollectResponse(httpStatus);
      case CLAIMABLE_BONUSES_VALUES:          return claimableBonusValuesResponse(httpStatus);
      case CLAIMABLE_BONUSES_CLAIM_BONUS:     return claimableBonusClaimResponse(httpStatus);
      case XP_LEVEL_DETAILS:                  return xpLevelDetailsResponse(httpStatus);
      case COINPACKS:                         return coinpacksResponse(httpStatus);
      case TIMED_COINPACKS:                   return timedCoinpacksResponse(httpStatus);
      case TRANSACTIONSFUN:                   return transactionsFunResponse(httpStatus);
      case VIP_STATUS:                        return vipStatusResponse(httpStatus);
      case VIP_LOGIN:                         return vipLoginResponse(httpStatus);
      case CONSENT_GET:                       return consentGetResponse(httpStatus);
      case CONSENT_SET:                       return consentSetResponse(httpStatus);
      case MARKETING_SETTINGS_GET:            return marketingSettingsGetResponse(httpStatus);
      case MARKETING_SETTINGS_SET:            return marketingSettingsSetResponse(httpStatus);
      case PLAYER_PACKAGES:                   return playerPackagesResponse(httpStatus);
      case STAMP_CARD:                        return stampCardResponse(httpStatus);
      // @formatter:on

      default:
        return null;
    }
  }

  /**
   * RegisterGuest reaches this builder; since populateSessionStore passes 400, that path always
   * takes the else branch and skips MockResponses.
   */
  private static MockResponse anonymousRegisterResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.ANONYMOUSREGISTER, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Backs the Register cheat; only a direct call with exactly 200 gets the MockResponses body,
   * while 500 would give the failure object.
   */
  private static MockResponse registerMobileResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.REGISTERMOBILE, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * AutoLoginGuest lands here rather than on loginResponse; a failing call passes the given status
   * on, so 400 stays 400.
   */
  private static MockResponse anonymousLoginResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.ANONYMOUSLOGIN, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * The AutoLogin cheat is served by this device-token builder.
   */
  private static MockResponse deviceTokenLoginResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.DEVICE_TOKEN_LOGIN, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Backs the Login cheat; each failing call passes a newly created empty Hashtable as the header
   * table.
   */
  private static MockResponse loginResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.LOGIN, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * FreeSpinsPacks is served here through PLAYER_PACKAGES.
   */
  private static MockResponse playerPackagesResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.PLAYER_PACKAGES, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * NewsletterSet resolves to this builder through MARKETING_SETTINGS_SET.
   */
  private static MockResponse marketingSettingsSetResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.MARKETING_SETTINGS_SET, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * NewsletterGet resolves here; the type passed to responseFor matches the case that chose this
   * method, as in every builder.
   */
  private static MockResponse marketingSettingsGetResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.MARKETING_SETTINGS_GET, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Backs ConsentSet; the success test is exact equality with 200, so other 2xx codes get the
   * failure object.
   */
  private static MockResponse consentSetResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.CONSENT_SET, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Backs ConsentGet; like all builders it passes null as the second argument to responseFor.
   */
  private static MockResponse consentGetResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.CONSENT_GET, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * ClaimableBonusClaim maps here; the matching values type has a builder of its own but no cheat.
   */
  private static MockResponse claimableBonusClaimResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.CLAIMABLE_BONUSES_CLAIM_BONUS, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * No cheat maps to CLAIMABLE_BONUSES_VALUES, so this builder runs only through direct
   * getMockSessionResponse calls.
   */
  private static MockResponse claimableBonusValuesResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.CLAIMABLE_BONUSES_VALUES, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * NOTIFICATIONS_SET has no cheat mapping and is reached only by direct lookups.
   */
  private static MockResponse notificationsSetResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.NOTIFICATIONS_SET, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Reached only by direct lookups for NOTIFICATIONS_COUNT; a 200 call returns whatever
   * MockResponses supplies for that type.
   */
  private static MockResponse notificationsCountResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.NOTIFICATIONS_COUNT, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Direct lookups only; the failure branch is identical to every other builder, differing only in
   * the status passed in.
   */
  private static MockResponse notificationsGetResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.NOTIFICATIONS_GET, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * LAST_PLAYED_GAMES has no cheat mapping, so populateSessionStore never registers it.
   */
  private static MockResponse lastPlayedGamesResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.LAST_PLAYED_GAMES, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Favourite-games get, set and delete each have a builder but no cheat, so none of them is
   * registered by populateSessionStore.
   */
  private static MockResponse favouriteGamesGetResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.FAVOURITE_GAMES_GET, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Set request for favourites; 200 yields the MockResponses body for FAVOURITE_GAMES_SET.
   */
  private static MockResponse favouriteGamesSetResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.FAVOURITE_GAMES_SET, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Delete request for favourites; a non-200 status such as 404 is passed into the failure object.
   */
  private static MockResponse favouriteGamesDeleteResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.FAVOURITE_GAMES_DELETE, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * MOST_PLAYED_GAMES is served only through direct calls.
   */
  private static MockResponse mostPlayedGamesResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.MOST_PLAYED_GAMES, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * TRANSACTIONSFUN is served only through direct calls; no cheat names it.
   */
  private static MockResponse transactionsFunResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.TRANSACTIONSFUN, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * The PaymentStats cheat maps here.
   */
  private static MockResponse paymentStatisticsResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.PAYMENT_STATISTICS, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * TimedBonusValues maps here; its 400 registration yields the failure object.
   */
  private static MockResponse timeBonusValuesResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.TIME_BONUS_VALUES, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * TimedBonusClaim maps to TIME_BONUS_COLLECT and is served here.
   */
  private static MockResponse timeBonusCollectResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.TIME_BONUS_COLLECT, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * ShopBonusValues maps here.
   */
  private static MockResponse shopBonusValuesResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.SHOP_BONUS_VALUES, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * ShopBonusClaim maps to SHOP_BONUS_COLLECT and is served here.
   */
  private static MockResponse shopBonusCollectResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.SHOP_BONUS_COLLECT, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Backs the Jackpots cheat.
   */
  private static MockResponse jackpotsResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.JACKPOTS, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * DailyBonusClaim maps to DAILY_BONUS_COLLECT and is served here.
   */
  private static MockResponse dailyBonusCollectResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.DAILY_BONUS_COLLECT, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * DailyBonusValues maps here.
   */
  private static MockResponse dailyBonusValuesResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.DAILY_BONUS_VALUES, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * XpDetails maps to XP_LEVEL_DETAILS and is served here.
   */
  private static MockResponse xpLevelDetailsResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.XP_LEVEL_DETAILS, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * TimedCoinpacks maps here; Coinpacks has the separate builder below.
   */
  private static MockResponse timedCoinpacksResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.TIMED_COINPACKS, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Backs the Coinpacks cheat.
   */
  private static MockResponse coinpacksResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.COINPACKS, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Backs the VipStatus cheat.
   */
  private static MockResponse vipStatusResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.VIP_STATUS, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * Backs VipLogin; its 400 registration does not consult MockResponses at all.
   */
  private static MockResponse vipLoginResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.VIP_LOGIN, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

  /**
   * StampCard maps here, the last type in the dispatch switch.
   */
  private static MockResponse stampCardResponse(final int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponses.responseFor(RequestType.STAMP_CARD, null);
    } else {
      return new MockResponse(null, new Hashtable<String, String>(), httpStatus);
    }
  }

}
