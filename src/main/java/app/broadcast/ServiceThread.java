/*
 * Thread whose run starts the lock service for the given GenericService off the caller's thread.
 */
package app.broadcast;

import ws.cysano.im.service.GenericService;

public class ServiceThread extends Thread {

  public final GenericService service;

  public ServiceThread(GenericService service) {
    this.service = service;
  }

  @Override
  public void run() {
    GenericService.startLockServiceFor(service);
  }
}
