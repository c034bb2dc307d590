package unnamed;

/**
 * The name ThemeConfig uses for the help desk's JsonHelper.
 */
public class JsonUtils extends JsonHelper {
}
