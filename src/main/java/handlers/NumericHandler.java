package handlers;

import irc.HandledResponse;
import irc.IRCBot;

import java.util.List;

import numeric.Numeric;

/**
 * Handles numeric replies, receiving the reply code already parsed into a Numeric instead of a raw
 * string.
 */
public interface NumericHandler {
	// Return HandledResponse.KILL if this was the final response handler for the request
	HandledResponse handle(IRCBot bot, Numeric numeric, List<String> params);
}
