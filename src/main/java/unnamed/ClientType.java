/*
 * Client platforms with lowercase strings returned by toString. There is no reverse lookup.
 */
package unnamed;

public enum ClientType
{
    HTML5("html5"),
    JAVA("java"),
    FLASH("flash");
    
    private final String value;
    
    ClientType(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.value;
    }
}
