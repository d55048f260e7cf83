package irc;

import handlers.ResponseHandler;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;

public class IRCBot {
	// @tags, :source, command, middle params, trailing param
	private static final Pattern MESSAGE = Pattern.compile("(?:@(\\S+) +)?(?::(\\S+) +)?(\\w+)((?: +[^: ]\\S*)*)(?: +:(.*))? *");

	public Map<String, Command> commands = new HashMap<>();
	public Default defaultCommand;
	// Copied on each change, so that a handler may join or leave the chain while it runs
	public List<ResponseHandler> handlers = new CopyOnWriteArrayList<>();

	private final BufferedReader in;
	private final Writer out;

	public IRCBot(InputStream in, OutputStream out) {
		this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	public void send(String message) throws IOException {
		out.write(message + "\r\n");
		out.flush();
	}

	public void send(String message, ResponseHandler handler) throws IOException {
		handlers.add(handler);
		send(message);
	}

	public void run() throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			try {
				handle(line);
			} catch (InvalidMessageException e) {
				System.err.println(e.getMessage());
			}
		}
	}

	private void handle(String line) throws InvalidMessageException {
		Matcher message = MESSAGE.matcher(line);
		if (!message.matches()) {
			throw new InvalidMessageException("Invalid message: " + line);
		}
		String command = message.group(3);
		String source = message.group(2);
		Map<String, Object> tags = new HashMap<>();
		for (String tag : message.group(1) == null ? new String[0] : message.group(1).split(";")) {
			String[] pair = tag.split("=", 2);
			// \: is ;, \s a space, and \ before any other character is dropped
			tags.put(pair[0], pair.length == 1 ? Boolean.TRUE : Pattern.compile("\\\\(.?)").matcher(pair[1]).replaceAll(escaped -> Matcher.quoteReplacement(escaped.group(1).replace(':', ';').replace('s', ' '))));
		}
		// The middle params begin with a space, so the split begins with an empty string
		List<String> params = new ArrayList<>(List.of(message.group(4).split(" +")));
		params.remove(0);
		if (message.group(5) != null) {
			params.add(message.group(5));
		}

		for (ResponseHandler handler : handlers) {
			HandledResponse response = handler.handle(this, command, tags, source, params);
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
