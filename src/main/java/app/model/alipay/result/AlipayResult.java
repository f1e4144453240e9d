package app.model.alipay.result;

public class AlipayResult {
}
