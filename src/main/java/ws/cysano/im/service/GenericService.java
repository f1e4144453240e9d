package ws.cysano.im.service;

public class GenericService extends android.app.Service {
}
