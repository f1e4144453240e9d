package app.ui.file;

/**
 * File name helpers of the record screens.
 */
public class FileNameUtil {

	/** The name without its extension ("a.b.amr" gives "a.b"; a name with no dot is kept). */
	public static String stripExtension(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
