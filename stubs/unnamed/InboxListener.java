package unnamed;


/** Stand-in for the push SDK's inbox listener (the code calls none of its members). */
public interface InboxListener {
}
