/*
 * Base that turns a sessions array into GameSessionData objects, each with a nested game,
 * participants and users. Each helper points the inherited getters at the hashtable it reads by
 * calling initValues, so parseSession restores its own table before it reads further. Currency
 * fields are read only when isLocalData is true. The constructor parses nothing; sessions stays
 * null until parseSessions runs.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class SessionListParser extends BaseResponse {

    public List<GameSessionData> sessions;

    /**
     * Builds a new sessions list on every call; when the sessions key is missing it returns the
     * field unchanged, which is null on a fresh object.
     */
    protected List<GameSessionData> parseSessions(boolean isLocalData) {
        final Vector sessionsList = getVector2("sessions", (Vector) null);
        GameSessionData session;
        if (sessionsList != null) {
            int size = sessionsList.size();
            sessions = new Vector<GameSessionData>();
            for (int i = 0; i < size; i++) {
                session = parseSession(sessionsList.get(i), isLocalData);
                // Once the status stops being successful, the remaining entries are still parsed
                // but dropped.
                if (session != null && status.isSuccessful()) {
                    sessions.add(session);
                }
            }
        }
        return sessions;
    }

    private GameSessionData parseSession(Object entry, boolean isLocalData) {
        Hashtable tmpHash;
        GameSessionData session = null;
        // A non-hashtable entry gives null, and parseSessions skips it.
        if (entry instanceof Hashtable) {
            tmpHash = (Hashtable) entry;
            initValues(tmpHash);
            session = new GameSessionData();
            if (isLocalData) {
                session.currency = getString2("currencyCode", (String) null);
                session.currencySign = getString2("currencySign", (String) null);
            }
            session.type = getString2("sessionType", (String) null);
            session.id = getLong("id", (Long) null);
            session.startTime = getString2("startDate", (String) null);
            session.endTime = getString2("finishDate", (String) null);
            session.status = getString2("state", (String) null);
            session.reviewType = getString2("reviewType", (String) null);
            session.reviewTarget = getString2("reviewTarget", (String) null);
            session.sessionDetailsType = getString2("sessionDetailsType", (String) null);
            session.sessionDetailsTarget = getString2("sessionDetailsTarget", (String) null);
            session.result = getString2("result", (String) null);
            session.countPlayed = getInt2("countPlayed", (Integer) null);
            session.totalBet = getDouble("totalStake", (Double) null);
            session.totalWin = getDouble("totalWin", (Double) null);
            // The game table is taken from the session table; parseGame then switches the getters
            // to it if it is non-empty.
            final NrgsGame game = parseGame(getHashtable("game", (Hashtable) null));
            if (game != null) {
                session.game = game;
            } else {
                // parseGame returned null, possibly after switching tables, so the session table
                // is restored before falling back to a bare gameId; {gameId: 5} without a game
                // object gives a game holding only id 5.
                initValues(tmpHash);
                final Integer id = getInt2("gameId", (Integer) null);
                if (id != null) {
                    NrgsGame tempGame = new NrgsGame();
                    tempGame.gameId = id;
                    session.game = tempGame;
                }
            }
            // parseGame switched the values to the game table, so go back to the session
            initValues(tmpHash);
            session.participants = parseParticipants(getVector2("participants", (Vector) null));
        }
        return session;
    }

    private NrgsGame parseGame(final Object entry) {
        NrgsGame game = null;
        Hashtable gameHash;
        if (entry instanceof Hashtable) {
            gameHash = (Hashtable) entry;
            // An empty game table, or one without gameId, gives null, which sends parseSession to
            // its gameId fallback.
            if (gameHash.size() > 0) {
                initValues(gameHash);
                if (!isMissingIgnoreCase("gameId")) {
                    game = new NrgsGame();
                    game.gameId = getInt2("gameId");
                    game.title = getString2("gameName", (String) null);
                }
            }
        }
        return game;
    }

    private List<GameRoundSettings> parseParticipants(Vector roundsVector) {
        Vector<GameRoundSettings> participants = null;
        GameRoundSettings participant;
        // A missing or empty vector gives null, not an empty list.
        if (roundsVector != null && roundsVector.size() > 0) {
            int items = roundsVector.size();
            participants = new Vector<GameRoundSettings>();
            for (int i = 0; i < items; i++) {
                participant = parseParticipant(roundsVector.get(i));
                // Null results from non-hashtable entries are added too, so positions match the
                // source vector.
                participants.add(participant);
            }
        }
        return participants;
    }

    private GameRoundSettings parseParticipant(Object entry) {
        GameRoundSettings participant = null;
        Hashtable participantHash;
        User user;
        if (entry instanceof Hashtable) {
            participantHash = (Hashtable) entry;
            initValues(participantHash);
            participant = new GameRoundSettings();
            participant.isWinner = getBoolean("isWinner", (Boolean) null);
            participant.isDisconnected = getBoolean("isDisconnected", (Boolean) null);
            participant.teamIndex = getInt2("teamIndex", (Integer) null);
            participant.totalPoints = getDouble("totalPoints", (Double) null);
            participant.strengthChange = getInt2("strengthChange", (Integer) null);
            // The user is read last, so the getters end on the user table; parseSession reads
            // nothing after this.
            user = parseUser(getHashtable("user", (Hashtable) null));
            participant.user = user;
        }
        return participant;
    }

    /**
     * A missing user table gives a null user; userId is read as a Double.
     */
    private User parseUser(Object entry) {
        User user = null;
        Hashtable userHash;
        if (entry instanceof Hashtable) {
            userHash = (Hashtable) entry;
            initValues(userHash);
            user = new User();
            user.nickname = getString2("nickname", (String) null);
            user.userId = getDouble("userId", (Double) null);
            user.firstName = getString2("firstName", (String) null);
            user.lastNameFirstLetter = getString2("lastNameFirstLetter", (String) null);
            user.isMale = getBoolean("isMale", (Boolean) null);
            user.nicknameMasked = getString2("nicknameMasked", (String) null);
        }
        return user;
    }

    /**
     * Only hands the data to the base class; nothing is parsed here.
     */
    protected SessionListParser(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
    }

}
