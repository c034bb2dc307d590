/*
 * Builds the GET request that starts a game: the parent's URL is extended with /<mode>/<gameId>
 * and the optional clientTech, clientType and freeSpinsPackageId query parameters, and the token
 * goes in the X-nrgs-token header. The constructor is private, so instances come only from
 * GameStartRequestBuilder, which fixes gameId, mode and token at creation, gathers the optional
 * values through chained setters and checks the mode in build().
 */
package unnamed;

public class GameStartRequest extends NrgsGetRequest {
    private GameStartRequest(int gameId, BalanceType gameMode,
    						 String clientTech, String clientType,
    						 String token, String pckg) {
            super("startGame", "v1");

            // Create game start url
            String newUrl = getUrl();
            // build() rejects a null mode, so through it this path segment is always appended.
            if (gameMode != null) newUrl += "/"+gameMode.toString()+"/"+gameId;
            
            // separatorFor returns "?" while the URL has no query yet and "&" after; e.g.
            // <base>/<mode>/7 becomes <base>/<mode>/7?clientTech=a, then ...&clientType=b.
            if (clientTech != null) newUrl += UrlSeparators.separatorFor(newUrl) + "clientTech=" + clientTech;
            if (clientType != null) newUrl += UrlSeparators.separatorFor(newUrl) + "clientType=" + clientType;
            
            // An empty package id is skipped like null, whereas clientTech and clientType are
            // appended even when empty.
            if (pckg != null && pckg.length() > 0) {
        	   newUrl += UrlSeparators.separatorFor(newUrl) + "freeSpinsPackageId=" + pckg;
            }

           setUrl(newUrl);
           addHeader("X-nrgs-token", token);
    }

    public static GameStartRequestBuilder newBuilder(int gameId, BalanceType gameMode, String token){
        return new GameStartRequestBuilder(gameId, gameMode, token);
    }

    public static class GameStartRequestBuilder {

        private final int gameId;
        private final BalanceType gameMode;
        private final String token;

        private String clientTech;
        private String clientType;
        private String freeSpinsPackageId;

        public GameStartRequestBuilder(int gameId, BalanceType gameMode, String token) {
            this.gameId = gameId;
            this.gameMode = gameMode;
            this.token = token;
        }

        public GameStartRequestBuilder setClientTech(String clientTech){
            this.clientTech = clientTech;
            return this;
        }

        public GameStartRequestBuilder setClientType(String clientType){
            this.clientType = clientType;
            return this;
        }

        public GameStartRequestBuilder setFreeSpinsPackageId(String freeSpinsPackageId){
            this.freeSpinsPackageId = freeSpinsPackageId;
            return this;
        }

        /**
         * gameMode is the only checked value; gameId 0 and a null token pass through to the
         * request unchecked.
         */
        public GameStartRequest build(){
            if(gameMode == null){
                throw new IllegalArgumentException("gameMode is mandatory");
            }
            return new GameStartRequest(gameId, gameMode, clientTech, clientType,
                    token, freeSpinsPackageId);
        }
    }
}
