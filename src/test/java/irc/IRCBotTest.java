/*
 * Drives IRCBot from canned input lines and a byte buffer for output, recording each message that
 * reaches the default command so every test can check what got through and in what order.
 */
package irc;

import static org.junit.Assert.assertEquals;

import handlers.TimeoutResponseHandler;
import handlers.TryAgainHandler;

import java.io.*;
import java.util.*;

import numeric.Numeric;
import org.junit.Test;

public class IRCBotTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final List<String> defaults = new ArrayList<>();

	private IRCBot bot(String... lines) {
		IRCBot bot = new IRCBot(new ByteArrayInputStream(String.join("\r\n", lines).getBytes()), out);
		bot.defaultCommand = (self, command, tags, source, params) -> defaults.add(command + tags + source + params);
		return bot;
	}

	@Test
	public void messagesReachCommandOrDefaultAndBadLinesAreSkipped() throws Exception {
		IRCBot bot = bot("@id=a\\sb\\:c\\\\;flag :nick PRIVMSG #channel :hello there", ":only.source", "PING token :");
		bot.commands.put("PING", (self, tags, source, params) -> defaults.add("PING " + params));
		bot.run();

		// The line with no command fails to parse and is skipped, and the PING's empty trailing
		// parameter survives as an empty string.
		assertEquals(List.of("PRIVMSG{flag=true, id=a b;c\\}nick[#channel, hello there]", "PING [token, ]"), defaults);
	}

	@Test
	public void tryAgainResendsOn263() throws Exception {
		IRCBot bot = bot("263 LIST", "NOTICE");
		bot.send("LIST", new TryAgainHandler("LIST"));
		bot.run();

		// The handler resends LIST after the 263 reply, and that reply does not reach the default
		// command.
		assertEquals("LIST\r\nLIST\r\n", out.toString());
		assertEquals(List.of("NOTICE{}null[]"), defaults);
	}

	@Test
	public void timedOutHandlerLetsMessagesGoOn() throws Exception {
		IRCBot bot = bot("NOTICE", "NOTICE");
		// A zero timeout has already expired when the first line arrives, so that line records the
		// timeout and removes the handler, and both NOTICEs reach the default.
		bot.send("LIST", new TimeoutResponseHandler(0) {
			public void onTimeout() {
				defaults.add("timeout");
			}

			public HandledResponse handleWithoutTimeout(IRCBot bot, String command, Map<String, Object> tags, String source, List<String> params) {
				return HandledResponse.BREAK;
			}
		});
		bot.run();

		assertEquals(List.of("timeout", "NOTICE{}null[]", "NOTICE{}null[]"), defaults);
	}

	@Test
	public void numericHandlerSeesRepliesUntilKilled() throws Exception {
		IRCBot bot = bot("NOTICE", "311 nick", "318 nick", "318 nick");
		bot.send("WHOIS", (self, numeric, params) -> {
			defaults.add(numeric + " " + params);
			return numeric == Numeric.RPL_WHOISUSER ? HandledResponse.BREAK : HandledResponse.KILL;
		});
		bot.run();

		// The first NOTICE passes the numeric wrapper, 311 returns BREAK, the first 318 returns
		// KILL and is swallowed, and only the second 318 reaches the default.
		assertEquals(List.of("NOTICE{}null[]", "RPL_WHOISUSER [nick]", "RPL_ENDOFWHOIS [nick]", "318{}null[nick]"), defaults);
	}
}
