package lib.ads.mediation.model.entity;

public class PlayLimitConfig {
}
