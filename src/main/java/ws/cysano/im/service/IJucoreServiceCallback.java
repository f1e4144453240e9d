package ws.cysano.im.service;

public interface IJucoreServiceCallback {
}
