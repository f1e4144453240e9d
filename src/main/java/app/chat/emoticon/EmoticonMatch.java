package app.chat.emoticon;

/**
 * Where a searched keyword was found in a chat text: the part of the text to show (start to end),
 * whether it is cut at either side (shown with "..."), and the keyword's first position.
 */
public class EmoticonMatch {

	public final int start;
	public final int end;
	public final boolean hasLeadingEllipsis;
	public final boolean hasTrailingEllipsis;
	public final int keywordIndex;

	/** Whether the keyword is highlighted regardless of case. */
	public boolean isIngoreCase = true;

	public EmoticonMatch(int start, int end, boolean hasLeadingEllipsis, boolean hasTrailingEllipsis, int keywordIndex) {
		this.start = start;
		this.end = end;
		this.hasLeadingEllipsis = hasLeadingEllipsis;
		this.hasTrailingEllipsis = hasTrailingEllipsis;
		this.keywordIndex = keywordIndex;
	}
}
