package core.app.base.model.list;

import app.common.base.core.item.DocListItem;

/**
 * A row of the document list (DocListItem): type 1 a document or folder, data the SyveViaData.
 */
public class ListItem extends DocListItem {
}
