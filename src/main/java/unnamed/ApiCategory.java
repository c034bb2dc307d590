/*
 * Server categories that the request classes pass to setServer, such as social, vip and payments.
 */
package unnamed;

public enum ApiCategory
{
    nrgs(),
    social(),
    vip(),
    freespins,
    boosters,
    game_sessions,
    payments;
}
