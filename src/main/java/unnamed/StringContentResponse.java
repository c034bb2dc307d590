/*
 * Exposes a non-JSON body as a string. The handler wraps such bodies under "__content__", and this
 * response copies that value into content.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A content response for non json content.
 */
public class StringContentResponse extends ApiResponse {

    public static final ResponseFactory<Hashtable> CONTENT_FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int status) {
            return new StringContentResponse(data,headers,status);
        }
    };

    public String content;

    public StringContentResponse(Hashtable data, Hashtable headers, int status) {
        super(data, headers, status);
        if(this.status.isSuccess()){
            // Set only on success; on failure content stays null.
            content = getString2("__content__");
        }
    }
}
