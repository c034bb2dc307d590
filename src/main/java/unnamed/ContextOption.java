/*
 * Plain holder for one selectable option; new instances start hidden and unselected.
 */
package unnamed;

public class ContextOption
{
	public String label;
	public String value;
	public boolean enabled;
	public boolean visible;
	public boolean selected;

	public ContextOption()
	{
		visible = false;
		selected = false;
	}
}
