package app.util;

public class ContactImporter {
}
