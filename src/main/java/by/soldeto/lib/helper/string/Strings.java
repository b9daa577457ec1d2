package by.soldeto.lib.helper.string;

/**
 * Fills a template: each {key} is replaced by its value.
 */
public class Strings {

    private String text;

    private Strings(String template) {
        text = template;
    }

    public static Strings create(String template) {
        return new Strings(template);
    }

    public Strings setParam(String key, String value) {
        text = text.replace("{" + key + "}", value);
        return this;
    }

    public String make() {
        return text;
    }
}
