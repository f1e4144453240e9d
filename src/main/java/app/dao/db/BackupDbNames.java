package app.dao.db;

/** The names of the database files of a cloud backup. */
public class BackupDbNames {

	/** The modules' database inside CookieKeys.moduleZipName. */
	public static final String moduleDbName = "MODULE_2015.db";
}
