// Stand-in for the word-filter library's result: the listed words a text holds.
package alex.zhrenjie04.wordfilter;

public class FilteredResult {

	private final String badWords;

	FilteredResult(String badWords) {
		this.badWords = badWords;
	}

	/** the words found, joined by ','; empty when the text is clean */
	public String getBadWords() {
		return badWords;
	}
}
