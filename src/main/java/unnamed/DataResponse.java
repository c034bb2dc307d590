package unnamed;

import java.util.Hashtable;

/**
 * Adds no fields, for calls that need only the status and the raw values kept by BaseResponse.
 */
public class DataResponse extends BaseResponse
{
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>()
    {
        @Override
        public ResponseStatus create(Hashtable object, Hashtable headers, int statusCode)
        {
            return new DataResponse(object, headers, statusCode);
        }
    };

    public DataResponse(Hashtable object, Hashtable headers, int statusCode)
    {
        super(object, headers, statusCode);
    }

}
