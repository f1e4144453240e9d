package app.util;

import java.util.UUID;

/**
 * This class is used for getting each instance's id
 *
 */
public class AppInstanceId {
  public static AppInstanceId instance = null;
  public String uuid;

  public AppInstanceId() {
    // generate random UUIDs
    uuid = UUID.randomUUID().toString();
  }


  public static AppInstanceId getInstance() {
    if (instance == null) {
      instance = new AppInstanceId();
    }
    return instance;
  }

  public String getUuid() {
    return uuid;
  }
}
