package app.core.common.data.paths;

public class StoragePaths {
}
