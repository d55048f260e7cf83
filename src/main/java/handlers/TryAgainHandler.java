/*
 * Resends its stored command whenever the server answers 263, and lets every other reply pass on
 * to later handlers.
 */
package handlers;

import irc.HandledResponse;
import irc.IRCBot;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class TryAgainHandler extends TimeoutResponseHandler {
	public String command;

	public TryAgainHandler(String command) {
		super(5000L);

		this.command = command;
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public HandledResponse handleWithoutTimeout(IRCBot bot, String command, Map<String, Object> tags, String source, List<String> params) {
		// 263 = RPL_TRYAGAIN: resend the original command
		if (command.equals("263")) {
			try {
				// A fresh handler watches the resend, because returning KILL has this one removed
				// from the chain.
				bot.send(this.command, new TryAgainHandler(this.command));
			} catch (IOException e) {
				e.printStackTrace();
			}

			return HandledResponse.KILL;
		}

		return HandledResponse.PASS;
	}
}
