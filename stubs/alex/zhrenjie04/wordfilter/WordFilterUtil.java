// Stand-in for the word-filter library (not served): loads a word list (one word a line, UTF-8) and finds those words in a text.
package alex.zhrenjie04.wordfilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One word list for the process. filterText reports which listed words a text holds,
 * case-insensitive; the callers only read the words found, so the substitute is not applied.
 */
public class WordFilterUtil {

	private static List<String> words;

	public static synchronized boolean isInited() {
		return words != null;
	}

	/** reads the list; blank lines and lines starting with # are skipped. The stream is closed. */
	public static synchronized void init(InputStream in) throws IOException {
		List<String> list = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim().toLowerCase(Locale.ROOT);
				if (line.length() > 0 && !line.startsWith("#"))
					list.add(line);
			}
		} finally {
			reader.close();
		}
		words = list;
	}

	public static synchronized FilteredResult filterText(String text, char substitute) {
		StringBuilder bad = new StringBuilder();
		if (text != null && words != null) {
			String lower = text.toLowerCase(Locale.ROOT);
			for (String w : words)
				if (lower.contains(w))
					bad.append(bad.length() > 0 ? "," : "").append(w);
		}
		return new FilteredResult(bad.toString());
	}
}
