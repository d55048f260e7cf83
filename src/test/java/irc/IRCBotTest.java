package irc;

import static org.junit.Assert.assertEquals;

import handlers.TimeoutResponseHandler;
import handlers.TryAgainHandler;

import java.io.*;
import java.util.*;

import org.junit.Test;

public class IRCBotTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final List<String> defaults = new ArrayList<>();

	// A bot that reads the given lines and records what reaches its Default
	private IRCBot bot(String... lines) {
		IRCBot bot = new IRCBot(new ByteArrayInputStream(String.join("\r\n", lines).getBytes()), out);
		bot.defaultCommand = (self, command, tags, source, params) -> defaults.add(command + " " + tags + " " + source + " " + params);
		return bot;
	}

	@Test
	public void messagesReachTheirCommandOrTheDefaultAndBadLinesAreSkipped() throws Exception {
		IRCBot bot = bot("@id=a\\sb\\:c\\\\;flag :nick!user@host PRIVMSG #channel :hello there", "@only=tags", ":only.source", "", "PING token :");
		bot.commands.put("PING", (self, tags, source, params) -> defaults.add("PING command " + params));
		bot.run();

		assertEquals(List.of("PRIVMSG {flag=true, id=a b;c\\} nick!user@host [#channel, hello there]", "PING command [token, ]"), defaults);
	}

	@Test
	public void tryAgainResendsOn263() throws Exception {
		IRCBot bot = bot(":server 263 bot LIST :Try again", "NOTICE bot");
		bot.send("LIST", new TryAgainHandler("LIST"));
		bot.run();

		assertEquals("LIST\r\nLIST\r\n", out.toString());
		assertEquals(List.of("NOTICE {} null [bot]"), defaults);
	}

	@Test
	public void timedOutHandlerLetsMessagesGoOn() throws Exception {
		IRCBot bot = bot("NOTICE first", "NOTICE second");
		bot.send("LIST", new TimeoutResponseHandler(0) {
			public void onTimeout() {
				defaults.add("timeout");
			}

			public HandledResponse handleWithoutTimeout(IRCBot bot, String command, Map<String, Object> tags, String source, List<String> params) {
				return HandledResponse.BREAK;
			}
		});
		bot.run();

		assertEquals(List.of("timeout", "NOTICE {} null [first]", "NOTICE {} null [second]"), defaults);
	}
}
