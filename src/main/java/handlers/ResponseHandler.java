package handlers;

import irc.HandledResponse;
import irc.IRCBot;

import java.util.List;
import java.util.Map;

/**
 * Handles a raw reply, receiving its command string, message tags, source and parameters.
 */
public interface ResponseHandler {
	// Return HandledResponse.KILL if this was the final response handler for the request
	HandledResponse handle(IRCBot bot, String command, Map<String, Object> tags, String source, List<String> params);
}
