/*
 * Holds a named canned response with its parameter table and a count, all set once through the
 * constructor.
 */
package unnamed;

import java.util.Hashtable;

public class MockResponse
{
    public String name;
    public int count;
    public Hashtable params;

    public MockResponse(String name, Hashtable params, int count)
    {
        this.name = name;
        this.count = count;
        this.params = params;
    }


}
