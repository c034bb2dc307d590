/*
 * Serializable node of a context tree. getLabel prefers a non-empty displayName and otherwise
 * returns contextName, so a displayName of "" yields contextName.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

// --------------
// Json models Context
// --------------

public class ContextNode implements Serializable
{
	public String contextName;
	public String displayName;

	public ArrayList<ContextNode> subcontexts;
	public String getLabel() { if( displayName != null && !displayName.isEmpty()) return displayName; else return contextName; }
}
