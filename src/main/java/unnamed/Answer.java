/*
 * Holds one parsed reply: its text, emotion, matched standard question and related FAQ strings.
 */
package unnamed;

import java.util.ArrayList;

public class Answer
{
	public String emotion = "";
	public ArrayList<String> faqs = new ArrayList<String>();
	public String response = "";
	public String standardQuestion = "";
}
