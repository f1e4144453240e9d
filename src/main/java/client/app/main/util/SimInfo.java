package client.app.main.util;

public class SimInfo {
}
