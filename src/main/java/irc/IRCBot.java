/*
 * Runs an IRC client over a stream pair: run reads UTF-8 lines and handle parses each into tags,
 * source, command and parameters. A message goes first to the response handlers, which send
 * registers alongside outgoing messages. Unless a handler stops it, it then goes to the command
 * map or, failing that, the default command.
 */
package irc;

import handlers.NumericHandler;
import handlers.ResponseHandler;
import handlers.TryAgainHandler;
import numeric.Numeric;

import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class IRCBot {
	// @tags, :source, command, middle params, trailing param
	private static final Pattern MESSAGE = Pattern.compile("(?:@(\\S+) +)?(?::(\\S+) +)?(\\w+)((?: +[^: ]\\S*)*)(?: +:(.*))? *");

	// Each Numeric's reply code, at four times its ordinal
	private static final String CODES = "--- 001 002 003 004 005 010 221 251 252 253 254 255 256 257 258 259 263 265 266 276 300 301 302 303 305 306 311 312 313 314 317 318 319 321 322 323 324 329 331 332 333 341 346 347 348 349 351 353 366 367 368 369 375 372 376 381 382 400 401 402 403 404 405 421 422 432 433 441 442 443 451 461 462 464 465 471 472 473 474 475 481 482 483 491 501 502 670 691 723 900 901 902 903 904 905 906 907 908";

	/**
	 * Keyed by the exact command word from the line, so lookups are case-sensitive.
	 */
	public Map<String, Command> commands = new HashMap<>();
	/**
	 * May stay null, in which case messages with no matching command are dropped.
	 */
	public Default defaultCommand;
	/**
	 * Kept in registration order, which is the order handle offers each message to them.
	 */
	public List<ResponseHandler> handlers = new ArrayList<>();

	private final BufferedReader in;
	private final Writer out;

	public IRCBot(InputStream in, OutputStream out) {
		this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		// Expects host, port, nickname and channel as the four arguments.
		Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
		IRCBot ircBot = new IRCBot(socket.getInputStream(), socket.getOutputStream());
		ircBot.commands.put("PING", (bot, tags, source, params) -> {
			try {
				bot.send("PONG :" + params.get(0));
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		ircBot.defaultCommand = (bot, command, tags, source, params) -> System.out.println(source + " " + command + " " + params);
		ircBot.send("NICK " + args[2]);
		// Waits for the welcome numeric to join the channel, then returns KILL to leave the chain;
		// other numerics pass through.
		ircBot.send("USER " + args[2] + " 0 * :" + args[2], (bot, numeric, params) -> {
			if (numeric != Numeric.RPL_WELCOME) {
				return HandledResponse.PASS;
			}
			try {
				bot.send("JOIN " + args[3], new TryAgainHandler("JOIN " + args[3]));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return HandledResponse.KILL;
		});
		ircBot.run();
	}

	public void send(String message) throws IOException {
		out.write(message + "\r\n");
		out.flush();
	}

	public void send(String message, ResponseHandler handler) throws IOException {
		// Registered before writing, so the handler is already in the chain when the reply is
		// read.
		handlers.add(handler);
		send(message);
	}

	public void send(String message, NumericHandler handler) throws IOException {
		// Maps a three-digit command to a Numeric by its position in CODES: 001 sits at index 4,
		// giving ordinal 1, while a code absent from CODES gives -1, clamped to ordinal 0;
		// non-numeric commands pass.
		send(message, (bot, command, tags, source, params) -> command.matches("\\d{3}") ? handler.handle(bot, Numeric.values()[Math.max(0, CODES.indexOf(command)) / 4], params) : HandledResponse.PASS);
	}

	public void run() throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			try {
				handle(line);
			} catch (InvalidMessageException e) {
				// A malformed line is reported and skipped, and reading goes on until end of
				// stream.
				System.err.println(e.getMessage());
			}
		}
	}

	private void handle(String line) throws InvalidMessageException {
		Matcher message = MESSAGE.matcher(line);
		if (!message.matches()) {
			throw new InvalidMessageException(line);
		}
		String command = message.group(3);
		String source = message.group(2);
		Map<String, Object> tags = new HashMap<>();
		for (String tag : message.group(1) == null ? new String[0] : message.group(1).split(";")) {
			String[] pair = tag.split("=", 2);
			// A bare tag maps to true; otherwise each backslash escape is undone, \s becoming a
			// space, \: a semicolon, \\ a backslash, and a lone trailing backslash vanishing.
			tags.put(pair[0], pair.length == 1 ? true : Pattern.compile("\\\\(.?)").matcher(pair[1]).replaceAll(escaped -> Matcher.quoteReplacement(escaped.group(1).replace(':', ';').replace('s', ' '))));
		}
		List<String> params = new ArrayList<>();
		// Scanner splits the middle parameters on whitespace; the trailing parameter is appended
		// whole, even when empty.
		new Scanner(message.group(4)).forEachRemaining(params::add);
		if (message.group(5) != null) {
			params.add(message.group(5));
		}

		// A copy, as the chain may change
		for (ResponseHandler handler : new ArrayList<>(handlers)) {
			HandledResponse response = handler.handle(this, command, tags, source, params);
			// KILL drops the handler and, like any result other than PASS or RETURN, ends dispatch
			// there; RETURN skips the remaining handlers but still reaches the commands.
			if (response == HandledResponse.KILL) {
				handlers.remove(handler);
			}
			if (response == HandledResponse.RETURN) {
				break;
			}
			if (response != HandledResponse.PASS) {
				return;
			}
		}
		Command found = commands.get(command);
		if (found != null) {
			found.execute(this, tags, source, params);
		} else if (defaultCommand != null) {
			defaultCommand.execute(this, command, tags, source, params);
		}
	}
}
