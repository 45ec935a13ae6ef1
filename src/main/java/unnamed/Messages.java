package unnamed;

public final class Messages {
    private Messages() {
    }

    public static String concat(String text, Object value) {
        return text + value;
    }
}
