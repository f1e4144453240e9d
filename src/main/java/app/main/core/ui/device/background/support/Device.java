package app.main.core.ui.device.background.support;

public class Device {
}
