/*
 * Like Command, but also receives the message's command name as a string.
 */
package irc;

import java.util.List;
import java.util.Map;

public interface Default {
	void execute(IRCBot bot, String command, Map<String, Object> tags, String source, List<String> params);
}
