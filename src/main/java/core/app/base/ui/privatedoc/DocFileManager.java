package core.app.base.ui.privatedoc;

public class DocFileManager {
}
