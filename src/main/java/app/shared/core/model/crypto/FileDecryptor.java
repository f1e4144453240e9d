package app.shared.core.model.crypto;

public class FileDecryptor {
}
