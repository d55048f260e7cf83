/*
 * Gives a response handler a deadline: messages before it go to handleWithoutTimeout, while the
 * first message after it triggers onTimeout, drops the handler from the bot and passes that
 * message on.
 */
package handlers;

import irc.HandledResponse;
import irc.IRCBot;

import java.util.List;
import java.util.Map;

public abstract class TimeoutResponseHandler implements ResponseHandler {
	private final long end;

	public TimeoutResponseHandler(long timeout) {
		// Deadline in epoch milliseconds; a timeout of 0 makes every later message count as timed
		// out.
		end = System.currentTimeMillis() + timeout;
	}

	public abstract void onTimeout();

	public abstract HandledResponse handleWithoutTimeout(IRCBot bot, String command, Map<String, Object> tags, String source, List<String> params);

	@Override
	public HandledResponse handle(IRCBot bot, String command, Map<String, Object> tags, String source, List<String> params) {
		if (System.currentTimeMillis() < end) {
			return handleWithoutTimeout(bot, command, tags, source, params);
		}
		onTimeout();
		bot.handlers.remove(this);
		return HandledResponse.PASS;
	}
}
