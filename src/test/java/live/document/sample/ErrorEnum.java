package live.document.sample;

import java.util.HashMap;
import java.util.Map;

public enum ErrorEnum {
    EMPTY("order is empty", "E01"),
    LOST("order is lost", "E02");

    // A lookup map set in the static initializer is no constant.
    private static final Map<String, ErrorEnum> BY_CODE = new HashMap<>();

    private final String text;
    private final String code;

    ErrorEnum(String text, String code) {
        this.text = text;
        this.code = code;
    }
}
