/*
 * Callback that decides whether a game id is accepted, given an ImpressionsStore.
 */
package unnamed;

public interface ResultFilter {
    boolean accepts(int gameId, ImpressionsStore imp);
}
