package ws.cysano.im.ui.telvivex;

public class TelviVexReadyService extends android.app.Service {
}
