package irc;

/**
 * Tells IRCBot whether to remove a handler and whether to continue along the handler chain.
 */
public enum HandledResponse {
	KILL, // Returned handler needs to be removed by main IRCBot class
	PASS, // Returned handler is finished processing and can be passed over. If this is the returned response type, there are other handlers in the chain that will process this command
	BREAK, // Returned handler is unfinished and will not progress to different handlers in the chain
	RETURN, // Returned handler is finished, but leaves the command unhandled
}
