package app.common.base.core.item;

/**
 * A row of a document list: a folder (type 1) or a file (type 2), holding the document it shows
 * (a vault document or a Dropbox entry).
 */
public class DocListItem {
	public int type;
	public Object data;
}
