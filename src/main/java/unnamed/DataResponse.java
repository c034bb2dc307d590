/*
 * Response type that keeps the parsed value table, headers and status code as BaseResponse stores
 * them, with no fields of its own.
 */
package unnamed;

import java.util.Hashtable;

public class DataResponse extends BaseResponse
{
    /**
     * Factory handed to the request layer so it can build this response from the parsed table, the
     * headers and the status code.
     */
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>()
    {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode)
        {
            return new DataResponse(values, headers, statusCode);
        }
    };

    public DataResponse(Hashtable values, Hashtable headers, int statusCode)
    {
        super(values, headers, statusCode);
    }

}
