package unnamed;

import java.util.Hashtable;

class ErrorResponse extends BaseResponse {
    /**
     * Error details joined from the "errors" field.
     */
    private String errorDetail;

    ErrorResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        // Joined once at construction from the "errors" object.
        errorDetail = ResponseParsers.joinErrorMessages(getHashtable("errors", (Hashtable) null));
    }

    /**
     * Returns the error details, or else the message.
     */
    @Override
    public String checkValues() {
        // When no error details exist, this falls back to message, then errorMessage.
        if (errorDetail != null) {
            return errorDetail;
        }
        return super.checkValues();
    }
}
