package app.client.main.core.repository;

public class RecordRepository {
}
