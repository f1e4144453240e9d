package lib.app.core.service.vnumber.call.model;

public class GatewayEntry {
}
