package app.chat.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import java.util.HashMap;

import ws.cysano.sentry.R;

/**
 * Emoticon codes are six characters: a backslash followed by a five-character name from
 * SmileyManager.smileyNames. Index lists passed between these methods hold the comma-separated
 * positions of the backslashes.
 */
public class EmoticonUtils {
	
	/**
	 * Adds icons into chat texts.
	 * Replaces emoticon codes (a backslash followed by a five character smiley name) with smiley icons within a chat text.
	 * 
	 * @return icon-enriched text SpannableString ready to be used by e.g. TextView
	 */
	@SuppressWarnings("unused")
    public static SpannableString addEmoticons(Context context, String text) {
	    
		char[] textArray = text.toCharArray();
		SpannableString smileyText = new SpannableString(text);

		for (int i = 0; i < textArray.length; i++) {
		    boolean bErase = false;
		    char curChar = textArray[i];
		    
		    // At least five characters must follow the backslash, so in a text of length 10 a code
		    // can start at index 4 at most.
		    if (curChar == '\\' && i+5 < textArray.length ) {

		        StringBuffer smilePhrase = new StringBuffer();
		        
		        for (int j = 1; j < 6; j++) {
		            smilePhrase.append(textArray[i+j]);
		        }

	            // A name found in smileyNames marks the code for skipping. The icon is set only if
	            // smileyMap also holds the key with the backslash in front.
	            for (String phrase : SmileyManager.smileyNames) {
	                if (phrase.equals(smilePhrase.toString())) {
	                    bErase = true;
	                    break;
	                }
	            }
	        
		        if (bErase) {
		            String key = "\\" + smilePhrase.toString();
		            if(key != null && SmileyManager.smileyMap.containsKey(key)) {
	                    // insert drawable replacement for smiley icon at position i
	                    int id = SmileyManager.smileyMap.get(key);
	                    
	                    // The span covers all six characters from i, so the code is drawn as one
	                    // icon while the underlying text stays unchanged.
	                    smileyText.setSpan(new ImageSpan(context, id, ImageSpan.ALIGN_BOTTOM), i, i + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		            }
		            
		        }
		    }
		    
            // Together with the loop's own increment this moves past all six characters, so a
            // backslash inside a name is never read as a new code.
            if (bErase) {
                // skip the rest of the emoticon code
                i = i+5;
            }
		}

		return smileyText;
	}

    /**
     * Adds icons into smiley texts.
     * Replaces the emoticon codes at the given comma separated indices with smiley icons within a chat text.
     * @return icon-enriched smiley text string
     */
    public static SpannableString addEmoticonsAt(Context context, String text, String sEmoticonIndices) {
        // Each index must be a plain integer with no spaces, or parseInt throws
        // NumberFormatException. The six characters at an index must form a whole code, backslash
        // included, because they are looked up in smileyMap as they are.
        SpannableString smileyText = new SpannableString(text);
        String smilePhrase;
        int id;
        
        if (text.length() == 0)
            return smileyText;
        
        if (sEmoticonIndices == null || "".equals(sEmoticonIndices.trim()))
            return smileyText;
        
        String saIndices[] = sEmoticonIndices.split(",");
        for (int i = 0; i < saIndices.length; i++) {
            int pos1 = Integer.parseInt(saIndices[i]);
            int pos2 = pos1+6;
            // The first index out of range ends the loop, so later indices are skipped even if
            // they are valid.
            if (pos1 < 0 || pos2 > text.length())
                break;

            smilePhrase = text.substring(pos1, pos2);
            if(smilePhrase != null && SmileyManager.smileyMap.containsKey(smilePhrase)) {

                // insert drawable replacement for smiley icon at position i
                id = SmileyManager.smileyMap.get(smilePhrase);
                smileyText.setSpan(new ImageSpan(context, id, ImageSpan.ALIGN_BOTTOM), pos1, pos2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return smileyText;
    }
    
    /**
     * Adds icons into smiley texts with specific size.
     * Replaces the emoticon codes at the given comma separated indices with smiley icons within a chat text.
     * @return icon-enriched smiley text string
     */
    public static SpannableString addEmoticonsScaled(Context context, String text, String sEmoticonIndices, int size) {
        // Works like addEmoticonsAt, but every icon is drawn at size by size pixels.
        SpannableString smileyText = new SpannableString(text);
        String smilePhrase;
        Drawable drawable;
        
        if (text.length() == 0)
            return smileyText;
        
        if (sEmoticonIndices == null || "".equals(sEmoticonIndices.trim()))
            return smileyText;
        
        String saIndices[] = sEmoticonIndices.split(",");
        for (int i = 0; i < saIndices.length; i++) {
            int pos1 = Integer.parseInt(saIndices[i]);
            int pos2 = pos1+6;
            if (pos1 < 0 || pos2 > text.length())
                break;

            smilePhrase = text.substring(pos1, pos2);
            if(smilePhrase != null && SmileyManager.smileyMap.containsKey(smilePhrase)) {

                // insert drawable replacement for smiley icon at position i
                int  id = SmileyManager.smileyMap.get(smilePhrase);
                drawable = context.getResources().getDrawable(id);
                // An ImageSpan built from a Drawable takes its size from the drawable's bounds, so
                // the bounds are set before the span is created.
                drawable.setBounds(0, 0, size, size);
                smileyText.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), pos1, pos2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        
        return smileyText;
    }
	
	
    /**
     * Defines a range of characters in a chat text that
     * should be highlighted, i.e. contains e.g. keyword matches.
     * <p>
     * @param str -- chat text to be analysed
     * @param listEmoticonIndices -- comma separated indexes where emoticons were found
     * @param keyword -- keyword to be matched
     * @return holder -- holder object containing text range to be highlighted, or null if there is no match
     */
    public static EmoticonMatch findKeywordRange(Context context, String str, String listEmoticonIndices, final String keyword) {

        // Only the start of each keyword occurrence is checked against the codes. An occurrence
        // that starts before a code counts as a match even if it runs into it. Returns null when
        // str is empty or when every occurrence starts inside a code.
        boolean match = false;

        String saIndices[] = null;
        boolean isEmpty = false;

        // Both null and "" mean there are no emoticons; "".equals(null) is false, so null still
        // reaches the second test.
        if("".equals(listEmoticonIndices) || listEmoticonIndices == null) {
            // no emoticons found in the string
            new SpannableString(str);
            isEmpty = true;

        } else {
            // listEmoticonIndices is not null and contains the indices of emoticons found in the substring
            saIndices = listEmoticonIndices.split(",");
        }

        // go from position 0 in the chat string
        int i = 0;

        // start matching keyword within chat text
        int startIndex = 0;
        // startIndex is never reset between occurrences, so the indices must be in ascending
        // order. Each code is passed at most once as the search moves right.
        outerloop:
        for(;i < str.length();) {
            i = str.indexOf(keyword, i);

            if(-1 == i) {
                break;

            } else {
                // check the indices of the emoticon
                if (isEmpty) {
                    match = true;
                    break;

                } else {
                    // go through the emoticon indices
                    for (; startIndex < saIndices.length; startIndex++) {

                        // if the emoticon is occurring after the keyword we don't care
                        if (i < Integer.parseInt(saIndices[startIndex])) {
                            match = true;
                            break outerloop;
                        }
                        // if the keyword starts inside the emoticon, search again after the emoticon
                        if (i < Integer.parseInt(saIndices[startIndex])+6) {
                            // Example: a code at 10 and a keyword found at 12 restart the search
                            // at 16. The inner loop's increment is skipped here, so the same code
                            // is tested first on the next pass.
                            i = Integer.parseInt(saIndices[startIndex])+6;
                            continue outerloop;
                        }
                        // if we're at the end of the array of indices then the emoticon is
                        // occurring before the keyword again, so ok, i stays the same
                        if (startIndex == (saIndices.length - 1) && i >= Integer.parseInt(saIndices[startIndex])+6) {
                            startIndex = saIndices.length - 1;
                            match = true;
                            break outerloop;
                        }
                    }
                }
            }
        }

        if(match) {

            // Without emoticons both values stay 0, and the adjustments below are skipped because
            // of the isEmpty checks.
            int potentialLastSpecialPhrase=0;
            int potentialFirstSpecialPhrase=0;
            if(!isEmpty) {
                potentialLastSpecialPhrase = Integer.parseInt(saIndices[0])+6;
                potentialFirstSpecialPhrase = Integer.parseInt(saIndices[0]);
            }
            System.out.println("i=" + i);

            boolean bContainsLeadingEllipses = false;
            int cutStart = 0;
            // Up to six characters before the keyword are kept. For example, a keyword at 20 gives
            // cutStart 14, and an earlier code at 10 (covering 10 to 15) moves it to 10.
            if(i > 6) {
                // text might begin with special characters and might need to be trimmed:
                // a start inside an emoticon moves to the emoticon's start, any other start becomes 0

                cutStart = i - 6;

                if(!isEmpty && startIndex > 0) {
                    potentialLastSpecialPhrase = Integer.parseInt(saIndices[startIndex-1])+6;
                    potentialFirstSpecialPhrase = Integer.parseInt(saIndices[startIndex-1]);

                    if(cutStart > potentialFirstSpecialPhrase && cutStart <= potentialLastSpecialPhrase) {
                        cutStart = potentialFirstSpecialPhrase;
                    } else {
                        cutStart = 0;
                    }

                } else if(!isEmpty && startIndex == 0) {
                    if(cutStart > potentialFirstSpecialPhrase && cutStart <= potentialLastSpecialPhrase) {
                        cutStart = Integer.parseInt(saIndices[0]);
                    } else {
                        cutStart = 0;
                    }
                }

                bContainsLeadingEllipses = true;
            }

            boolean bContainsTrailingEllipses = false;
            int cutEnd = str.length();
            // Up to six characters after the keyword are kept. For example, a keyword at 20 with
            // length 3 gives cutEnd and lastRightBracketPos 29, and a code at 25 pulls cutEnd back
            // to 25.
            if(i + keyword.length() < cutEnd-6) {
                // text may end with special characters and need to be trimmed as well
                // check for occurrences of special phrases

                cutEnd = i + keyword.length() + 6;
                int lastRightBracketPos = cutEnd;

                if(startIndex>0) {
                    potentialLastSpecialPhrase = 6+Integer.parseInt(saIndices[startIndex]);
                    potentialFirstSpecialPhrase = Integer.parseInt(saIndices[startIndex]);
                }

                if((!isEmpty && startIndex > 0) && lastRightBracketPos > potentialFirstSpecialPhrase
                    && lastRightBracketPos <= potentialLastSpecialPhrase) {
                    cutEnd = Integer.parseInt(saIndices[startIndex]);

                } else if(!isEmpty && startIndex == 0) {
                    if(lastRightBracketPos>Integer.parseInt(saIndices[0])
                        && lastRightBracketPos <= 6+Integer.parseInt(saIndices[0]))
                        cutEnd = Integer.parseInt(saIndices[0]);
                }

                bContainsTrailingEllipses = true;
            }
            // The returned match gets the first occurrence anywhere in str, which can differ from the i
            // the range was cut around.
            i = str.indexOf(keyword);
            return new EmoticonMatch(cutStart, cutEnd, bContainsLeadingEllipses,
                    bContainsTrailingEllipses, i);
        } else {
            // keyword not found in chat string or emoticon

            return null;
        }
    }


	/**
	 * Takes a range of text to be highlighted inside the chat string and returns the highlighted string.
	 * @return highlighted text
	 */
	public static SpannableString buildHighlightedText(EmoticonMatch hl, String str, Context context,String keyword) {

		// The leading "..." is added only when the cut does not start at 0. Emoticons and the
		// keyword are both located in the built text, so the three-character prefix shifts them
		// together. A partial code left by a cut would not be matched by addEmoticons.
		StringBuffer sb = new StringBuffer();
		if(hl.hasLeadingEllipsis && hl.start != 0) {
			sb.append("...");
		}

		sb.append(str.substring(hl.start, hl.end));
		if(hl.hasTrailingEllipsis) {
			sb.append("...");
		}
        SpannableString spannebleString = EmoticonUtils.addEmoticons(context,sb.toString());
		return highlightKeyword(context,sb.toString(),keyword,spannebleString,hl);

	}


	///////////////////////////////////////////
	// Static Helper Methods
	///////////////////////////////////////////
	
	/**
	 * Find and set the highlighted keyword within the SpannableString.
	 * The hl type determines whether the analysis should be done ignoring case sensitivity or not.
	 * 
	 * @param str -- chat text to be analysed
	 * @param keyword -- keyword to be matched
	 * @param spannable -- SpannableString used in TextView object to display chat messages
	 * @param hl -- holder (containing text range to be highlighted and type flag)
	 * @return spannable -- the given SpannableString with the keyword highlighted
	 * 
	 */
    public static SpannableString  highlightKeyword(Context context,String str, String keyword, SpannableString spannable, EmoticonMatch hl) {

        // Only the first occurrence of the keyword is highlighted.
        int  pos = 0;
        if (hl.isIngoreCase) {
            pos = str.toLowerCase().indexOf(keyword.toLowerCase());
        } else {
            pos = str.indexOf(keyword);
        }


        // Case conversion can change a string's length, because some characters map to two. For
        // that reason pos is checked to fit inside the spannable before the span is set.
        if ((keyword.length() + pos) <= spannable.length() && pos >= 0)
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_3095fc)), pos, keyword.length() + pos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;

    }
	
	
	/**
	 * Checks for included emoticons in a given chat message and saves the index positions.
	 * Further returns the original chat String without any emoticon codes.
	 * <p>
	 * @param str -- the chat String to be analysed for emoticons
	 * @return map -- HashMap<Integer, String> with the stripped chat string (key 1) and emoticon positions (key 2)
	 */
    public static HashMap<Integer, String> stripEmoticonCodes(String str) {

        // Positions are recorded in str, with the codes still in place, and each is followed by a
        // comma: codes at 2 and 10 give "2,10,". String.split drops the trailing empty entry, so a
        // later split(",") yields only numbers.
        StringBuffer sb = new StringBuffer();
        HashMap<Integer, String> map = new HashMap<Integer, String>();

        String newStr = new String(str);
        char[] textArray = str.toCharArray();

        for (int i = 0; i < textArray.length; i++) {
            boolean bErase = false;
            char curChar = textArray[i];

            if (curChar == '\\' && i+5 < textArray.length) {

                String smilePhrase = str.substring(i+1, i+6);
                for (String phrase : SmileyManager.smileyNames) {
                    if (phrase.equals(smilePhrase)) {
                        bErase = true;
                        sb.append(i);
                        sb.append(",");
                        break;
                    }
                }

                if (bErase) {
                    // replace removes every copy of this code at once. Later copies are still
                    // found in str, which never changes, so their positions are still recorded.
                    newStr = newStr.replace("\\" + smilePhrase, "");
                    // skip the rest of the emoticon code
                    i = i+5;
                }
            }
        }

        map.put(1, newStr);
        map.put(2, sb.toString());

        return map;
    }

    /**
     * Returns true when keyword contains str, not the other way round. The one exception is block
     * 0 with ic 2, which always gives false.
     */
    public static boolean containsMatch(String str, String keyword, int block, int ic) {

        if(keyword.contains(str)) {
            if(block == 0 && 2 == ic) {
                return false;

            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for a match between a given String and a keyword in all combinations
     * of lower and upper case.
     * A match is ignored if block is 0 and ic is 2.
     * <p>
     * @param str -- string to be analysed
     * @param keyword -- keyword to be matched
     * @return match -- actual match flag
     */
    public static boolean matchesIgnoreCase(String str, String keyword, int block, int ic) {

        boolean match = false;

        String keywordLowerCase = keyword.toLowerCase();
        String keywordUpperCase = keyword.toUpperCase();

        String sLowerCase = str.toLowerCase();
        String sUpperCase = str.toUpperCase();

        // check the lowercase string against the lower and upper case keywords
        match = containsMatch(sLowerCase, keywordLowerCase, block, ic);
        if(match)
            return match;

        match = containsMatch(sLowerCase, keywordUpperCase, block, ic);
        if(match)
            return match;

        // check the upper case string against the lower and upper case keywords
        match = containsMatch(sUpperCase, keywordLowerCase, block, ic);
        if(match)
            return match;

        match = containsMatch(sUpperCase, keywordUpperCase, block, ic);

        return match;
    }
}
