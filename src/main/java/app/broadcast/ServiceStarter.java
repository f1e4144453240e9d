/*
 * Completion listener for NetworkThread that, once onFinished fires, starts the holder for the
 * given service.
 */
package app.broadcast;

import app.util.Logger;

import ws.cysano.im.service.GenericService;

public class ServiceStarter implements NetworkThread.CompletionListener {

  public final GenericService service;

  public ServiceStarter(GenericService service) {
    this.service = service;
  }

  @Override
  public void onFinished() {
    Logger.info("kexin.Service", "startService startHolder");
    GenericService.startHolderFor(service);
  }
}
