package unnamed;

import java.util.Hashtable;

public class GameStartResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new GameStartResponse(response, headers, statusCode);
        }
    };

    public String gameStartUrl;
    public Hashtable params;
    public BlockReason gameCode;

    public GameStartResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        // Each field is set only on an ok status and when its key is present, tested ignoring
        // case; otherwise it stays null. The code string is mapped through BlockReason.fromString.
        if (status.isOk()) {
            if (!isMissingIgnoreCase("gameStartUrl")) gameStartUrl = getString("gameStartUrl");
            if (!isMissingIgnoreCase("params")) {
                params = getHashtable("params");
            }
            if (!isMissingIgnoreCase("code")) {
                String code = getString("code");
                gameCode = BlockReason.fromString(code);
            }
        }
    }
}
