/*
 * Input filter for the code field. It strips non-digit characters from typed or pasted text, and
 * when it finds any, it asks the activity to update its tip text.
 */
package app.telvivex.ui;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import app.util.DateTextUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

public class DigitOnlyInputFilter implements InputFilter{
	public final PrivateSelectLiangNumberActivity activity;
	
	public DigitOnlyInputFilter(PrivateSelectLiangNumberActivity activity){
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Returning null tells the framework to keep the input unchanged. That happens when there
		// is no code input view, no source, empty text, or text that is all digits.
		if(PrivateSelectLiangNumberActivity.getCodeInput(activity) != null && source != null){
        	String sourceStr = source.toString();
        	if(!DateTextUtil.isEmpty(sourceStr) && !TelviVexUtils.isDigitsOnly(sourceStr)){
        		PrivateSelectLiangNumberActivity.accessUpdateTipText(activity);
        		if(source instanceof SpannableStringBuilder){
        			SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
        			// Deletes in place from the end backwards so that indices still to be visited
        			// don't shift. For example, "4a5b" becomes "45".
        			for(int i = end - 1 ; i >= start ; i--){
        				if(!Character.isDigit(source.charAt(i))){
        					sourceAsSpannableBuilder.delete(i, i + 1);
        				}
        			}
                    return source;
                }else{
                	// A source that can't be edited in place is dropped entirely.
                	return "";
                }
        	}else{
        		return null;
        	}
        }else{
        	return null;
        }
	}

}
