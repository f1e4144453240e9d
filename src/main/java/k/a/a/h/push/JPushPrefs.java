package k.a.a.h.push;

public class JPushPrefs {
}
