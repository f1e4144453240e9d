package app.client.main.core.record;

public class ChatRecordRepository {
}
