package live.document.sample;

public enum ErrorEnum {
    EMPTY("order is empty", "E01"),
    LOST("order is lost", "E02");

    private final String text;
    private final String code;

    ErrorEnum(String text, String code) {
        this.text = text;
        this.code = code;
    }
}
