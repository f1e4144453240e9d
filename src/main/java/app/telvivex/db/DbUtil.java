package app.telvivex.db;

/**
 * DatabaseUtil under the shorter name part of the table code uses (DbUtil.close, DbUtil.TrialCallColumns):
 * one class, reached through inheritance of its static members.
 */
public class DbUtil extends DatabaseUtil {
}
