package lib.app.core.model.constants;

public class CookieParts {
}
