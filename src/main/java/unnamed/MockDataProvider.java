/*
 * Turns the mocked-response cheats into per-endpoint overrides on MobileCoreService. populateStore
 * maps each cheat entry to one or more CacheTarget values, asks getMockResponse for a PendingCall
 * at a chosen status, and registers the entry's enabled flag plus the response path and status.
 * getMockResponse picks a builder per target: most return the MockResponseFactory body for 200 and
 * a fixed body with an empty header table otherwise, while the races and user-score builders
 * assemble their JSON text here for any status.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Hashtable;

import unnamed.AppCheats.MockedResponse;
import unnamed.MobileCoreService.CacheTarget;

public class MockDataProvider {

  /**
   * Inject the enabled mocked responses into MobileCoreService for each matching endpoint
   *
   * @param mcs           to store endpoint-API mappings at
   * @param startupParams cheats holding the mocked network responses
   */
  public static void populateStore(final MobileCoreService mcs, final AppCheats startupParams) {

    // A null array registers nothing, and null elements are skipped.
    final MockedResponse[] mockedNetworkResponses = startupParams.getMockedNetworkResponses();
    if (mockedNetworkResponses != null) {
      for (final MockedResponse MockedResponse : mockedNetworkResponses) {
        if (MockedResponse != null) {
          CacheTarget endpoint = null;

          // Entries without a case keep endpoint null and register nothing; AppNews is served
          // through TRANSLATIONS.
          switch (MockedResponse) {

            case AppNews:
              endpoint = CacheTarget.TRANSLATIONS;
              break;

            case AtPlayData:
              endpoint = CacheTarget.AT_PLAY_DATA;
              break;

            case RacesGet:
              endpoint = CacheTarget.RACES;
              break;

            case LeaderboardNotification:
              endpoint = CacheTarget.USER_NOTIFICATION;
              break;

            // This entry registers three targets at status 200 and leaves endpoint null, so the
            // 400 registration below does not run for it.
            case LeaderboardHaulOfHades:

              storeMockResponse(mcs, MockedResponse, CacheTarget.RACES, 200);
              storeMockResponse(mcs, MockedResponse, CacheTarget.RACE_SCORE, 200);
              storeMockResponse(mcs, MockedResponse, CacheTarget.USER_SCORE, 200);

              break;

            case GenericRewardClaim:
              endpoint = CacheTarget.GENERIC_REWARD_CLAIM;
              break;

            default:
              break;

          }

          if (endpoint != null) {
            // Every other mapped entry is registered at 400; for example GenericRewardClaim gets a
            // PendingCall with body "{}" and status 400.
            storeMockResponse(mcs, MockedResponse, endpoint, 400);
          }

        }
      }
    }
  }

  private static void storeMockResponse(final MobileCoreService mcs, MockedResponse MockedResponse, CacheTarget endpoint, int httpStatus) {
    final PendingCall response = getMockResponse(endpoint, httpStatus, null);

    mcs.setForced(endpoint, MockedResponse.enabled);
    // The path falls back to "" when getMockResponse returns null, which happens for AT_PLAY_DATA
    // because it has no case there.
    mcs.setOverride(endpoint, response != null ? response.path : "", httpStatus);
  }

  public static PendingCall getMockResponse(CacheTarget endpoint, int httpStatus, Object params) {

    switch (endpoint) {
      case APP_SETTINGS:
        return appSettingsResponse(httpStatus);

      case GAMES:
        return gamesResponse(httpStatus);

      case TRANSLATIONS:
        return translationsResponse(httpStatus);

      case USER_NOTIFICATION:
        return userNotificationResponse(httpStatus);

      case RACES:
        return racesResponse(httpStatus);

      case RACE_SCORE:
        return raceScoreResponse(httpStatus);

      case USER_SCORE:
        return userScoreResponse(httpStatus);

      case GENERIC_REWARD_CLAIM:
        return genericRewardClaimResponse(httpStatus);

      default:
        return null;
    }

  }


  private static PendingCall genericRewardClaimResponse(int httpStatus) {
    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponseFactory.forEndpoint(CacheTarget.GENERIC_REWARD_CLAIM, null);
    } else {
      // Failures here carry "{}" as the body, as in userNotificationResponse, while the games,
      // app-settings and translations builders use an empty string.
      return new PendingCall("{}", new Hashtable<String, String>(), httpStatus);
    }
  }

  /** Helper method to format a timestamp for the ISO 8601 API format */
  public static String formatIsoTime(final long timestamp) {
    // The pattern writes a literal T and Z; which zone the digits are in is decided by
    // DateUtils.formatWithZone.
    return DateUtils.formatWithZone(new Date(timestamp), "yyyy-MM-dd'T'HH:mm:ss'Z'");
  }


  private static PendingCall userNotificationResponse(int httpStatus) {

    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponseFactory.forEndpoint(CacheTarget.USER_NOTIFICATION, null);
    } else {
      return new PendingCall("{}", new Hashtable<String, String>(), httpStatus);
    }
  }

  private static PendingCall gamesResponse(int httpStatus) {

    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponseFactory.forEndpoint(CacheTarget.GAMES, null);
    } else {
      return new PendingCall("", new Hashtable<String, String>(), httpStatus);
    }
  }

  private static PendingCall appSettingsResponse(int httpStatus) {

    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponseFactory.forEndpoint(CacheTarget.APP_SETTINGS, null);
    } else {
      return new PendingCall("", new Hashtable<String, String>(), httpStatus);
    }
  }

  private static PendingCall translationsResponse(int httpStatus) {

    if (httpStatus == HttpURLConnection.HTTP_OK) {
      return MockResponseFactory.forEndpoint(CacheTarget.TRANSLATIONS, null);
    } else {
      return new PendingCall("", new Hashtable<String, String>(), httpStatus);
    }
  }


  private static PendingCall racesResponse(int httpStatus) {

    // The race opens 45 s ahead and closes 110 s after it opens, so it lasts 110 s. It is rebuilt
    // on every call, so each call moves the window.
    long now = new Date().getTime();
    // With now = T, startTime is T + 45000 ms and endTime is T + 45000 + 110000 = T + 155000 ms.
    long timeBeforeStart = 45000L;
    long duration = 110000L;

    StringBuilder json = new StringBuilder();

    json.append("[\n");
    json.append("  {\n");
    // The single race in the array has id 9999 and lists one game, 1225.
    json.append("    \"id\": 9999,\n");
    json.append("    \"startTime\": \"").append(formatIsoTime(now + timeBeforeStart)).append("\",\n");
    json.append("    \"endTime\": \"").append(formatIsoTime(now + timeBeforeStart + duration)).append("\",\n");
    json.append("    \"allGamesIncluded\": false,\n");
    json.append("    \"raceType\": \"STANDARD_RACE\",\n");
    json.append("    \"rewardFunMoney1\": 3,\n");
    json.append("    \"rewardFunMoney2\": 2,\n");
    json.append("    \"rewardFunMoney3\": 1,\n");
    json.append("    \"rewardFreespins1\": null,\n");
    json.append("    \"rewardFreespins2\": null,\n");
    json.append("    \"rewardFreespins3\": null,\n");
    json.append("    \"rewardFreespinsGameId1\": null,\n");
    json.append("    \"rewardFreespinsGameId2\": null,\n");
    json.append("    \"rewardFreespinsGameId3\": null,\n");
    json.append("    \"games\": [\n");
    json.append("      1225\n");
    json.append("    ]\n");
    json.append("  }");

    json.append("]");

    // The body does not depend on the status, so the 200 registration from LeaderboardHaulOfHades
    // gets this race list with status 200.
    return new PendingCall(json.toString(), new Hashtable<String, String>(), httpStatus);
  }


  private static PendingCall raceScoreResponse(int httpStatus) {

    // Unlike the other builders, this one does not branch on 200 and hands the status straight to
    // MockResponseFactory.
    return MockResponseFactory.forEndpoint(CacheTarget.RACE_SCORE, httpStatus);
  }

  /**
   * The body is the same fixed JSON for any status; only the status of the PendingCall follows the
   * argument.
   */
  private static PendingCall userScoreResponse(int httpStatus) {
    StringBuilder json = new StringBuilder();

    json.append("{\n");
    json.append("  \"userId\": 1,\n");
    json.append("  \"raceId\": 3,\n");
    json.append("  \"score\": 43,\n");
    json.append("  \"userName\": \"N/A\",\n");
    json.append("  \"rank\": 1234567,\n");
    json.append("  \"userIdBefore\": 0,\n");
    json.append("  \"userIdAfter\": 0,\n");
    json.append("  \"userScoreBefore\": 6543,\n");
    json.append("  \"userScoreAfter\": 456789,\n");
    json.append("  \"userNameBefore\": \"Example****er Player\",\n");
    json.append("  \"userNameAfter\": \"Another Test Player\"\n");
    json.append("}");

    return new PendingCall(json.toString(), new Hashtable<String, String>(), httpStatus);
  }
}
